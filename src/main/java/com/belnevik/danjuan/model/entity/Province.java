/*
 * Holds a province and its City list. Equality uses the id only, so provinces with the same id are
 * equal regardless of name or cities, and null ids match each other.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {

    public Long id;
    public String name;
    public List<City> cityList;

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
        Province province = (Province) object;
        if (id == null) {
            return province.id == null;
        } else {
            return id.equals(province.id);
        }
    }

}
