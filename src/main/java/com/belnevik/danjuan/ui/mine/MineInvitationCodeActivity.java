/*
 * Shows the signed-in user's invitation codes in a list and lets them share an unused code through
 * WeChat, QQ or Weibo, or copy it to the clipboard. The static start first checks the network and
 * a remote function config, and opens the screen only when that config does not close registration
 * codes; otherwise it shows a hint dialog. Once created, the activity loads the codes into
 * invitationCodes, which CodeAdapter reads for each row. Tapping a row's share icon stores the
 * upper-cased code in inviteCode through showShareDialog, and every share or copy path reads that
 * field. Share results come back by three routes: the WechatShareReceiver listener, shareListener
 * through onActivityResult, and onNewIntent for the Weibo handler.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.common.ShareUtils;
import com.belnevik.danjuan.api.response.common.FunctionConfigDataResponse;
import com.belnevik.danjuan.api.response.user.InvitationCodeDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.share.ShareHelper;
import com.belnevik.danjuan.core.business.share.ShareUrl;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.BitmapTextTriple;
import com.belnevik.danjuan.model.entity.ExtendedTextTriple;
import com.belnevik.danjuan.model.entity.InvitationCodeModel;
import com.belnevik.danjuan.model.entity.TextBitmapTriple;
import com.belnevik.danjuan.receiver.WechatShareReceiver;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.InformationDialog;
import com.belnevik.danjuan.ui.dialog.ShareDialog;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请码
 */
public class MineInvitationCodeActivity extends BaseAppbarTitleCenterActivity {

    private ListView codeListView;
    private CodeAdapter codeAdapter;
    /**
     * Written by loadInvitationCodes and read by CodeAdapter. It stays null until the first
     * successful load, and the adapter treats null as zero rows.
     */
    private List<InvitationCodeModel> invitationCodes;
    /**
     * Created on the first Weibo share and then kept, so onNewIntent can pass later intents to it.
     * While it is null, onNewIntent does nothing extra.
     */
    private com.sina.weibo.sdk.share.WbShareHandler weiboShareHandler;
    /**
     * Passed both to the QQ share call and to Tencent.onActivityResultData, so the QQ result
     * reaches the same three toasts.
     */
    private IUiListener shareListener;
    /**
     * The upper-cased code picked in showShareDialog. It stays null until a share icon is tapped,
     * and getShareUrl and copyInvitationCode both read it.
     */
    private String inviteCode;

