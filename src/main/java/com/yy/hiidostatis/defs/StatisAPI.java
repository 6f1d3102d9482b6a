/*
 * Implements the statistics API. Each report method builds a StatisContent of key/value fields for
 * one Act. reportStatisticContentInner then merges any listener-supplied extra fields, picks an
 * ordering value and passes the content to reportStatisticContentAll, which queues the work on
 * ThreadPool. On the worker thread, fillBusinessComm adds app id, appkey, from, version, the
 * session id and, for abroad configs, a GAID, and GeneralStatisTool sends the record with optional
 * common and concrete fields. init must run first because it sets the context, option, config and
 * sender that the report paths read; settings made earlier are stored in fields and pushed into
 * the config during init. launchTime, set by reportRun, and sessionId are shared state read by
 * later reports, and exit clears both.
 */
package com.yy.hiidostatis.defs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.interf.IStatisAPI;
import com.yy.hiidostatis.defs.listener.ActAdditionListenerController;
import com.yy.hiidostatis.defs.listener.ActListener;
import com.yy.hiidostatis.defs.monitor.ScreenMonitor;
import com.yy.hiidostatis.defs.monitor.TrafficMonitor;
import com.yy.hiidostatis.defs.obj.Act;
import com.yy.hiidostatis.defs.obj.EventElementInfo;
import com.yy.hiidostatis.defs.obj.EventInfo;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.inner.AbstractConfig;
import com.yy.hiidostatis.inner.GeneralProxy;
import com.yy.hiidostatis.inner.GeneralStatisTool;
import com.yy.hiidostatis.inner.implementation.CommonFiller;
import com.yy.hiidostatis.inner.util.ArdUtil;
import com.yy.hiidostatis.inner.util.DefaultPreference;
import com.yy.hiidostatis.inner.util.ProcessUtil;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.inner.util.Util;
import com.yy.hiidostatis.inner.util.cipher.Base64Util;
import com.yy.hiidostatis.inner.util.cipher.Coder;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.hiidostatis.inner.util.hdid.GAIDClient;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.pref.HdStatisConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * 统计API实现
 */
public class StatisAPI implements IStatisAPI {

    /**
     * Fixed suffix hashed together with the act and time values in reportAppList. Changing it
     * changes every derived applist key.
     */
    private static final String KEY_MAGIC = "HiidoData";
    /**
     * Exceeding this limit only logs a warning; an oversized eid or label is still reported.
     */
    private static final int MAX_EVENT_FIELD_BYTES = 256; // 计数&次数事件中的eid和label的大小

    /**
     * Application context captured by the first init. While it is null, reportStatisticContentAll
     * and reportStatisticContentTemporary refuse every report.
     */
    private Context mContext;
    private StatisOption mOption;
    /**
     * Sender created in init only when context, option and appkey are all present; the queued
     * tasks call it.
     */
    private GeneralStatisTool mGeneralStatisTool;
    /**
     * Per-appkey config looked up on every init call. The setters push test server, abroad and
     * business type into it, and fillBusinessComm reads its abroad flag.
     */
    private AbstractConfig mAbstractConfig;
    /**
     * Kept so that a value set before init can be applied to the config that init fetches.
     */
    private String testServer;
    private boolean mIsInit = false; // 防止重复初始化

    /**
     * Null until generateSession or setSession is called. It is read on the worker thread when
     * each queued report is filled, not at the moment the report method was called.
     */
    private String sessionId = null;

    /**
     * Maps an Act to a registered listener whose extra fields reportStatisticContentInner merges
     * into that act's content.
     */
    private ActAdditionListenerController mActListernerController = new ActAdditionListenerController();

    /**
     * run时记录开始时间，为了在doShort，crash等计算停留时长用。
     */
    private Long launchTime = null;

