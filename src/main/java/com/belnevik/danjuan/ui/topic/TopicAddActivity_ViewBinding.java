/*
 * Connects a TopicAddActivity to its layout. The constructor finds two text inputs, three
 * expire-day labels and a submit button in the source view and stores them in the activity's
 * fields. It also sends clicks on the labels and the button to the activity's click methods. The
 * clickable views are kept here so that unbind() can detach their listeners and clear every
 * reference; after that, the binding cannot be used again.
 */
package com.belnevik.danjuan.ui.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

public class TopicAddActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind(). Null means the bindings were already
     * released.
     */
    private TopicAddActivity target;

    /**
     * Kept only so that unbind() can remove the click listeners from these views.
     */
    private View viewExpireDay2;
    private View viewExpireDay10;
    private View viewExpireDay30;
    private View viewSubmit;

    @UiThread
    public TopicAddActivity_ViewBinding(final TopicAddActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws, naming the field, when the id is absent or the view has another
        // type, so a layout mismatch shows up at bind time.
        target.mTitleEditText = Utils.findRequiredViewAsType(source, R.id.et_topic_title, "field 'mTitleEditText'", EditText.class);
        target.mContentEditText = Utils.findRequiredViewAsType(source, R.id.et_topic_content, "field 'mContentEditText'", EditText.class);
        // The same view is both a field and a click target, so it is found once and then cast, not
        // looked up twice.
        view = Utils.findRequiredView(source, R.id.tv_expire_day_2, "field 'mExpireDay2TextView' and method 'clickExpireDay2'");
        target.mExpireDay2TextView = Utils.castView(view, R.id.tv_expire_day_2, "field 'mExpireDay2TextView'", TextView.class);
        viewExpireDay2 = view;
        // The debouncing listener drops rapid repeated clicks, so a double tap reaches the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.clickExpireDay2(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_expire_day_10, "field 'mExpireDay10TextView' and method 'clickExpireDay10'");
        target.mExpireDay10TextView = Utils.castView(view, R.id.tv_expire_day_10, "field 'mExpireDay10TextView'", TextView.class);
        viewExpireDay10 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.clickExpireDay10(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_expire_day_30, "field 'mExpireDay30TextView' and method 'clickExpireDay30'");
        target.mExpireDay30TextView = Utils.castView(view, R.id.tv_expire_day_30, "field 'mExpireDay30TextView'", TextView.class);
        viewExpireDay30 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.clickExpireDay30(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mSubmitButton' and method 'clickSubmit'");
        target.mSubmitButton = Utils.castView(view, R.id.btn_submit, "field 'mSubmitButton'", Button.class);
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.clickSubmit(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target goes into a local and the field is cleared first, so a second call hits the
        // null check and throws instead of releasing twice.
        TopicAddActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleEditText = null;
        target.mContentEditText = null;
        target.mExpireDay2TextView = null;
        target.mExpireDay10TextView = null;
        target.mExpireDay30TextView = null;
        target.mSubmitButton = null;

        // Each anonymous listener holds the activity, so removing the listeners keeps these views
        // from keeping it reachable.
        viewExpireDay2.setOnClickListener(null);
        viewExpireDay2 = null;
        viewExpireDay10.setOnClickListener(null);
        viewExpireDay10 = null;
        viewExpireDay30.setOnClickListener(null);
        viewExpireDay30 = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
    }
}
