package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

/**
 * Primitive coordinates default to 0 when unset.
 */
public class LocationInfo implements Serializable {

    public double latitude; // 纬度
    public double longitude; // 经度
    public double altitude; // 海拔
    public float bearing; // 方向
    public float accuracy; // 精度

    public String province; // 省份
    public String city; // 城市
    public String district; //区县
    public String street; // 街道
    public String poiName; // 地点名称

    public String number; // 门牌号
    public String address; // 地址
    public String country; // 国家

}
