/*
 * Pairs a reason type code with the reason's display text.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class ReportReason implements Serializable {

    public Integer type;
    public String content;

}
