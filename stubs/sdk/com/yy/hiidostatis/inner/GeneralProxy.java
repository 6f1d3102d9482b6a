// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): hands out the report tool of each config.
package com.yy.hiidostatis.inner;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GeneralProxy {
    private static final Map<AbstractConfig, GeneralStatisTool> TOOLS = new HashMap<AbstractConfig, GeneralStatisTool>();
    private static final GeneralConfigTool CONFIG_TOOL = new GeneralConfigTool();

    public static synchronized GeneralStatisTool getGeneralStatisInstance(Context context, AbstractConfig config) {
        GeneralStatisTool tool = TOOLS.get(config);
        if (tool == null) {
            tool = new GeneralStatisTool(context.getApplicationContext(), config);
            TOOLS.put(config, tool);
        }
        return tool;
    }

    public static GeneralConfigTool getGeneralConfigInstance(Context context, AbstractConfig config) {
        return CONFIG_TOOL;
    }
}
