/*
 * Shows a bottom comment input with an emoticon panel and reports a send tap to the host as result
 * -1; the host reads the text through getText. Text present when the dialog is canceled goes into
 * the static pendingText and fills the next dialog's input if no explicit text was set. The
 * emoticon button switches between the soft keyboard and the emoticon pager, whose two tab buttons
 * move the adapter between the Emoji and MC sets. Picked emoticons replace the current selection
 * in the input as spannables.
 */
package com.belnevik.danjuan.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.emoticon.Emoticon;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.emoticon.EmoticonPackage;
import com.belnevik.danjuan.ui.emoticon.EmoticonPageFragment;
import com.belnevik.danjuan.ui.emoticon.EmoticonPagerAdapter;
import com.belnevik.danjuan.ui.widget.EmoticonEditText;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

public class StoryCommentDialog extends BaseDialog implements View.OnClickListener, EmoticonPageFragment.OnEmoticonSelectedListener {

    private ImageView emoticonButton;
    private View sendButton;
    private EmoticonEditText inputEdit;

    private View emoticonLayout;
    private EmoticonPagerAdapter emoticonAdapter;
    private ViewPager emoticonPager;

    private SmartTabLayout tabLayout;

    private View emojiTabButton;
    private View mcTabButton;

    private String hint;
    private CharSequence initialText;

    private View rootView;
    private boolean showKeyboard = true;

    private boolean emoticonShown = false;

    /**
     * Static, so it outlives this instance; a draft from one canceled dialog appears in the next
     * dialog created.
     */
    private static CharSequence pendingText;

    public static void setPendingText(CharSequence pendingText) {
        StoryCommentDialog.pendingText = pendingText;
    }

    public static StoryCommentDialog newInstance(boolean showKeyboard) {
        StoryCommentDialog fragment = new StoryCommentDialog();
        Bundle args = new Bundle();
        args.putBoolean("showKeyboard", showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No dim, full width, anchored to the bottom of the screen.
     */
    public StoryCommentDialog() {
        setDimAmount(0.0f);
        setWidthRatio(1.0f);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Defaults to true when the argument is missing.
            showKeyboard = getArguments().getBoolean("showKeyboard", true);
        }
        rootView = inflater.inflate(R.layout.dialog_story_comment, container);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus comes first so the keyboard opens for this input; inputEdit is null only before
        // the view is created.
        if (inputEdit != null && showKeyboard) {
            inputEdit.requestFocus();
            KeyboardUtil.showKeyboard(inputEdit);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a cancel stores the draft; a dismiss that is not a cancel skips this.
        setPendingText(getText());
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard whichever way the dialog closes.
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDismiss(dialog);
    }

    private void bindViews(View rootView) {

        inputEdit = (EmoticonEditText) rootView.findViewById(R.id.edt_input);

        emoticonButton = (ImageView) rootView.findViewById(R.id.btn_emoticon);
        emoticonButton.setOnClickListener(this);

        sendButton = rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        inputEdit.setOnClickListener(this);

        // Text set through setText wins over a saved draft.
        if (initialText != null) {
            inputEdit.setText(initialText);
        } else if (pendingText != null) {
            inputEdit.setText(pendingText);
        }

        //禁用状态保存
        inputEdit.setSaveEnabled(false);

        inputEdit.setHint(hint);
        // Send starts enabled only when the restored text has something other than blank
        // characters.
        sendButton.setEnabled(!StringUtil.isBlank(inputEdit.getText().toString()));
        //清除多余空行
        inputEdit.setAllowMultiEmptyLine(false);
        //设置最大长度
        inputEdit.setMaxLength(200);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps send disabled while the input holds only blank text, e.g. spaces or empty
                // lines.
                sendButton.setEnabled(!StringUtil.isBlank(s.toString()));
            }
        });

        emoticonLayout = rootView.findViewById(R.id.emoticon_layout);
        emoticonPager = (ViewPager) rootView.findViewById(R.id.pager_emoticon);

