/*
 * Builds the common parameter maps that LoginManager installs as global HTTP cookies, and reads
 * the session token back out of response headers. Both builders put the version code, device id
 * and channel. buildCommonParams also adds the token, under the same key that getTokenFromParams
 * looks for, but only for a logged-in account.
 */
package com.belnevik.danjuan.core.business.login;

import android.content.Context;

import com.belnevik.danjuan.core.account.AccountManager;
import com.belnevik.danjuan.core.callback.ChannelHelper;
import com.belnevik.danjuan.db.entity.DJAccount;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.AppUtils;
import com.belnevik.danjuan.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求的公共参数
 */
public class LoginParams {

    /**
     * Returns null for a null or empty map. Otherwise it scans the entries, skips any with a null
     * key or value, and returns the value of the first entry whose key matches exactly, case
     * included; it returns null when none matches.
     */
    public static String getTokenFromParams(Map<String, String> headers) {
        if (null == headers || headers.size() <= 0) {
            return null;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (null == entry.getKey() || null == entry.getValue()) {
                continue;
            }

            if (entry.getKey().equals("DanJuanToken_XXXXX")) {
                return entry.getValue();
            }

        }

        return null;
    }

    //构建公共网络请求参数
    public static Map<String, String> buildCommonParams() {

        Context context = AppContextHolder.getContext();
        int verCode = AppUtils.getVersionCode(context);
        String devId = DeviceUtils.getDeviceIdOrEmpty(context);

        Map<String, String> headers = new HashMap<>();
        // The int version code is stored as text; for example, 12 becomes "12".
        headers.put("VerCode", "" + verCode);
        headers.put("DevId", devId);
        headers.put("Channel", ChannelHelper.getChannel());

        DJAccount account = AccountManager.getInstance().getAccount();
        // The token is added only when an account exists and is marked logged in; otherwise the
        // map holds just the three common entries.
        if (null != account && account.getIsLogin()) {
            headers.put("DanJuanToken_XXXXX", account.getLoginToken());
        }

        return headers;
    }

    //构建不含token的公共网络请求参数
    public static Map<String, String> buildCommonParamsWithoutToken() {

        // Same three entries as buildCommonParams but never the token, whatever the account state;
        // LoginManager uses it while a backend login is in flight.
        Context context = AppContextHolder.getContext();
        int verCode = AppUtils.getVersionCode(context);
        String devId = DeviceUtils.getDeviceIdOrEmpty(context);

        Map<String, String> headers = new HashMap<>();
        headers.put("VerCode",  verCode + "");
        headers.put("DevId", devId);
        headers.put("Channel", ChannelHelper.getChannel());

        return headers;
    }

}
