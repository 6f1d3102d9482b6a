/*
 * Lets the user propose a new topic. A status layout switches among the form, an "unable" layout,
 * error views and a loading view. On creation, the activity binds its views, preselects the 2-day
 * expiry, and asks TopicApi.checkTopicRight whether topics may be added. An answer with available
 * TRUE shows the form, any other answer shows the unable layout with the server's reasons, and a
 * failure shows the error layout, whose retry runs the check again. Submitting checks the title,
 * content and expiry locally, then calls TopicApi.addTopic and closes the screen on success.
 */
package com.belnevik.danjuan.ui.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.topic.TopicCheckRightDataResponse;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusCallback;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

public class TopicAddActivity extends BaseAppbarTitleCenterStatusActivity {
    /**
     * The three expiry views act as one single-choice group through selectedExpireView.
     */
    @BindView(R.id.tv_expire_day_2)
    TextView mExpireDay2TextView;

    @BindView(R.id.tv_expire_day_10)
    TextView mExpireDay10TextView;

    @BindView(R.id.tv_expire_day_30)
    TextView mExpireDay30TextView;

    @BindView(R.id.btn_submit)
    Button mSubmitButton;

    @BindView(R.id.et_topic_title)
    EditText mTitleEditText;

    @BindView(R.id.et_topic_content)
    EditText mContentEditText;

    /**
     * The last checkTopicRight answer, which is null until it arrives; the status listener,
     * updateSubmitButton and submit all read it.
     */
    private TopicCheckRightDataResponse checkResponse;

    /**
     * The chosen expiry option, which getExpireDays maps to 2, 10 or 30 days.
     */
    private View selectedExpireView;

    @Override
    protected void onStatusLayoutReady() {
        statusLayout = StatusLayoutBuilder
                .builder(this)
                .setContentLayout(R.layout.activity_topic_add)
                .setEmptyLayout(R.layout.activity_topic_add_unable)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        // Shows loading before checking again, so the error view is replaced while
                        // the request runs.
                        showLoading();
                        loadCheckRight();
                    }
                })
                .setOnStatusViewListener(new StatusCallback() {
                    @Override
                    public void onStatusViewShown(View statusView, int status) {
                        // 5: no permission to add a topic, 2: content shown
                        if (status == 5) {
                            // The reasons are filled in only once an answer has arrived, with the
                            // server's reason list joined one per line.
                            if (checkResponse != null) {
                                String reasonText = StringUtil.join(checkResponse.reason, "\n");
                                TextView reasonTextView = (TextView) statusView.findViewById(R.id.tv_reason);
                                reasonTextView.setText(reasonText);
                            }
                        } else if (status == 2) {
                            updateSubmitButton();
                        }
                    }

                    @Override
                    public void onStatusViewHidden(View statusView, int status) {
                    }
                })
                .build();
    }

    private void updateSubmitButton() {
        // The button is gray only when available is TRUE and todayEnable is FALSE; a null
        // todayEnable keeps it blue, because Boolean.FALSE.equals returns false for null.
        if (this.checkResponse != null
                && Boolean.TRUE.equals(this.checkResponse.available)
                && Boolean.FALSE.equals(this.checkResponse.todayEnable)) {
            mSubmitButton.setBackgroundResource(R.drawable.btn_corner_gray_bg);
        }else{
            mSubmitButton.setBackgroundResource(R.drawable.btn_corner_blue_bg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadCheckRight();
    }

    private void initViews() {
        setTitle(R.string.activity_topic_add_title);
        showBackButton(R.drawable.menu_close_icon);
        // Binding must come before selectExpireOption, which calls setSelected on
        // mExpireDay2TextView.
        ButterKnife.bind(this);
        selectExpireOption(mExpireDay2TextView);
    }

    private void loadCheckRight() {
        TopicApi.checkTopicRight(new Callback<TopicCheckRightDataResponse>() {
            @Override
            public void onSuccess(TopicCheckRightDataResponse data) {
                checkResponse = data;
                // A null answer, or available being null or FALSE, shows the empty layout, which
                // is the unable layout.
                if (data != null && Boolean.TRUE.equals(data.available)) {
                    showContent();
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                // The status code and message are not shown; the generic error layout with retry
                // is used instead.
                showError();
            }
        });
    }

    @OnClick(R.id.btn_submit)
    public void clickSubmit(View view) {
        submit();
    }

    @OnClick(R.id.tv_expire_day_2)
    public void clickExpireDay2(View view) {
        this.selectExpireOption(view);
    }

    @OnClick(R.id.tv_expire_day_10)
    public void clickExpireDay10(View view) {
        this.selectExpireOption(view);
    }

    @OnClick(R.id.tv_expire_day_30)
    public void clickExpireDay30(View view) {
        this.selectExpireOption(view);
    }

    private void submit() {
        // When topics may be added but todayEnable is FALSE, submission stops and the server's
        // todayReason lines are shown instead.
        if(Boolean.TRUE.equals(checkResponse.available) && Boolean.FALSE.equals(checkResponse.todayEnable)){
            ToastUtils.showText(this,StringUtil.join(checkResponse.todayReason,"\n"));
        }else{
            String title = mTitleEditText.getText().toString();
            String content = mContentEditText.getText().toString();
            // The checks run in order, and the first failure shows its toast: empty title, title
            // shorter than 5 characters, invalid title characters, content failing the emoji
            // check, then no expiry. For example, a 4-character title gets the second message;
            // only the lower length bound is checked here, and empty content passes.
            if (title.length() == 0) {
                ToastUtils.showText(this, "请填写话题标题!");
            } else if (title.length() < 5) {
                ToastUtils.showText(this, "话题标题要求5-30个字!");
            } else if (!TopicApi.isValidContent(title)) {
                ToastUtils.showText(this, "话题标题字符不符合要求!");
            } else if (!TopicApi.isEmojiFree(content)) {
                ToastUtils.showText(this, "话题内容字符不符合要求!");
            } else if (selectedExpireView == null) {
                ToastUtils.showText(this, "请选择话题时效!");
            } else {
                // On success, a toast is shown and the screen closes; on error, the server's
                // message is shown and the form stays filled.
                TopicApi.addTopic(title, content, getExpireDays(), new Callback<Topic>() {
                    @Override
                    public void onSuccess(Topic data) {
                        ToastUtils.showText(TopicAddActivity.this, "话题已成功提交\n请等待工作人员审核");
                        finish();
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        ToastUtils.showText(TopicAddActivity.this, message);
                    }
                });
            }
        }

    }

    /**
     * Returns null when nothing is selected or the view is none of the three options; submit
     * checks for a selection before calling this.
     */
    private Integer getExpireDays() {
        Integer ret = null;
        if (selectedExpireView != null) {
            if (selectedExpireView == mExpireDay2TextView) {
                ret = 2;
            } else if (selectedExpireView == mExpireDay10TextView) {
                ret = 10;
            } else if (selectedExpireView == mExpireDay30TextView) {
                ret = 30;
            }
        }
        return ret;
    }

    /**
     * Deselects the previous option so only one stays selected; option must be non-null, because
     * setSelected is called on it.
     */
    private void selectExpireOption(View option) {
        if (selectedExpireView != null) {
            selectedExpireView.setSelected(false);
        }
        selectedExpireView = option;
        selectedExpireView.setSelected(true);
    }

}