        // Child fragment manager because the emoticon pages are fragments nested inside this
        // dialog.
        emoticonAdapter = new EmoticonPagerAdapter(getContext(), getChildFragmentManager(), this);
        emoticonPager.setAdapter(emoticonAdapter);
        // The panel starts hidden, with the emoji tab marked selected.
        emoticonLayout.setVisibility(View.GONE);

        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.pager_indicator);
        tabLayout.setViewPager(emoticonPager);

        emojiTabButton = rootView.findViewById(R.id.btn_emoticon_emoji);
        emojiTabButton.setSelected(true);
        emojiTabButton.setOnClickListener(this);

        mcTabButton = rootView.findViewById(R.id.btn_emoticon_mc);
        mcTabButton.setOnClickListener(this);
    }

    /**
     * Kept in a field so bindViews applies it to a view created later, and applied at once if the
     * view already exists.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (inputEdit != null) {
            inputEdit.setHint(hint);
        }
    }

    /**
     * Stored so bindViews uses it in place of a pending draft, and set right away if the view
     * exists.
     */
    public void setText(CharSequence text) {
        this.initialText = text;
        if (inputEdit != null) {
            inputEdit.setText(text);
        }
    }

    public CharSequence getText() {
        // Returns an empty string before the view exists.
        return inputEdit == null ? "" : inputEdit.getText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_input: {
                inputEdit.requestFocus();
                // Tapping the input closes an open emoticon panel and resets the button icon.
                if (emoticonLayout.getVisibility() == View.VISIBLE) {
                    emoticonShown = false;
                    emoticonLayout.setVisibility(View.GONE);
                    emoticonButton.setImageResource(R.drawable.icon_emoticon);
                }
                break;
            }
            case R.id.btn_emoticon: {
                // Each branch flips emoticonShown, the keyboard, the panel and the icon together,
                // so the keyboard and the panel are never both requested.
                if (emoticonLayout.getVisibility() == View.VISIBLE) {
                    emoticonShown = false;
                    KeyboardUtil.showKeyboard(inputEdit);
                    emoticonLayout.setVisibility(View.GONE);
                    emoticonButton.setImageResource(R.drawable.icon_emoticon);
                } else {
                    emoticonShown = true;
                    KeyboardUtil.hideKeyboardDelayed(inputEdit);
                    emoticonLayout.setVisibility(View.VISIBLE);
                    emoticonButton.setImageResource(R.drawable.icon_keyboard);
                }
                break;
            }
            case R.id.btn_send: {
                // Hides the keyboard immediately before reporting the send to the host.
                KeyboardUtil.hideKeyboardNow(inputEdit);
                sendButtonResult(-1);
                break;
            }
            case R.id.btn_emoticon_emoji: {
                // Switching the set resets to the first page and rebinds the tab strip, since the
                // new set can have a different page count.
                emoticonAdapter.setType("Emoji");
                emoticonPager.setCurrentItem(0);
                emojiTabButton.setSelected(true);
                mcTabButton.setSelected(false);
                tabLayout.setViewPager(emoticonPager);
                break;
            }
            case R.id.btn_emoticon_mc: {
                emoticonAdapter.setType("MC");
                emoticonPager.setCurrentItem(0);
                emojiTabButton.setSelected(false);
                mcTabButton.setSelected(true);
                tabLayout.setViewPager(emoticonPager);
                break;
            }
        }
    }

    @Override
    public void onEmoticonSelected(EmoticonPackage pack, Emoticon emoticon) {
        Editable text = inputEdit.getText();
        // Inserts at the cursor, or replaces the selected range when one exists.
        text.replace(inputEdit.getSelectionStart(), inputEdit.getSelectionEnd(),
                EmoticonManager.getInstance(getContext()).buildSpannable(pack.getEmotionString(emoticon)));
    }

    @Override
    public void onDeleteSelected() {
        // Sends a backspace key event so the input's own key handling removes text before the
        // cursor.
        inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public boolean isEmoticonShown() {
        return emoticonShown;
    }
}
