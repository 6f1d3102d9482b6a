/*
 * UI helpers that show user certification badges, open the story comment input dialog, and pop up
 * copy or copy-and-delete menus next to a view. Every badge helper applies the same precedence:
 * official role first, then ordinary certification, otherwise hidden. The result goes either to an
 * ImageView or through BaseChatItem.setAuthIcon. The comment dialog posts text through
 * CommonBusiness.postComment and stores the text as pending when posting fails. Both popup helpers
 * center on the anchor, keep inside the screen width, and sit above the anchor when it fits,
 * otherwise below it.
 */
package com.belnevik.danjuan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.comment.CommentDataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.chat.item.BaseChatItem;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.StoryCommentDialog;

public class UiUtils {

    /**
     * Bit 0 of auth selects the official badge and wins over authType; otherwise any positive
     * authType shows the ordinary badge. E.g. auth=3 → official, auth=2 with authType=1 →
     * ordinary, both null → hidden. A null imageView makes the call a no-op.
     */
    public static void setCertificationIcon(Integer auth, Integer authType, ImageView imageView) {
        if (imageView != null) {
            if (auth != null && (auth & 0x1) > 0) {
                imageView.setImageResource(R.mipmap.icon_certification_official);
                imageView.setVisibility(View.VISIBLE);
            } else if (authType != null && authType > 0) {
                imageView.setImageResource(R.mipmap.icon_certification);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same precedence as setCertificationIcon, read from the User's isOfficialRole and isAuth; a
     * null user hides the badge.
     */
    public static void setUserCertificationIcon(User user, ImageView imageView) {
        if (imageView != null) {
            if (user == null) {
                imageView.setVisibility(View.GONE);
            } else if (user.isOfficialRole()) {
                imageView.setImageResource(R.mipmap.icon_certification_official);
                imageView.setVisibility(View.VISIBLE);
            } else if (user.isAuth()) {
                imageView.setImageResource(R.mipmap.icon_certification);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counterpart of setUserCertificationIcon for a UserRelation, with the same outcomes.
     */
    public static void setRelationCertificationIcon(UserRelation userRelation, ImageView imageView) {
        if (imageView != null) {
            if (userRelation == null) {
                imageView.setVisibility(View.GONE);
            } else if (userRelation.isOfficialRole()) {
                imageView.setImageResource(R.mipmap.icon_certification_official);
                imageView.setVisibility(View.VISIBLE);
            } else if (userRelation.isAuth()) {
                imageView.setImageResource(R.mipmap.icon_certification);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the badge choice to the chat item instead of an ImageView; false with resource 0 means
     * no badge.
     */
    public static void setUserCertificationCallback(User user, BaseChatItem baseChatItem) {
        if (baseChatItem != null) {
            if (user == null) {
                baseChatItem.setAuthIcon(false, 0);
            } else if (user.isOfficialRole()) {
                baseChatItem.setAuthIcon(true, R.mipmap.icon_certification_official);
            } else if (user.isAuth()) {
                baseChatItem.setAuthIcon(true, R.mipmap.icon_certification);
            } else {
                baseChatItem.setAuthIcon(false, 0);
            }
        }
    }

    /**
     * UserRelation counterpart of setUserCertificationCallback, with the same outcomes.
     */
    public static void setRelationCertificationCallback(UserRelation userRelation, BaseChatItem baseChatItem) {
        if (baseChatItem != null) {
            if (userRelation == null) {
                baseChatItem.setAuthIcon(false, 0);
            } else if (userRelation.isOfficialRole()) {
                baseChatItem.setAuthIcon(true, R.mipmap.icon_certification_official);
            } else if (userRelation.isAuth()) {
                baseChatItem.setAuthIcon(true, R.mipmap.icon_certification);
            } else {
                baseChatItem.setAuthIcon(false, 0);
            }
        }
    }

    /**
     * storyId, user and replyId go unchanged to postComment, and hintText becomes the dialog's
     * hint. The scroll listener is attached only when the anchor exists and listView is an
     * AbsListView.
     */
    public static void showStoryCommentDialog(FragmentManager fm, final View anchorView, final View listView, final Long storyId, final User user, final Long replyId, String hintText, boolean isFirstLoad) {
        final Context context = AppContextHolder.getContext();
        final StoryCommentDialog dialog = StoryCommentDialog.newInstance(isFirstLoad);
        dialog.setHint(hintText);
        if (anchorView != null && listView != null && listView instanceof AbsListView) {
            dialog.setOnLayoutListener(new BaseDialog.OnDialogScrollListener() {
                @Override
                public void onLayout(BaseDialog baseDialog, int firstVisibleItem, int visibleItemCount, int offset, int totalItemCount) {
                    // The listener's values are used as screen pixels here. When the anchor's
                    // bottom lies below the y passed as visibleItemCount, the list scrolls by the
                    // overlap so that bottom moves up to that y. E.g. anchor top 1500, height 200,
                    // visibleItemCount 1400 → distance 300, scrolled over 100 ms. Zero or less
                    // means no scroll.
                    if (visibleItemCount + totalItemCount < DensityUtil.getScreenHeight(context)) {
                        if (anchorView != null && listView != null && listView instanceof AbsListView) {
                            AbsListView absListView = (AbsListView) listView;
                            int[] location = new int[2];
                            anchorView.getLocationOnScreen(location);
                            int distance = location[1] - visibleItemCount + anchorView.getHeight();
                            if (distance > 0) {
                                absListView.smoothScrollBy(distance, 100);
                                DebugLog.debug("smoothScrollBy", "distance:" + distance);
                            }
                        }
                    }
                }
            });
        }
        dialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog baseDialog, int buttonIndex) {
                // Only button index -1 sends. Pending text is cleared first, so only a failed post
                // leaves text behind.
                if (buttonIndex == -1) {
                    StoryCommentDialog.setPendingText(null);
                    // The collapsed text is posted only if StringUtil.isBlank rejects it as not
                    // blank.
                    final String text = StringUtil.collapseBlankLines(dialog.getText().toString());
                    if (!StringUtil.isBlank(text)) {
                        CommonBusiness.postComment(storyId, user, replyId, text, new Callback<CommentDataResponse>() {
                            @Override
                            public void onSuccess(CommentDataResponse response) {

                            }

                            @Override
                            public void onError(int errorCode, String errorHint) {
                                // On failure the text is stored back as pending and errorHint is
                                // shown as a short toast.
                                StoryCommentDialog.setPendingText(text);
                                ToastUtils.showText(context, errorHint);
                            }
                        });
                    }
                }
            }
        });
        dialog.show(fm, "StoryCommentDialog");
    }

    /**
     * Does nothing when context or anchor is null or the text is empty. Its single Copy button
     * puts contentText on the clipboard as plain text labelled "danjuan", toasts a success hint
     * and dismisses the popup.
     */
    public static void showCopyPopup(final Context context, final View anchorView, final CharSequence contentText) {
        if (context != null && anchorView != null
                && contentText != null && contentText.length() != 0) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_content_copy, null);
            // Focusable, outside-touchable and given a background drawable below, so a touch
            // outside the popup can dismiss it.
            final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            TextView copyButton = (TextView) popView.findViewById(R.id.tv_copy);
            copyButton.setText(R.string.copy_text);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("danjuan", contentText);
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.showResourceText(context, R.string.hint_copy_success);
                    popupWindow.dismiss();
                }
            });

            int x;
            int y;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
            // Measured before showing because its width and height are needed to center and flip
            // it.
            popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Point point = DensityUtil.getScreenSize(context);//返回屏幕的高宽;
            int screenWidth = point.x;
            int popWidth = popView.getMeasuredWidth();
            int popHeight = popView.getMeasuredHeight();
            int offsetSpace = 10;
            // Centers on the anchor, then clamps to a 10 px margin. With screen width 1080 and a
            // 300 px popup, centerX 1000 gives 850, which overflows, so x becomes 770; centerX 100
            // gives -50, so x becomes 10.
            x = anchorRect.centerX() - popWidth / 2;
            if (x < 0) {
                x = offsetSpace;
            } else if (x + popWidth > screenWidth) {
                x = screenWidth - popWidth - offsetSpace;
            }

            // Screen coordinates from getLocationOnScreen go straight to showAtLocation with
            // NO_GRAVITY. E.g. anchor top 80 and popup height 120 gives -40, so the popup drops to
            // the anchor's bottom.
            y = anchorRect.top - popHeight;
            if (y < 0) { //no room above the anchor
                y = anchorRect.bottom;
                // When the popup is moved below the anchor, the background changes to the
                // variant for a popup shown below the content.
                popView.setBackgroundResource(R.drawable.content_pop_menu_bg_up);
            }
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Same guards as showCopyPopup, plus a non-null, non-zero commentId for the Delete button.
     * Copy behaves as in showCopyPopup.
     */
    public static void showCommentPopup(final Context context, final View anchorView, final CharSequence contentText,
                                        final Long storyId, final Long commentId) {
        if (context != null && anchorView != null
                && contentText != null && contentText.length() != 0
                && commentId != null && !commentId.equals(0L)) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_content_copy_comment_delete, null);
            final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            TextView copyButton = (TextView) popView.findViewById(R.id.tv_copy);
            copyButton.setText(R.string.copy_text);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("danjuan", contentText);
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.showResourceText(context, R.string.hint_copy_success);
                    popupWindow.dismiss();
                }
            });

