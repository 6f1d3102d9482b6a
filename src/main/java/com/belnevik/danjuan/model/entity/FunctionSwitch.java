/*
 * Carries nullable Boolean flags and matching display strings as public fields of a Serializable
 * record without logic.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class FunctionSwitch implements Serializable {
    public Boolean closeRegisterCode;
    public String closeRegisterCodeToast;
    public Boolean activeCodeCheckEnable;
    public Boolean activeCodeEditEnable;
    public String activeCodeBottomTips;
    public String activeCodeEditHint;
}
