/*
 * Enumerates how two users share a school, with integer codes, and maps stored codes back to
 * constants.
 */
package com.belnevik.danjuan.model.enumtype;

public enum SchoolmateType {
    NONE(0, "None"),
    SAMESCHOOL(1, "同校"),
    SAMEGRADE(2, "同级"),
    SAMECLASS(3, "同班");

    private int code;
    private String name;

    SchoolmateType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Codes 1 to 3 select SAMESCHOOL, SAMEGRADE and SAMECLASS. Every other value, including 0 and
     * negatives, returns NONE.
     */
    public static SchoolmateType getSchoolmateTypeByCode(int code) {
        switch (code) {
            case 1:
                return SAMESCHOOL;
            case 2:
                return SAMEGRADE;
            case 3:
                return SAMECLASS;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        // Produces the numeric code as text, so "1" stands for SAMESCHOOL wherever the enum is
        // concatenated.
        return code + "";
    }
}
