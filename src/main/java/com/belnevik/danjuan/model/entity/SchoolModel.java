/*
 * Holds a school with its region ids and names, address, coordinates and counters. address()
 * builds a display address, and toString prints the object as JSON.
 */
package com.belnevik.danjuan.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class SchoolModel implements Serializable {

    private static final long serialVersionUID = 7921425960321010076L;

    public Long id;

    public String schoolName;
    public Integer isMatch;
    public Long provinceId;
    public Long cityId;
    public Long areaId;
    public String provinceName;
    public String cityName;
    public String areaName;
    public String addr;
    public Double lat;
    public Double lng;
    public Integer schoolType;
    public String baiduName;
    public Integer count;

    /** 是只有省市 */
    public Boolean isProvinceCity;
    public Long creatAt;
    public Long updateAt;
    public Long totalNums;
    public Long currentNums;
    public Boolean isVerify;

    public SchoolModel() {
        super();
    }

    /**
     * Uses addr alone whenever it is set. Otherwise it joins the province, city and area names
     * with no separator and skips null ones, e.g. "A", "B", null gives "AB". With nothing set it
     * returns an empty string.
     */
    public String address() {
        String add = "";
        if (addr != null) {
            add += addr;
        } else {
            if (provinceName != null) {
                add += provinceName;
            }

            if (cityName != null) {
                add += cityName;
            }

            if (areaName != null) {
                add += areaName;
            }
        }

        return add;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call; Gson omits null fields by default, so unset values do
        // not appear.
        return new Gson().toJson(this);
    }
}