    @Override
    public StatisOption getOption() {
        return mOption;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void init(Context context, StatisOption option) {

        // The config is fetched and the three stored settings reapplied before the once-only
        // check. So even a repeated call switches mAbstractConfig to the config for the new
        // option's appkey, while mContext and mOption keep their first values.
        mAbstractConfig = HdStatisConfig.getConfig(option == null ? null : option.getAppkey());

        setTestServer(testServer);
        setAbroad(isAbroad);
        setBusinessType(businessType);

        if (mIsInit == false) {
            // Keeps the application context rather than the caller's object; a null argument
            // leaves any earlier value in place.
            mContext = context == null ? mContext : context.getApplicationContext();
            mOption = option;
            // If any of these is missing, mGeneralStatisTool is not created, but mIsInit is still
            // set below, so later init calls only log the warning.
            if (mContext == null || mOption == null || Util.empty(mOption.getAppkey())) {
                L.errorOn(this, "init incorrect! Input context is null || mOption is null || Appkey is null");
            } else {
                mGeneralStatisTool = GeneralProxy.getGeneralStatisInstance(mContext, mAbstractConfig);
                L.infoOn(this, "init finish! appId:%s; appkey:%s; from:%s; ver:%s; sdkver:%s",
                        mOption.getAppId(), mOption.getAppkey(), mOption.getFrom(), mOption.getVer(),
                        mAbstractConfig.getSdkVer());
            }

            L.info(this, "statisApi init. Context:%s ;api:%s", mContext, this);
            mIsInit = true;
        } else {
            L.warnOn(this, "statisAPI only be init once");
        }
    }

    /**
     * Stores the value and forwards it once init has fetched a config. Before that, init applies
     * the stored value itself.
     */
    public void setTestServer(final String ts) {
        testServer = ts;
        if (mAbstractConfig != null) {
            HdStatisConfig cfg = ((HdStatisConfig) mAbstractConfig);
            cfg.setTestServer(ts);
        }
    }

    /**
     * Held here so init can apply it through setAbroad once the config exists.
     */
    private boolean isAbroad = false;
    /**
     * Defaults to 100 and reaches the config the same way as the abroad flag: stored now,
     * forwarded when a config exists.
     */
    public int businessType = 100;

    /**
     * Same store-then-forward pattern as setTestServer.
     */
    public void setAbroad(boolean isAbr) {
        isAbroad = isAbr;
        if (mAbstractConfig != null) {
            HdStatisConfig cfg = ((HdStatisConfig) mAbstractConfig);
            cfg.setAbroad(isAbr);
        }
    }

    /**
     * Same store-then-forward pattern as setTestServer.
     */
    public void setBusinessType(int businessType) {
        this.businessType = businessType;
        if (mAbstractConfig != null) {
            HdStatisConfig cfg = ((HdStatisConfig) mAbstractConfig);
            cfg.setBusinessType(businessType);
        }
    }

    /**
     * Adds the app identity fields from mOption plus the current sessionId. When isReadOnly is
     * set, the fields go into a copy so the caller's object stays unchanged; otherwise the given
     * object is filled and returned.
     */
    private StatisContent fillBusinessComm(final StatisContent theContent, boolean isReadOnly) {
        final StatisContent content = isReadOnly ? theContent.copy() : theContent;
        StatisOption opt = getOption();
        if (null != opt) {
            content.put("app", opt.getAppId());
            content.put("appkey", opt.getAppkey());
            content.put("from", opt.getFrom());
            content.put("ver", opt.getVer());
        }
        // Written even when sessionId is null, for example before generateSession or after exit.
        content.put("sessionid", sessionId);
        // The GAID field is added only for configs marked abroad.
        if (mAbstractConfig.isAbroad()) {
            content.put("gaid", GAIDClient.getGAID(mContext));
        }

        return content;
    }

    /**
     * Returns true as soon as the task is queued, not when the record is sent. It returns false on
     * an empty act or content, a missing context, or if queueing throws. order goes straight to
     * the sender: null means no sequence, 0 comes from callers asking for a sequence number, and
     * -2 or -1 come from reportStatisticContentInner.
     */
    private boolean reportStatisticContentAll(final String act, final StatisContent theContent, final boolean isReadOnly,
            final boolean fillCommon, final boolean fillConcrete, final boolean isCover, final Long order) {

        if (mContext == null || Util.empty(act) || Util.empty(theContent)) {
            L.error(StatisAPI.class, "Input error! context is null || act is null || content is null ");
            return false;
        }
        try {

            // Filling and sending run inside the task, off the caller's thread. A failure there is
            // only printed, and the caller has already received true.
            ThreadPool.getPool().executeQueue(new Runnable() {

                @Override
                public void run() {

                    try {
                        final StatisContent content = fillBusinessComm(theContent, isReadOnly);
                        mGeneralStatisTool.reportCustom(mContext, act, content, fillCommon, fillConcrete, isCover, order);
                    } catch (final Throwable thr) {
                        thr.printStackTrace();
                    }
                }

            });
            return true;
        } catch (Exception e) {
            L.errorOn(this, "reportStatisticContentAll exception .%s", e);

        }

        return false;

    }

    /**
     * Works like reportStatisticContentAll but sends through reportCustomTemporary and returns no
     * result. fillCommon also serves as the concrete-info flag, and the caller's object is filled
     * in place rather than copied.
     */
    public void reportStatisticContentTemporary(final String act, final StatisContent theContent, final boolean fillCommon, final boolean isCover) {
        if (mContext == null || Util.empty(act) || Util.empty(theContent)) {
            L.error(StatisAPI.class, "Input error! context is null || act is null || content is null ");
            return;
        }
        try {

            ThreadPool.getPool().executeQueue(new Runnable() {

                @Override
                public void run() {
                    try {
                        // This runs on the worker thread, so the caller's content is changed after
                        // this method has returned.
                        if (!fillCommon) {
                            CommonFiller.fillKey(theContent, act);
                        }
                        final StatisContent content = fillBusinessComm(theContent, false);

                        mGeneralStatisTool.reportCustomTemporary(mContext, act, content, fillCommon, fillCommon, isCover);
                    } catch (final Throwable thr) {
                        thr.printStackTrace();
                    }

                }

            });
        } catch (Exception e) {
            L.errorOn(this, "reportStatisticContentTemporary exception .%s", e);
        }
    }

    /**
     * fillKey runs on the caller's object before reportStatisticContentAll copies it, so the
     * caller sees that change. The copy made later on the worker thread receives the business
     * fields. fillCommon also serves as the concrete flag.
     */
    public void reportStatisticContent(final String act, final StatisContent content, boolean fillCommon, final boolean isCover) {
        if (!fillCommon) {
            CommonFiller.fillKey(content, act);
        }
        reportStatisticContentAll(act, content, true, fillCommon, fillCommon, isCover, null);
    }

    /**
     * Same as the four-argument form, except isNeedSeqNo passes order 0 instead of null.
     */
    public void reportStatisticContent(String act, StatisContent content, boolean fillCommon, boolean isCover, boolean isNeedSeqNo) {
        if (!fillCommon) {
            CommonFiller.fillKey(content, act);
        }
        reportStatisticContentAll(act, content, true, fillCommon, fillCommon, isCover, isNeedSeqNo ? Long.valueOf(0) : null);
    }

    /**
     * Copies first, so the key goes into the copy and the caller's content stays as given. The
     * copy is then passed as writable, with no common or concrete fields and without cover.
     */
    public void reportStatisticContentWithNoComm(final Context context, final String act, final StatisContent theContent) {

        if (Util.empty(act) || Util.empty(theContent)) {
            L.error(StatisAPI.class, "Input error! act is null || content is null ");
            return;
        }
        final StatisContent content = theContent.copy();
        CommonFiller.fillKey(content, act);
        reportStatisticContentAll(act, content, false, false, false, false, null);

    }

    /**
     * Same as the three-argument form, but with order 0 when isNeedSeqNo is set.
     */
    public void reportStatisticContentWithNoComm(final Context context, final String act, final StatisContent theContent, boolean isNeedSeqNo) {

        if (Util.empty(act) || Util.empty(theContent)) {
            L.error(StatisAPI.class, "Input error! act is null || content is null ");
            return;
        }
        final StatisContent content = theContent.copy();
        CommonFiller.fillKey(content, act);
        reportStatisticContentAll(act, content, false, false, false, false, isNeedSeqNo ? Long.valueOf(0) : null);
    }

    /**
     * 排序使用
     */
    private static final long PRIORITY_OUTER = 0;
    /**
     * PRIORITY_OUTER has the value 0, the same order external callers pass with isNeedSeqNo. The
     * two inner values are used only by reportStatisticContentInner.
     */
    private static final long PRIORITY_INNER = -2;
    private static final long PRIORITY_INNER_SECOND = -1;

    /**
     * Shared path for the built-in reports. It merges fields from any listener registered for act,
     * picks the order, and passes the content on as writable because each caller builds it fresh.
     * Returns what reportStatisticContentAll returns, or false if this step throws.
     */
    private boolean reportStatisticContentInner(Act act, StatisContent theContent, boolean fillCommon, boolean fillConcrete, boolean withSeq) {
        try {
            ActListener listerner = mActListernerController.getListerner(act);
            StatisContent additionContent = mActListernerController.getActAddition(listerner);
            if (null != additionContent) {
                // Listener fields are merged into the caller-built content before any business or
                // common fields are added on the worker thread.
                theContent.putContent(additionContent, false);
            }
            // For example, reportInstall, reportRun, reportDo, reportDo5 and reportDoShort pass
            // withSeq true and get -2. reportAppList also passes true and gets -1. Every other
            // report passes false, so its order stays null.
            Long order = null;
            if (withSeq) {

                /**
                 * 保证 apps业务统计的两条数据，有顺序。
                 */
                {
                    order = PRIORITY_INNER;
                    if (Act.MBSDK_APPLIST == act) {
                        order = PRIORITY_INNER_SECOND;
                    }
                }
            }

            return reportStatisticContentAll(act.toString(), theContent, false, fillCommon, fillConcrete, false, order);
        } catch (Exception e) {
            L.errorOn(StatisAPI.class, "reportStatisticContentInner act:%s ,exception:%s", act.toString(), e);
        }

        return false;
    }

    @Override
    public boolean reportInstall(int isNew) {
        // The result is true once the record is queued. The same four DeviceProxy fields are sent
        // again by reportDo.
        StatisContent c = new StatisContent();
        c.put("new", isNew);
        c.put("htype", DeviceProxy.getType(mContext));
        c.put("hfrom", DeviceProxy.getHFrom(mContext));
        c.put("htime", DeviceProxy.getCreateTime(mContext));
        c.put("sdpm", DeviceProxy.getSdPermission(mContext));
        return reportStatisticContentInner(Act.MBSDK_INSTALL, c, true, true, true);
    }

    public void reportRun(long uid) {
        // Recorded first so that reportDoShort durations and crash ltime are measured from this
        // run report; exit clears it.
        launchTime = System.currentTimeMillis();
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("rot", ArdUtil.isRoot() ? 1 : 0);

        // The three Wi-Fi keys are present only when ArdUtil returns Wi-Fi info.
        WifiInfo info = ArdUtil.getWifiInfo(mContext);
        if (info != null) {
            c.put("bssid", info.getBSSID());
            c.put("ssid", info.getSSID());
            c.put("rssi", info.getRssi());
        }

        reportStatisticContentInner(Act.MBSDK_RUN, c, true, true, true);

    }

    public void reportDo(long uid) {
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("htype", DeviceProxy.getType(mContext));
        c.put("hfrom", DeviceProxy.getHFrom(mContext));
        c.put("htime", DeviceProxy.getCreateTime(mContext));
        c.put("sdpm", DeviceProxy.getSdPermission(mContext));
        // A failure while reading server time only drops srvtm; the do report is still sent.
        try {
            c.put("srvtm", GeneralProxy.getGeneralConfigInstance(mContext, mAbstractConfig).getSrvTime());
        } catch (Exception e) {
            L.error(this, "get srvtm error,%s", e);
        }
        reportStatisticContentInner(Act.MBSDK_DO, c, true, true, true);
    }

    public void reportDo5(long uid) {

        StatisContent c = new StatisContent();
        c.put("uid", uid);
        reportStatisticContentInner(Act.MBSDK_DO5, c, true, true, true);

    }

    public void reportDoShort(long uid, Map<String, String> props) {
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        if (props != null) {
            // These three values also appear inside prop, which encodes the whole map.
            c.put("sid", props.get("sid"));
            c.put("subsid", props.get("subsid"));
            c.put("auid", props.get("auid"));
        }
        // dur is in milliseconds since reportRun and is sent only when positive. For example, run
        // at 10000 and this call at 70000 gives 60000. Without a prior reportRun, or after exit,
        // it is left out.
        if (launchTime != null) {
            Long dur = System.currentTimeMillis() - launchTime;
            if (dur > 0) {
                c.put("dur", dur);
            }
        }

        c.put("prop", getPropString(props));
        reportStatisticContentInner(Act.MBSDK_DO1, c, true, true, true);
    }

    /**
     * Joins URL-encoded pairs as key=value, separated by commas, and drops the last comma. For
     * example, {sid: "a b"} becomes "sid=a+b", with pairs in map iteration order. Returns null for
     * a null or empty map, or when no pair was appended.
     */
    private String getPropString(Map<String, String> props) {
        if (props != null && props.size() > 0) {
            String propString = null;
            StringBuffer sb = new StringBuffer();
            Set<Entry<String, String>> es = props.entrySet();
            for (Entry<String, String> e : es) {
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8")).append(",");
                } catch (UnsupportedEncodingException e1) {
                    // A pair that fails to encode is skipped, and the remaining pairs are still
                    // joined.
                    continue;
                }
            }

            propString = sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : null;
            sb.setLength(0);
            return propString;
        } else {
            return null;
        }
    }

