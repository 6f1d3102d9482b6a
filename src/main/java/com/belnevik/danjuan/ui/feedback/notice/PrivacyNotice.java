/*
 * Holds the three text pieces of the feedback notice, which NoticeBinder reads through package
 * access, and a span that opens an information dialog on tap. The dialog shows
 * DeviceInfo.getStatusString for the stored context and has a single button that closes it.
 */
package com.belnevik.danjuan.ui.feedback.notice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belnevik.danjuan.ui.feedback.components.DeviceInfo;

/**
 * 反馈页的数据发送提示文本，点击“系统状态”可查看将要发送的系统信息。
 */
public class PrivacyNotice {

    CharSequence prefixText = "您的 ";
    CharSequence statusText = "系统状态 ";
    CharSequence logNotice = "日志数据将会发送给 CompanyX. ";
    public ClickableSpan infoSpan = new ClickableSpan() {
        @Override public void onClick(View view) {
            // This reads the outer context field, which the constructor assigns. The field
            // initializer runs before that, but onClick only runs on a later tap, when context is
            // already set.
            new AlertDialog.Builder(context)
                .setTitle("系统信息")
                .setMessage(DeviceInfo.getStatusString(context, true))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the default link colour first, and the lines below override the
        // underline and the colour.
        super.updateDrawState(ds);
        // 去除下划线
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#0099CC"));
    }
    };

    private Context context;

    public PrivacyNotice(Context context) {
        this.context = context;
    }
}
