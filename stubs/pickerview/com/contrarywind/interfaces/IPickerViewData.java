// Stand-in for Android-PickerView 4.x (not served): text a picker row shows for a model.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
