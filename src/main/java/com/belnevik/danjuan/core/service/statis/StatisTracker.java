/*
 * Starts the Hiido statistics SDK once per app run. start sets a file log writer and adjusts the
 * send threshold. It then launches the SDK with the configured app key, package name and channel,
 * plus a listener through which the SDK reads the current uid.
 */
package com.belnevik.danjuan.core.service.statis;

import android.content.Context;
import android.os.Environment;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.ChannelHelper;
import com.belnevik.danjuan.core.config.ConfigConstants;
import com.belnevik.danjuan.util.AppContextHolder;
import com.yy.hiidostatis.api.DefaultStatisLogWriter;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;

public class StatisTracker {

    public static StatisTracker getInstance() {
        return Holder.instance;
    }

    public void start() {
        Context context = AppContextHolder.getContext();
        String packageName = context.getPackageName();
        // For package com.example.app this gives <external storage
        // root>/com.example.app/hiido_statis/log/statisLog.txt.
        String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName + "/hiido_statis/log/statisLog.txt";
        //日志文件，用于日志诊断
        HiidoSDK.instance().setLogWriter(new DefaultStatisLogWriter(logFilePath, true));
        // The options are read, changed and set back before appStartLaunchWithAppKey, so the
        // launch uses the changed threshold.
        HiidoSDK.Options mOpts = HiidoSDK.instance().getOptions();
        mOpts.behaviorSendThreshold = 0;//采集后立即发送
        HiidoSDK.instance().setOptions(mOpts);
        String appKey = ConfigConstants.configValue;
        String channel = ChannelHelper.getChannel();
        OnStatisListener listener = new OnStatisListener() {
            @Override
            public long getCurrentUid() {
                // A missing uid is reported as 0L.
                return AccountFacade.getUid() == null ? 0L : AccountFacade.getUid().longValue();
            }
        };
        HiidoSDK.instance().appStartLaunchWithAppKey(context, appKey, packageName, channel, listener);

    }


    private StatisTracker() {
    }

    private static class Holder {
        public static StatisTracker instance = new StatisTracker();
    }


}