    public void reportLogin(long uid) {
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        // Login, registration and the reports that follow pass withSeq false, so they carry no
        // order.
        reportStatisticContentInner(Act.MBSDK_LOGIN, c, true, true, false);
    }

    public void reportReg(String uid, String name, String type, Map<String, String> prop) {
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        // The same uid string fills both uid and acc.
        c.put("acc", uid);
        c.put("name", name);
        c.put("type", type);
        c.put("prop", getPropString(prop));
        reportStatisticContentInner(Act.MBSDK_REG, c, true, true, false);
    }

    public void reportAction(long uid, String appa, String page, String even) {
        // Skipped only when all three values are empty; any one of them is enough to report.
        if (Util.empty(appa) && Util.empty(page) && Util.empty(even)) {
            L.warn(StatisAPI.class, "Input appa is null && page is null && event is null ");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("appa", appa);
        c.put("page", page);
        c.put("even", even);
        reportStatisticContentInner(Act.MBSDK_ACTION, c, true, true, false);
    }

    @Override
    public void reportLanuch(long uid, String appa) {
        if (Util.empty(appa)) {
            L.warn(StatisAPI.class, "Input appa is null ");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("appa", appa);

        // Traffic and screen counters come from the monitor singletons. If reading them throws,
        // the fields gathered so far are kept and the launch is still reported.
        try {
            c.put("alr", TrafficMonitor.instance.getAlr());
            c.put("als", TrafficMonitor.instance.getAls());
            c.put("apr", TrafficMonitor.instance.getApr());
            c.put("aps", TrafficMonitor.instance.getAps());

            // cht is a bitmask: 2 when there were at least 4 clicks, 1 when there were at least 3
            // slides. For example, 5 clicks and 1 slide gives 2, and 4 clicks with 3 slides gives
            // 3.
            int cht = 0;
            if (ScreenMonitor.instance.getClick() >= 4) {
                cht |= 2;
            }
            if (ScreenMonitor.instance.getSlide() >= 3) {
                cht |= 1;
            }
            c.put("cht", cht);
            c.put("pan", ScreenMonitor.instance.getSlide());
            c.put("tap", ScreenMonitor.instance.getClick());
        } catch (Exception e) {
            L.warn(this, "reportLanuch exception=%s", e);
        }

        reportStatisticContentInner(Act.MBSDK_LANUCH, c, true, true, false);
    }

    @Override
    public void reportPage(long uid, String page) {
        if (Util.empty(page)) {
            L.warn(StatisAPI.class, "Input page is null ");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("page", page);
        reportStatisticContentInner(Act.MBSDK_PAGE, c, true, true, false);
    }

    @Override
    public void reportEvent(long uid, String event) {
        if (Util.empty(event)) {
            L.warn(StatisAPI.class, "Input event is null ");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("event", event);
        // reportTimesEvent and reportCountEvent also end here, so their encoded event text travels
        // as the event field. If reading server time throws, the event is sent without srvtm.
        try {
            c.put("srvtm", GeneralProxy.getGeneralConfigInstance(mContext, mAbstractConfig).getSrvTime());
        } catch (Exception e) {
            L.error(this, "get srvtm error,%s", e);
        }
        reportStatisticContentInner(Act.MBSDK_EVENT, c, true, true, false);
    }

    public void reportError(long uid, String eid, String emsg, String parm) {
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("eid", eid);
        c.put("emsg", emsg);
        c.put("parm", parm);
        reportStatisticContentInner(Act.MBSDK_ERROR, c, true, true, false);
    }

    @Override
    public void reportCrash(long uid, String crashMsg) {
        if (mContext == null) {
            L.warn(StatisAPI.class, "Input context is null");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("crashmsg", crashMsg);
        // rtyp 2 marks crashes passed in as text, including those arriving through
        // reportCrash(long, Throwable); reportCrashInner sends 1.
        c.put("rtyp", 2);
        c.put("rot", ArdUtil.isRoot() ? 1 : 0);
        c.put("tram", ArdUtil.getTotalMemory(mContext));
        c.put("trom", ArdUtil.getTotalInternalStorgeSize());
        c.put("tsd", ArdUtil.getTotalExternalStorgeSize());
        c.put("aram", ArdUtil.getAvailMemory(mContext));
        c.put("arom", ArdUtil.getAvailInternalStorgeSize());
        c.put("asd", ArdUtil.getAvailExternalStorgeSize());

        c.put("ctyp", "1");
        c.put("crashid", UUID.randomUUID().toString());
        // ltime is whole seconds since reportRun, so 125400 ms becomes 125. It is absent if
        // reportRun was never called or exit cleared the launch time.
        if (launchTime != null) {
            c.put("ltime", (System.currentTimeMillis() - launchTime) / 1000l);
        }

        // Last page stored under PREF_CPAGE, or null when none was stored.
        c.put("cpage", DefaultPreference.getPreference().getPrefString(mContext, "PREF_CPAGE", null));
        c.put("cpkg", ArdUtil.getPackageName(mContext));
        // Current process name, a '#', and the id of the thread that calls this method.
        String threadName = ProcessUtil.getCurProcessName(mContext) + "#" + android.os.Process.myTid();
        c.put("cthread", threadName);

        reportStatisticContentInner(Act.MBSDK_CRASH, c, true, true, false);
    }

    @Override
    public void reportCrashInner(long uid, Throwable crash) {
        if (mContext == null) {
            L.warn(StatisAPI.class, "Input context is null");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);

        // Same fields as reportCrash(long, String), except the message is the full stack trace
        // text and rtyp is 1.
        c.put("crashmsg", getErrorInfo(crash));
        c.put("rtyp", 1);
        c.put("rot", ArdUtil.isRoot() ? 1 : 0);
        c.put("tram", ArdUtil.getTotalMemory(mContext));
        c.put("trom", ArdUtil.getTotalInternalStorgeSize());
        c.put("tsd", ArdUtil.getTotalExternalStorgeSize());
        c.put("aram", ArdUtil.getAvailMemory(mContext));
        c.put("arom", ArdUtil.getAvailInternalStorgeSize());
        c.put("asd", ArdUtil.getAvailExternalStorgeSize());

        c.put("ctyp", "1");
        c.put("crashid", UUID.randomUUID().toString());
        if (launchTime != null) {
            c.put("ltime", (System.currentTimeMillis() - launchTime) / 1000l);
        }

        c.put("cpage", DefaultPreference.getPreference().getPrefString(mContext, "PREF_CPAGE", null));
        c.put("cpkg", ArdUtil.getPackageName(mContext));
        String threadName = ProcessUtil.getCurProcessName(mContext) + "#" + android.os.Process.myTid();
        c.put("cthread", threadName);

        reportStatisticContentInner(Act.MBSDK_CRASH, c, true, true, false);
    }

    @Override
    public void reportCrash(long uid, Throwable crash) {
        // Goes through the text variant, so these crashes carry rtyp 2 rather than 1.
        reportCrash(uid, getErrorInfo(crash));
    }

    /**
     * Prints the throwable's stack trace into a string. If that throws, for example because crash
     * is null, the result is the fixed prefix plus that throwable instead.
     */
    private String getErrorInfo(Throwable crash) {
        String errorInfo = "";
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            crash.printStackTrace(printWriter);
            errorInfo = writer.toString();
            printWriter.close();
            writer.close();
        } catch (Throwable t) {
            L.error(StatisAPI.class, "SDK Get Crash Error Info Exception!" + t);
            errorInfo = "SDK Get Crash Error Info Exception!" + t;
        }
        return errorInfo;
    }

    public void reportSuccess(long uid, String actionId, String type, long duration, String parm) {
        if (mContext == null) {
            L.warn(StatisAPI.class, "Input context is null!");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("actionid", actionId);
        c.put("type", type);
        // duration is sent as given; no unit conversion happens here.
        c.put("duration", duration);
        c.put("parm", parm);
        reportStatisticContentInner(Act.MBSDK_SUCCESS, c, true, true, false);
    }

    public void reportFailure(long uid, String actionId, String type, String failcode, String failmsg, String parm) {
        if (mContext == null) {
            L.warn(StatisAPI.class, "Input context is null!");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("actionid", actionId);
        c.put("type", type);
        c.put("failcode", failcode);
        c.put("failmsg", failmsg);
        c.put("parm", parm);
        reportStatisticContentInner(Act.MBSDK_FAILURE, c, true, true, false);
    }

    public void reportCustomContent(long uid, String type, String content) {
        // An empty content string is refused as well as null; type may be null.
        if (mContext == null || content == null || content.length() == 0) {
            L.warn(StatisAPI.class, "Input context is null || content is null");
            return;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("type", type);
        c.put("content", content);
        reportStatisticContentInner(Act.MBSDK_REPORT, c, true, true, false);
    }

    @Override
    public void reportAppList(long uid, String type, String applist) {
        reportAppList(uid, type, applist, null);
    }

    @Override
    public void reportAppList(long uid, String type, String applist, String incApps) {
        // Refused only when both the full list and the incremental list are empty.
        if ((applist == null || applist.length() == 0) && (incApps == null || incApps.length() == 0)) {
            L.warn(StatisAPI.class, "applist is empty，no report applist !");
            return;
        }

        StatisContent content = new StatisContent();

        // 加密处理后的applist
        String encryptedApplist = applist;
        try {
            String act = Act.MBSDK_APPLIST.toString();
            // Common and concrete fields are filled here rather than by the sender, because act
            // and time must already be in content to derive the key. The report below therefore
            // passes false for both flags.
            CommonFiller.fillCommonNew(mContext, content, act, mAbstractConfig.getSdkVer());
            CommonFiller.fillConcreteInfoNew(mContext, content);

            // 算法规则 String.toLowerCase().subString(0,8) des(原文， 密码字符串)
            // key = act+time+HiidoData
            String key = Coder.encryptMD5(content.get("act") + content.get("time") + KEY_MAGIC).toLowerCase().substring(0, 8);
            L.debug(StatisAPI.class, "des key is %s", key);

            encryptedApplist = Coder.encryptDES(applist, key);
            L.debug(StatisAPI.class, "applist length is %d", encryptedApplist.length());
        } catch (Exception e) {
            L.error(StatisAPI.class, "encrypt exception %s", e);
        }

        content.put("uid", uid);
        content.put("type", type);
        content.put("applist", encryptedApplist);

        // The incremental list is sent as given, without the DES step.
        content.put("applist2", incApps);

        // withSeq gives this record order -1, compared with -2 for the other sequenced reports.
        reportStatisticContentInner(Act.MBSDK_APPLIST, content, false, false, true);
    }

    public void reportTimesEvent(long uid, String eid) {
        reportTimesEvent(uid, eid, null);
    }

    public void reportTimesEvent(long uid, String eid, String label) {
        reportTimesEvent(uid, eid, label, null);
    }

    /**
     * Byte lengths use the platform default charset; for example, 100 CJK characters are 300 bytes
     * in UTF-8 and exceed the 256-byte limit. Those checks only warn.
     */
    public void reportTimesEvent(long uid, String eid, String label, Property prop) {
        if (Util.empty(eid)) {
            L.error(this, "eid is not allow null.");
            return;
        }
        if (eid.getBytes().length > MAX_EVENT_FIELD_BYTES) {
            L.warn(this, "eid[%s] bytes[%d] must under %d bytes.", eid,
                    eid.getBytes().length, MAX_EVENT_FIELD_BYTES);
        }
        if (!Util.empty(label) && label.getBytes().length > MAX_EVENT_FIELD_BYTES) {
            L.warn(this, "label[%s] bytes[%d] must under %d bytes.", label,
                    label.getBytes().length, MAX_EVENT_FIELD_BYTES);
        }

        EventInfo info = new EventInfo();
        // The count is fixed at 1 for a times event. The element text reaches reportEvent, which
        // sends it under MBSDK_EVENT together with srvtm.
        EventElementInfo element = new EventElementInfo(eid, 1);
        element.addParam(label);
        element.setProperty(prop);
        info.addElem(element);

        reportEvent(uid, info.getResult());
    }

    public void reportCountEvent(long uid, String eid, double count) {
        reportCountEvent(uid, eid, count, null);
    }

    public void reportCountEvent(long uid, String eid, double count, String label) {
        reportCountEvent(uid, eid, count, label, null);
    }

    /**
     * Same empty and size checks as reportTimesEvent; only an empty eid stops the report.
     */
    public void reportCountEvent(long uid, String eid, double count, String label, Property prop) {
        if (Util.empty(eid)) {
            L.error(this, "eid is not allow null.");
            return;
        }
        if (eid.getBytes().length > MAX_EVENT_FIELD_BYTES) {
            L.warn(this, "eid[%s] bytes[%d] must under %d bytes.", eid,
                    eid.getBytes().length, MAX_EVENT_FIELD_BYTES);
        }

        if (!Util.empty(label) && label.getBytes().length > MAX_EVENT_FIELD_BYTES) {
            L.warn(this, "label[%s] bytes[%d] must under %d bytes.", label,
                    label.getBytes().length, MAX_EVENT_FIELD_BYTES);
        }

        EventInfo info = new EventInfo();
        // The count becomes text through String.valueOf, so 3 is sent as "3.0".
        EventElementInfo element = new EventElementInfo(eid, String.valueOf(count));
        element.addParam(label);
        element.setProperty(prop);
        info.addElem(element);

        reportEvent(uid, info.getResult());
    }

    @Override
    public void reportSdkList(long uid, String sdkList) {
        if (mContext == null || sdkList == null || sdkList.length() == 0) {
            L.warn(StatisAPI.class, "Input context is null || sdkList is null");
            return;
        }
        // 加密处理后的sdkList
        String encryptedSdkList = sdkList;
        try {
            // Base64 of the UTF-8 bytes, so the list travels as plain ASCII characters inside the
            // record.
            encryptedSdkList = Base64Util.encode(sdkList.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            L.error(StatisAPI.class, "encrypt exception %s", e);
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("sdklist", encryptedSdkList);
        reportStatisticContentInner(Act.MBSDK_SDKLIST, c, true, true, false);
    }

    @Override
    public boolean reportDevice(long uid) {
        return reportDevice(uid, null);
    }

    /**
     * Caller fields are merged after the device fields, passing putContent's flag as true, where
     * reportStatisticContentInner passes false for listener fields. Returns true once the record
     * is queued.
     */
    @Override
    public boolean reportDevice(long uid, StatisContent content) {
        boolean reportResult = false;
        if (mContext == null) {
            L.warn(StatisAPI.class, "Input context is null");
            return reportResult;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("cpunum", ArdUtil.getCpuNum());
        c.put("cpu", ArdUtil.getMaxCpuFreq());
        c.put("memory", ArdUtil.getTotalMemory());
        c.put("rot", ArdUtil.isRoot() ? 1 : 0);

        if (content != null) {
            c.putContent(content, true);
        }

        reportResult = reportStatisticContentInner(Act.MBSDK_SDKDEVICE, c, true, true, false);

        return reportResult;
    }

    public boolean reportLocation(long uid, double lon, double lat, double alt) {
        boolean reportResult = false;
        if (mContext == null) {
            L.warn(StatisAPI.class, "Input context is null");
            return reportResult;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("lon", lon);
        c.put("lat", lat);
        c.put("alt", alt);
        // GSM cells give cell id and area code, and CDMA cells give base station id and network
        // id, both under the same ceid and lac keys. Any other cell type, or no cell, adds neither
        // key.
        CellLocation cell = ArdUtil.getCellId(mContext);
        if (cell != null) {
            if (cell instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cell;
                c.put("ceid", gsm.getCid());
                c.put("lac", gsm.getLac());
            } else if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cell;
                c.put("ceid", cdma.getBaseStationId());
                c.put("lac", cdma.getNetworkId());
            }
        }
        WifiInfo info = ArdUtil.getWifiInfo(mContext);
        if (info != null) {
            c.put("bssid", info.getBSSID());
            c.put("ssid", info.getSSID());
            c.put("rssi", info.getRssi());
        }
        reportResult = reportStatisticContentInner(Act.MBSDK_LOCATION, c, true, true, false);

        return reportResult;
    }

    public boolean reportFeedback(long uid, String fbid, String cont, String link, String remk) {
        boolean reportResult = false;
        // Refused without feedback text; fbid, link and remk may be null.
        if (mContext == null || Util.empty(cont)) {
            L.warn(StatisAPI.class, "Input context is null||cont is null");
            return reportResult;
        }
        StatisContent c = new StatisContent();
        c.put("uid", uid);
        c.put("fbid", fbid);
        c.put("cont", cont);
        c.put("link", link);
        c.put("remk", remk);
        reportResult = reportStatisticContentInner(Act.MBSDK_FBACK, c, true, true, false);
        return reportResult;
    }

    /**
     * The controller keeps listeners and consults them per Act on every built-in report through
     * reportStatisticContentInner.
     */
    public void addActAdditionListener(ActListener ActListener) {
        mActListernerController.add(ActListener);
    }

    public void removeActAdditionListener(ActListener ActListener) {
        mActListernerController.remove(ActListener);
    }

    /**
     * The new id is the first 20 characters of an MD5 of a random UUID. If hashing throws, the
     * previous session stays. Reports already queued but not yet run pick up the new id, because
     * sessionId is read when each task runs.
     */
    public void generateSession() {
        try {
            sessionId = Coder.encryptMD5(UUID.randomUUID().toString()).substring(0, 20);
            L.brief("generate new session:%s", sessionId);
        } catch (Exception e) {
            L.error(this, "generateSession exception:%s", e);
        }
    }

    @Override
    public String getSession() {
        return sessionId;
    }

    @Override
    public void setSession(String sessionId) {
        // Accepts any value, including null, and affects queued reports the same way as
        // generateSession.
        this.sessionId = sessionId;
    }

    /**
     * Returns a fresh instance with no context, option or session; it needs its own init before it
     * can report.
     */
    @Override
    public IStatisAPI create() {
        return new StatisAPI();
    }

    /**
     * Clears the session and launch time, so later doShort reports omit dur and crash reports omit
     * ltime until the next reportRun.
     */
    public void exit() {
        sessionId = null;
        launchTime = null;

    }

    /**
     * Null before the first reportRun and after exit.
     */
    @Override
    public Long getLaunchTime() {
        return launchTime;
    }
}
