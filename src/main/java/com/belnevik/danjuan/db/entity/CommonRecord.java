/*
 * Generic key/value row: a string key and an integer type identify what is stored, while value and
 * extra hold string payloads beside a flag and a timestamp. All fields are nullable boxed types,
 * and unlike the other entities it is not Serializable.
 */
package com.belnevik.danjuan.db.entity;

public class CommonRecord {
    /**
     * 记录ID
     */
    private Long id;

    /**
     * 记录Key
     */
    private String key;

    /**
     * 记录类型
     */
    private Integer type;

    /**
     * 标记Flag
     */
    private Boolean flag;

    /**
     * 记录时间戳
     */
    private Long timestamp;

    /**
     * 记录值
     */
    private String value;

    /**
     * 附加数据
     */
    private String extra;

    /**
     * Arguments are positional, in declaration order. value and extra are both String and sit side
     * by side, so swapping them compiles without error.
     */
    public CommonRecord(Long id, String key, Integer type, Boolean flag,
                        Long timestamp, String value, String extra) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.flag = flag;
        this.timestamp = timestamp;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Leaves every field null for setter-based filling.
     */
    public CommonRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * May return null as well as true or false, so do not unbox it without a null check.
     */
    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
