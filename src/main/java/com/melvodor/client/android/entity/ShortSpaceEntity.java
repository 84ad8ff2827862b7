/*
 * Holds one short-term space entry: house number, rent price and its unit, floor name, area and id
 * as Strings, plus a selection flag. The flag starts false and changes only through setSelect, so
 * a list of these can track which entries are chosen.
 */
package com.melvodor.client.android.entity;

public class ShortSpaceEntity {
    private String houseno;
    private String housetypeRentPrice;
    private String housetypeRentPriceUnit;
    private String floorName;
    /**
     * The getter is isSelect and the setter setSelect, so JavaBeans introspection sees a property
     * named select rather than isSelect.
     */
    private boolean isSelect;//选中 未选中
    private String space_area;
    private String id;

    public String getSpace_area() {
        return space_area;
    }

    public void setSpace_area(String space_area) {
        this.space_area = space_area;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHousetypeRentPriceUnit() {
        return housetypeRentPriceUnit;
    }

    public void setHousetypeRentPriceUnit(String housetypeRentPriceUnit) {
        this.housetypeRentPriceUnit = housetypeRentPriceUnit;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getHouseno() {
        return houseno;
    }

    public void setHouseno(String houseno) {
        this.houseno = houseno;
    }

    public String getHousetypeRentPrice() {
        return housetypeRentPrice;
    }

    public void setHousetypeRentPrice(String housetypeRentPrice) {
        this.housetypeRentPrice = housetypeRentPrice;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
