// Stand-in for CityPicker 2.x (not served): an entry of the hot-cities row.
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name);
    }
}
