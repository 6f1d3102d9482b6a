/*
 * Holds a city with its province id and district list. Two City objects are equal when their ids
 * are equal, and two null ids count as equal.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {

    public Long id;
    public String name;
    public String provinceId;
    public List<District> areaList;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        City city = (City) object;
        // All other fields are ignored, so cities with the same id but different names compare
        // equal.
        if (id == null) {
            return city.id == null;
        } else {
            return id.equals(city.id);
        }
    }

}
