/*
 * Connects MineTopicActivity's two view fields to its layout. The constructor finds refresh_layout
 * and refresh_content_view inside source and casts them to their field types, failing if either
 * view is missing or of another type.
 */
package com.belnevik.danjuan.ui.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

public class MineTopicActivity_ViewBinding implements Unbinder {
    private MineTopicActivity target;

    @UiThread
    public MineTopicActivity_ViewBinding(MineTopicActivity target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.refresh_content_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MineTopicActivity target = this.target;
        // unbind clears both fields and drops the target, so a second call throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
