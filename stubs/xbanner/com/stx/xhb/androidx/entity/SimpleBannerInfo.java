// Stand-in for XBanner androidx (not served): base class of banner models.
package com.stx.xhb.androidx.entity;

import java.io.Serializable;

public abstract class SimpleBannerInfo implements Serializable {
    public abstract Object getXBannerUrl();
}
