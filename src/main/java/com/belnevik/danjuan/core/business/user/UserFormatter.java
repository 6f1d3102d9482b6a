package com.belnevik.danjuan.core.business.user;

import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.util.StringUtil;

/**
 * 用户信息的显示文字
 */
public class UserFormatter {

    /**
     * "city-school", or whichever of the two is not blank; empty for a null user.
     */
    public static String formatSchoolLocation(User user) {
        StringBuilder sb = new StringBuilder();
        if (user != null) {
            if (!StringUtil.isBlank(user.city)) {
                sb.append(user.city.trim());
            }
            if (!StringUtil.isBlank(user.school)) {
                if (sb.length() > 0) {
                    sb.append("-");
                }
                sb.append(user.school.trim());
            }
        }
        return sb.toString();
    }
}
