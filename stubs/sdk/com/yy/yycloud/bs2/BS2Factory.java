// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): holds the application context
// the downloader keeps its temporary files under.
package com.yy.yycloud.bs2;

import android.content.Context;

public class BS2Factory {
    private static final BS2Factory instance = new BS2Factory();
    private Context context;

    public static BS2Factory getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Context getContent() {
        return context;
    }
}
