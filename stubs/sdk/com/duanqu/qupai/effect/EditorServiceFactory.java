// Stand-in for the Qupai SDK's EditorServiceFactory.
package com.duanqu.qupai.effect;

import android.content.Context;

import com.duanqu.qupai.engine.session.VideoSessionClient;

public class EditorServiceFactory {

    public static EditorService getEditService(Context context, VideoSessionClient session, EditorUIConfig config, String projectPath) {
        return new EditorServiceImpl(context, session, config, projectPath);
    }
}
