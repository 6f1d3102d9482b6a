package com.belnevik.danjuan.common;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.enumtype.SchoolType;

/**
 * The small badge shown before a school name: 小 (primary), 初 (junior) or 高 (senior).
 */
public class SchoolIconResolver {

    public static int getIconRes(Integer schoolType) {
        if (schoolType == null) {
            return 0;
        }
        if (schoolType == SchoolType.PRIMARY.getCode()) {
            return R.mipmap.xiao;
        } else if (schoolType == SchoolType.JUNIOR.getCode()) {
            return R.mipmap.chu;
        } else if (schoolType == SchoolType.SENIOR.getCode()) {
            return R.mipmap.gao;
        }
        return 0;
    }
}
