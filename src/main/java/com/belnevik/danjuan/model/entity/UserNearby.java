/*
 * Extends User with a relation code and a nullable latitude and longitude.
 */
package com.belnevik.danjuan.model.entity;

public class UserNearby extends User {

    public Integer relation; // 关系
    public Double lat; // 纬度
    public Double lng; // 经度

}
