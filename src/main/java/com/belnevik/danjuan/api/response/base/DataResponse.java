/*
 * Base for payload classes; subclasses inherit a nullable Long timestamp and Serializable.
 */
package com.belnevik.danjuan.api.response.base;

import java.io.Serializable;

/**
 * 包含data数据
 */
public class DataResponse implements Serializable {
    private static final long serialVersionUID = 2152260827637437561L;
    public Long timestamp;
}
