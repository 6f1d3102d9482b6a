/*
 * Persists early sign-in data in the named preference store: the sign detail as Gson JSON and the
 * server-minus-device clock offset as a long. getInstance hands out one shared instance.
 */
package com.belnevik.danjuan.core.business.sign;

import com.google.gson.Gson;
import com.belnevik.danjuan.api.response.early_sign.SignDetailDataResponse;
import com.belnevik.danjuan.core.preference.PreferenceName;
import com.belnevik.danjuan.core.preference.PreferenceStore;

/**
 * 早起打卡用户所有本地持久化数据的写入/读取类
 */
public class EarlySignPreferences extends PreferenceStore {

    /**
     * The holder class is loaded on the first getInstance call, which creates the shared instance
     * once; the constructor is public, so other instances over the same store can also be made.
     */
    static class Holder {
        static EarlySignPreferences instance = new EarlySignPreferences();
    }

    public static EarlySignPreferences getInstance() {
        return Holder.instance;
    }

    public EarlySignPreferences() {
        super(PreferenceName.EarlySign.getName());
    }

    /**
     * 获取当前用户签到数据
     */
    public SignDetailDataResponse getSignDetail() {
        // A missing entry gives null; otherwise the stored JSON is parsed into a new object on
        // each call.
        String detailStr = getString("sign_detail", null);

        return null != detailStr ? new Gson().fromJson(detailStr, SignDetailDataResponse.class) : null;

    }

    /**
     * 保存当前用户签到数据
     */
    public void saveSignDetail(SignDetailDataResponse response) {

        // Null writes null under the key instead of JSON, so the previous detail is not written
        // back.
        if (null == response) {
            putString("sign_detail", null);
        } else {
            String detailStr = new Gson().toJson(response);
            putString("sign_detail", detailStr);
        }

    }

    /**
     * 获取保存的本地时间和服务器时间的差值
     */
    public long getTimeDiff() {
        // Defaults to 0 when nothing is saved, the same value EarlySignApi stores for a response
        // without a timestamp.
        long timeDiff = getLong("time_diff", 0L);

        return timeDiff;
    }


    /**
     * 保存本地时间和服务器时间的差值
     */
    public void saveTimeDiff(long timeDiff) {
        putLong("time_diff", timeDiff);
    }

}