    /**
     * 启动该页面
     */
    public static void start(final AppCompatActivity activity) {
        // An offline tap only shows a toast and never fetches the config.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showResourceText(activity, R.string.hint_network_no_connection);
            return;
        }
        CommonBusiness.fetchFunctionConfig(new Callback<FunctionConfigDataResponse>() {
            @Override
            public void onSuccess(FunctionConfigDataResponse response) {
                // Opens the page when the response or config is missing, or when closeRegisterCode
                // is not exactly TRUE. A null flag counts as open, so only an explicit true blocks
                // the screen.
                if (response == null || response.config == null || !Boolean.TRUE.equals(response.config.closeRegisterCode)) {
                    EventReporter.logEvent("EVENT_CLICK_MINE_INVITATION_CODE");
                    Intent intent = new Intent(activity, MineInvitationCodeActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                String hint = response.config.closeRegisterCodeToast;
                // Falls back to the bundled hint string when the server toast is null or blank.
                if (StringUtil.isBlank(hint)) {
                    hint = AppContextHolder.getContext().getResources().getString(R.string.my_invitation_code_close_hint);
                }

                InformationDialog.newInstance(hint).show(activity.getSupportFragmentManager(), "dlg");
            }

            @Override
            public void onError(int alertCode, String alertMessage) {
                // When the config request fails, only the server message is shown and the page is
                // not opened.
                ToastUtils.showText(AppContextHolder.getContext(), alertMessage);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_invitation_code);
        initViews();
        loadInvitationCodes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a handler already created by shareByWeibo gets the intent. Its three callbacks map
        // to the success, cancel and failure toasts.
        if (weiboShareHandler != null) {
            weiboShareHandler.doResultIntent(intent, new com.sina.weibo.sdk.share.WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                    ToastUtils.showText(MineInvitationCodeActivity.this, "邀请码分享成功！");
                }

                @Override
                public void onWbShareCancel() {
                    ToastUtils.showText(MineInvitationCodeActivity.this, "邀请码分享取消！");
                }

                @Override
                public void onWbShareFail() {
                    ToastUtils.showText(MineInvitationCodeActivity.this, "邀请码分享失败！");
                }
            });
        }
    }

    private void initViews() {
        setTitle(R.string.my_invitation_code);
        showBackButton();
        codeListView = (ListView) findViewById(R.id.refresh_content_view);
        codeAdapter = new CodeAdapter();
        codeListView.setAdapter(codeAdapter);

        findViewById(R.id.btn_used_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineInvitationCodeActivity.this, MineInvitationUserActivity.class);
                startActivity(intent);
            }
        });

        final MineInvitationCodeActivity activity = this;
        // Built here, before any QQ share can run, because shareByQq and onActivityResult both
        // pass this listener on.
        shareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showText(activity, "邀请码分享成功！");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showText(activity, "邀请码分享失败！");
            }

            @Override
            public void onCancel() {
                ToastUtils.showText(activity, "邀请码分享取消！");
            }
        };

    }

    private void loadInvitationCodes() {
        // When offline, only a toast is shown and the list stays as it was.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }

        UserRequests.loadInvitationCode(new Callback<InvitationCodeDataResponse>() {
            @Override
            public void onSuccess(InvitationCodeDataResponse response) {
                // On success the contents are replaced in place rather than by swapping the
                // reference, so the adapter keeps reading the same list. A null response or null
                // list shows a generic failure toast and leaves the earlier rows unchanged.
                if (response != null && response.registCodes != null) {
                    if (invitationCodes == null) {
                        invitationCodes = new ArrayList<>();
                    }
                    invitationCodes.clear();
                    invitationCodes.addAll(response.registCodes);
                    if (codeAdapter != null) {
                        codeAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showText(MineInvitationCodeActivity.this, "获取数据失败");
                }
            }

            @Override
            public void onError(int alertCode, String alertMessage) {
                ToastUtils.showText(MineInvitationCodeActivity.this, alertMessage);
            }
        });
    }

    private void shareByWechat() {
        // The receiver is registered on every WeChat share and unregisters itself as soon as a
        // result arrives, so each result is handled once.
        final WechatShareReceiver receiver = WechatShareReceiver.getInstance();
        receiver.register(MineInvitationCodeActivity.this);
        final MineInvitationCodeActivity activity = this;

        receiver.setResultListener(new WechatShareReceiver.ShareResultListener() {
            @Override
            public void onShareResult(int resultCode) {
                receiver.unregister(activity);
                // Codes 0, 1 and 2 map to the success, cancel and failure toasts. Any other code
                // only unregisters the receiver.
                switch (resultCode) {
                    case 0:
                        ToastUtils.showText(activity, "邀请码分享成功！");
                        break;
                    case 1:
                        ToastUtils.showText(activity, "邀请码分享取消！");
                        break;
                    case 2:
                        ToastUtils.showText(activity, "邀请码分享失败！");
                        break;
                }
            }
        });

        BitmapTextTriple t = new BitmapTextTriple();

        t.first = getShareTitle();
        t.second = getShareDesc();
        t.third = getShareUrl();
        t.bitmap = ShareUtils.getThumbnail(this);

        // An incomplete triple shows an error toast and nothing is sent.
        if (t.isComplete()) {
            ShareHelper.shareToWeChat(this, t);
        } else {
            ToastUtils.showText(this, "分享出错！");
        }
    }

    private void shareByQq() {
        ExtendedTextTriple t = new ExtendedTextTriple();
        t.first = getShareTitle();
        t.second = getShareDesc();
        t.third = getShareUrl();
        t.extra = ShareUtils.getDefaultThumbnail();

        if (t.isComplete()) {
            ShareHelper.shareToQQ(this, t, shareListener);
        } else {
            ToastUtils.showText(this, "分享出错！");
        }
    }

    private String getShareUrl() {
        String shareUrl = ShareUrl.InvitationCode.getAbsoluteUrl();
        // For example, uid 42 and code AB12 give "<base>?uid=42&code=AB12". Because %s prints null
        // as the text "null", a share made before inviteCode is set would carry that text.
        String formatUrl = String.format("%s?uid=%d&code=%s", shareUrl, AccountFacade.getUid(), inviteCode);
        return formatUrl;
    }

    private String getShareDesc() {
        String shareDesc = "点击查看邀请码";
        return shareDesc;
    }

    private String getShareTitle() {
        // Needs AccountFacade.getUser() to return a user object here, since its nickname is read
        // directly.
        String shareTitle = AccountFacade.getUser().nickname + " 邀请你加入蛋卷";
        return shareTitle;
    }

    private void shareByWeibo() {
        TextBitmapTriple t = new TextBitmapTriple();
        // The Weibo text carries the share URL itself, in addition to the separate url field.
        t.text = "好吧，分享1枚蛋卷邀请码，先到先得！@示例官方 " + getShareUrl();
        t.first = getShareTitle();
        t.second = getShareDesc();
        t.third = getShareUrl();
        t.bitmap = ShareUtils.getWeiboThumbnail(this);

        if (t.isComplete()) {
            // The handler is created and registerApp() is called only once. It is then reused for later
            // shares and by onNewIntent.
            if (weiboShareHandler == null) {
                weiboShareHandler = new com.sina.weibo.sdk.share.WbShareHandler(this);
                weiboShareHandler.registerApp();
            }
            ShareHelper.shareToWeibo(weiboShareHandler, t);
        } else {
            ToastUtils.showText(this, "分享出错！");
        }
    }

    private void copyInvitationCode() {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) this
                .getSystemService(Context.CLIPBOARD_SERVICE);

        String text;
        text = "快点来蛋卷吧！这有一个邀请码给你:" + inviteCode;

        ClipData myClip = ClipData.newPlainText("MyInvitationCode", text);
        // If setPrimaryClip throws, the error is caught and a failure toast is shown, so the
        // activity does not crash.
        try {
            myClipboard.setPrimaryClip(myClip);
            ToastUtils.showText(this, "邀请码复制成功");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showText(this, "邀请码复制失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the Tencent call reports as its own go to shareListener. Only the others
        // are passed on to super.
        boolean isQqShare = Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        if (!isQqShare) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showShareDialog(String code) {
        // A blank code opens no dialog and leaves the previous inviteCode in place.
        if (StringUtil.isBlank(code)) {
            return;
        }
        // Upper-cased so the shared and copied code matches what the row displays.
        inviteCode = code.toUpperCase();
        ShareDialog dialog = new ShareDialog();
        dialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int buttonId) {
                // Dialog button ids -1 to -4 map to WeChat, QQ, Weibo and copy. Any other id is
                // ignored.
                switch (buttonId) {
                    case -1:
                        shareByWechat();
                        break;
                    case -2:
                        shareByQq();
                        break;
                    case -3:
                        shareByWeibo();
                        break;
                    case -4:
                        copyInvitationCode();
                        break;
                }
            }
        });

        dialog.show(getSupportFragmentManager(), "shareDialog");
    }

    public class CodeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows before the first successful load, while the list is still null.
            return invitationCodes != null ? invitationCodes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getCodeItem(position);
        }

        public InvitationCodeModel getCodeItem(int position) {
            // Positions out of range return null, which bind draws as an empty row with sharing
            // disabled.
            if (invitationCodes != null && position >= 0 && position < invitationCodes.size()) {
                return invitationCodes.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CodeViewHolder holder;
            // A view is reused only when its tag holds a CodeViewHolder. Otherwise a new row is
            // inflated and a new holder is built for it.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof CodeViewHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_invitation_code, null);
                holder = new CodeViewHolder(convertView);
            } else {
                holder = (CodeViewHolder) convertView.getTag();
            }

            holder.bind(position, getCodeItem(position));
            return convertView;
        }

    }

    /**
     * Holds one row's views and the model last bound to it, so a click on the share icon acts on
     * that row's current code.
     */
    private class CodeViewHolder implements View.OnClickListener {

        private View itemView;
        private TextView indexText;
        private TextView codeText;
        private TextView beUsedText;
        private ImageView shareButton;

        private InvitationCodeModel model;

        private CodeViewHolder(View itemView) {
            this.itemView = itemView;
            indexText = (TextView) itemView.findViewById(R.id.tv_index);
            codeText = (TextView) itemView.findViewById(R.id.tv_code);
            beUsedText = (TextView) itemView.findViewById(R.id.tv_be_used);
            shareButton = (ImageView) itemView.findViewById(R.id.img_share);
            shareButton.setOnClickListener(this);
        }

        /**
         * Stores the model first, so onClick always sees the code currently shown in the row.
         */
        private void bind(int position, InvitationCodeModel model) {
            this.model = model;
            if (model != null && model.code != null) {
                // The index is 1-based, so position 0 shows "1".
                indexText.setText(String.valueOf(position + 1));
                codeText.setText(model.code.toUpperCase());
                // Only status 1 counts as used: the row shows the used text and its share icon is
                // disabled. A null status or any other value counts as unused.
                if (model.status != null && model.status.intValue() == 1) {
                    beUsedText.setText(R.string.my_invitation_code_used);
                    beUsedText.setTextColor(0xFFD7D7D7);
                    shareButton.setEnabled(false);
                } else {
                    beUsedText.setText(R.string.my_invitation_code_unused);
                    beUsedText.setTextColor(0xFFFB6450);
                    shareButton.setEnabled(true);
                }
            } else {
                // A null model or null code clears all three texts and disables sharing.
                indexText.setText(null);
                codeText.setText(null);
                beUsedText.setText(null);
                shareButton.setEnabled(false);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_share:
                    // The dialog opens only when beUsedId is null or 0. This check is separate
                    // from the status test in bind.
                    if (model.beUsedId == null || model.beUsedId.equals(0L)) {
                        showShareDialog(model.code);
                    }
                    break;
            }
        }
    }
}
