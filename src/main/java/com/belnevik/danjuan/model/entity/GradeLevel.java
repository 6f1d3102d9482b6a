/*
 * Pairs a grade number with a fixed unit string; toString joins them with no space, e.g. level 3
 * gives "3年级".
 */
package com.belnevik.danjuan.model.entity;

/**
 * 年级
 */
public class GradeLevel {

    public int level;

    public String unit;

    public GradeLevel(int level) {
        this.level = level;
        this.unit = "年级";
    }

    @Override
    public String toString() {
        return this.level + this.unit;
    }

}
