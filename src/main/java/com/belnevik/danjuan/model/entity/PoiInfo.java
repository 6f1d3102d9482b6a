/*
 * Holds one point of interest: id, name, address, region, distance and coordinates. Equality is by
 * id only, and two null ids count as equal.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class PoiInfo implements Serializable {
    private static final long serialVersionUID = 4504373012832798878L;

    public String id; // 地点ID
    public String name; // 地点名称
    public String address; // 地址
    public String city;
    public String province;
    public String area; // 所在地区
    public int distance;
    public double longitude; // 经度
    public double latitude; // 纬度

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a PoiInfo.
        if (getClass() != object.getClass()) {
            return false;
        }
        PoiInfo that = (PoiInfo) object;
        // Name, address and coordinates play no part, e.g. two entries with id "42" are equal even
        // if their names differ.
        if (this.id == null) {
            return that.id == null;
        } else {
            return this.id.equals(that.id);
        }
    }

}
