/*
 * Lets the user report a target. It reads the report type and target id from the launching intent
 * and fetches the list of reasons for that type. Each reason is shown as a checkable SettingCell
 * that carries its ReportReason as the tag. If the fetch fails or returns nothing, five built-in
 * reasons from string resources are shown instead. The submit button collects the checked reasons
 * and sends them with the type and id; on success it publishes an event and closes the screen.
 */
package com.belnevik.danjuan.ui.inform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.common.InformConfigDataResponse;
import com.belnevik.danjuan.api.response.common.InformDataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.entity.ReportReason;
import com.belnevik.danjuan.model.enumtype.InformConfigType;
import com.belnevik.danjuan.model.enumtype.ReportType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InformActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    private ReportType reportType;
    private Long targetId;
    private LinearLayout reasonLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callIntent = getIntent();

        // These keys must match the ones IntentBuilder writes. A missing target id reads as 0.
        this.reportType = (ReportType) callIntent.getSerializableExtra("inform_type");
        this.targetId = callIntent.getLongExtra("target_id", 0L);

        setContentView(R.layout.activity_inform);

        initViews();
        // Runs after initViews because showReasons fills reasonLayout, which initViews looks up.
        loadReasons();
    }

    private void initViews() {
        showBackButton();
        setTitle(R.string.inform_title);
        this.reasonLayout = (LinearLayout) findViewById(R.id.reason_layout);

        findViewById(R.id.btn_inform_submit).setOnClickListener(this);
    }

    private void loadReasons() {
        // Any type other than USER, including null, uses the story reason list.
        InformConfigType configType = InformConfigType.CONFIG_TYPE_REPORT_LIST_STORY;
        if(this.reportType != null && this.reportType.equals(ReportType.USER)) {
            configType = InformConfigType.CONFIG_TYPE_REPORT_LIST_USER;
        }

        CommonBusiness.fetchInformConfig(
                configType,
                new Callback<InformConfigDataResponse>() {
                    @Override
                    public void onSuccess(InformConfigDataResponse data) {
                        // A null or empty config falls through to the built-in reasons in
                        // showReasons.
                        showReasons(data.config);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showReasons(null);
                    }
                }
        );
    }

    private void showReasons(List<ReportReason> informReasons) {

        // The fallback reasons use types 1 to 5, each paired with the matching string resource.
        if(informReasons == null || informReasons.size() == 0) {
            informReasons = new ArrayList<>();
            ReportReason reason = new ReportReason();
            reason.type = 1;
            reason.content = getResources().getString(R.string.inform_reason_1);
            informReasons.add(reason);

            reason = new ReportReason();
            reason.type = 2;
            reason.content = getResources().getString(R.string.inform_reason_2);
            informReasons.add(reason);

            reason = new ReportReason();
            reason.type = 3;
            reason.content = getResources().getString(R.string.inform_reason_3);
            informReasons.add(reason);

            reason = new ReportReason();
            reason.type = 4;
            reason.content = getResources().getString(R.string.inform_reason_4);
            informReasons.add(reason);

            reason = new ReportReason();
            reason.type = 5;
            reason.content = getResources().getString(R.string.inform_reason_5);
            informReasons.add(reason);
        }

        // Removing the old cells first means a second call replaces the list instead of appending
        // to it.
        this.reasonLayout.removeAllViews();
        int cellHeight = DensityUtil.dpToPx(this, 55.0f);

        for(ReportReason r : informReasons) {
            SettingCell cell = new SettingCell(this, SettingCell.SettingCellType.CHECK, SettingCell.SubtitlePlace.NONE);
            cell.setTag(r);
            cell.setTitle(r.content);
            // A width of -1 is the match-parent value, and the height is 55dp converted to pixels.
            reasonLayout.addView(cell, -1, cellHeight);
        }
    }

    private void submit() {
        List<ReportReason> selectedList = new ArrayList<>();

        // Only SettingCell children are read, and each tag is cast back to the ReportReason that
        // showReasons attached.
        for(int i = 0; i < this.reasonLayout.getChildCount(); i++ ) {
            View itemView = this.reasonLayout.getChildAt(i);
            if(itemView instanceof SettingCell) {
                SettingCell sCell = (SettingCell) itemView;
                if(sCell.isChecked()) {
                    ReportReason r = (ReportReason) sCell.getTag();
                    selectedList.add(r);
                }
            }
        }

        // When nothing is checked, a hint is shown and no request is sent.
        if(selectedList.size() == 0) {
            ToastUtils.showResourceText(this, R.string.inform_reason_none_hint);
        }else {
            CommonBusiness.submitReport(this.reportType, this.targetId, selectedList, new Callback<InformDataResponse>() {
                @Override
                public void onSuccess(InformDataResponse dataBean) {
                    // Subscribers to this event name can react to the report before the screen
                    // closes.
                    EventBus.publish("event_name_report_success");
                    finish();
                }

                @Override
                public void onError(int code, String msg) {
                    // The screen stays open with the selections kept, so the user can submit
                    // again.
                    ToastUtils.showText(InformActivity.this, "举报失败，请重试！");
                }
            });
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_inform_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the launch intent under the extra keys that onCreate reads.
     */
    public static class IntentBuilder {

        private Intent intent;

        public IntentBuilder(Context context)  {
            this.intent = new Intent(context, InformActivity.class);
        }

        public IntentBuilder setReportType(ReportType type) {
            this.intent.putExtra("inform_type", type);
            return this;
        }

        public IntentBuilder setTargetId(Long targetId) {
            this.intent.putExtra("target_id", targetId);
            return this;
        }

        public Intent build() {
            return this.intent;
        }

    }

}
