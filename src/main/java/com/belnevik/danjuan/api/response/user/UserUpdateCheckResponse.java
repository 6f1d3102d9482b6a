/*
 * Holds a map from string keys to Boolean flags, and five accessor methods each read one fixed key
 * from it. Every accessor returns false when the map is null, when its key is absent, or when the
 * key maps to null, so a caller gets true only for an explicit true entry.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;

import java.util.Map;

/**
 * is_first_auth : false
 * result : {"4":true,"5":true,"6":true,"7":true,"8":true,"9":true}
 */

public class UserUpdateCheckResponse extends DataResponse {

    public Map<String, Boolean> result;

    public Boolean isDateOfBirthEditable() {
        // Example: result {"4":true} gives true; a null map, a missing "4" or "4" mapped to null
        // all give false.
        return result == null ? false : result.get("4") == null ? false : result.get("4");
    }

    public Boolean isSexEditable() {
        return result == null ? false : result.get("5") == null ? false : result.get("5");
    }

    public Boolean isSchoolEditable() {
        return result == null ? false : result.get("7") == null ? false : result.get("7");
    }

    public Boolean isGradeEditable() {
        return result == null ? false : result.get("8") == null ? false : result.get("8");
    }

    public Boolean isClassEditable() {
        return result == null ? false : result.get("9") == null ? false : result.get("9");
    }

}