            TextView deleteButton = (TextView) popView.findViewById(R.id.tv_delete);
            // Delete logs a click event and calls deleteComment with a null callback, so the popup
            // closes without waiting for or reporting the result.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.logEvent("EVENT_CLICK_STORY_COMMENT_DELETE");
                    CommonBusiness.deleteComment(storyId, commentId, null);
                    popupWindow.dismiss();
                }
            });

            int x;
            int y;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // Anchor bounds in screen pixels; centerX drives x, while top and bottom drive the
            // above-or-below choice.
            Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
            popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Point point = DensityUtil.getScreenSize(context);//返回屏幕的高宽;
            int screenWidth = point.x;
            int popWidth = popView.getMeasuredWidth();
            int popHeight = popView.getMeasuredHeight();
            int offsetSpace = 10;
            // Same clamping as showCopyPopup: a 10 px margin on whichever side would overflow.
            x = anchorRect.centerX() - popWidth / 2;
            if (x < 0) {
                x = offsetSpace;
            } else if (x + popWidth > screenWidth) {
                x = screenWidth - popWidth - offsetSpace;
            }

            // Shown above the anchor, or below it with the other background when there
            // is no room above.
            y = anchorRect.top - popHeight;
            if (y < 0) { //no room above the anchor
                y = anchorRect.bottom;
                popView.setBackgroundResource(R.drawable.content_pop_menu_bg_up);
            }
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        }
    }
}
