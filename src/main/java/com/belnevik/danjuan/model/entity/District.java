/*
 * Holds a district with its city id and name. Equality is decided by id alone, so districts with
 * the same id are equal whatever their names, and two null ids are equal too.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class District implements Serializable {

    private static final long serialVersionUID = 6794908654282703409L;

    public Long id;
    public String cityId;
    public String name;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals a District.
        if (getClass() != object.getClass()) {
            return false;
        }
        District district = (District) object;
        if (id == null) {
            return district.id == null;
        } else {
            return id.equals(district.id);
        }
    }

}
