/*
 * Builder for starting FeedbackActivity: it collects a context, a uid and a flag, and launch
 * passes the uid and flag as the "uid" and "with_info" extras that the activity reads. The flag
 * defaults to false unless enableInfo is called.
 */
package com.belnevik.danjuan.ui.feedback;

import android.content.Context;
import android.content.Intent;

public class FeedbackLauncher {

    public static class FeedbackLauncherBuilder {

        private Context context;
        private String uid;
        private boolean withInfo;

        public FeedbackLauncherBuilder(Context anyContext) {
            context = anyContext;
        }

        public FeedbackLauncherBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public FeedbackLauncherBuilder enableInfo() {
            withInfo = true;
            return this;
        }

        public FeedbackLauncher build() {
            return new FeedbackLauncher(this);
        }
    }

    private String uid;
    private Context context;
    private boolean withInfo;

    public FeedbackLauncher(FeedbackLauncherBuilder builder) {
        uid = builder.uid;
        context = builder.context;
        withInfo = builder.withInfo;
    }

    public void launch() {
        Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
        feedbackIntent.putExtra("uid", uid);
        feedbackIntent.putExtra("with_info", withInfo);
        // Started from the stored context without extra flags, so the caller supplies a context
        // that can start activities.
        context.startActivity(feedbackIntent);
    }

}
