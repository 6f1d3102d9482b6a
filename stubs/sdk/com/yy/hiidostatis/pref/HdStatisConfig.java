// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the settings of each app key, one per key.
package com.yy.hiidostatis.pref;

import com.yy.hiidostatis.inner.AbstractConfig;

import java.util.HashMap;
import java.util.Map;

public class HdStatisConfig extends AbstractConfig {
    private static final Map<String, HdStatisConfig> CONFIGS = new HashMap<String, HdStatisConfig>();

    private String testServer;
    private int businessType;

    public static synchronized HdStatisConfig getConfig(String appkey) {
        HdStatisConfig config = CONFIGS.get(appkey);
        if (config == null) {
            config = new HdStatisConfig();
            CONFIGS.put(appkey, config);
        }
        return config;
    }

    public void setTestServer(String testServer) {
        this.testServer = testServer;
    }

    public void setAbroad(boolean abroad) {
        this.abroad = abroad;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }
}
