package com.belnevik.danjuan.core.config;

public class ConfigConstants {

    /**
     * The stats app key.
     */
    public static final String configValue = "YOUR_HIIDO_APP_KEY";
}
