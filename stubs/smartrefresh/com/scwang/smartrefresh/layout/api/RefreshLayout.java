// Stand-in for SmartRefreshLayout 1.x (not served): the refresh layout as handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
