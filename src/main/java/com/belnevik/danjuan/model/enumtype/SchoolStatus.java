/*
 * Classifies schools by status, either from a stored integer code or directly from a school id;
 * both lookups fall back to NULL when nothing matches.
 */
package com.belnevik.danjuan.model.enumtype;

public enum SchoolStatus {
    NULL(0, "审核不通过"),

    TEMPORARY(1, "临时的"),

    OFFICIAL(2, "正式的");

    /**
     * School ids at or above this value belong to temporary schools
     */
    private static final long TEMPORARY_SCHOOL_ID = 100000000l;
    private int code;
    private String name;

    SchoolStatus(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns the numeric code as text, so concatenation or logging gives "2" rather than
        // "OFFICIAL".
        return code + "";
    }

    /**
     * Linear scan over values(); any code other than 0, 1 or 2 returns NULL, the same result as
     * code 0.
     */
    public static SchoolStatus byCode(int code) {
        for (SchoolStatus type : values()) {
            if (code == type.code)
                return type;
        }

        return NULL;
    }

    public static SchoolStatus getSchoolStatus(Long schoolId) {
        // Null or 0 gives NULL. Ids at or above TEMPORARY_SCHOOL_ID give TEMPORARY, e.g.
        // 100000001. Every other id gives OFFICIAL, negatives included, e.g. 5 or -3.
        return (schoolId == null || schoolId.equals(0l)) ? NULL : (schoolId >= TEMPORARY_SCHOOL_ID ? TEMPORARY : OFFICIAL);
    }
}
