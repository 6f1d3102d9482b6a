/*
 * Configurable settings row that inflates one of several layouts by cell type and fills whichever
 * title, subtitle, comment, input, check, radio, icon and arrow views that layout contains. Values
 * come from XML attributes or, in the code constructor, from attribute defaults overridden by the
 * given type and subtitle place. readAttributes has to run before initViews, because initViews
 * reads the stored fields. Views absent from the chosen layout stay null, and the setters then
 * only update stored fields or do nothing. The check state is mirrored in the checked field and in
 * the widget, and notifyListener lets a programmatic change skip the listener once.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.ImageLoader;

/**
 * 可用于设置界面中的每个选项
 */
public class SettingCell extends RelativeLayout
        implements CompoundButton.OnCheckedChangeListener {

    public enum SubtitlePlace {
        NONE, HORIZONTAL, VERTICAL;

        /**
         * Linear search by ordinal, so an out-of-range value such as 7 falls back to NONE instead
         * of throwing as indexing values() would.
         */
        public static SubtitlePlace fromOrdinal(int ordinal) {
            for (SubtitlePlace place : values()) {
                if (place.ordinal() == ordinal) {
                    return place;
                }
            }
            return NONE;
        }
    }

    public enum SettingCellType {
        /**
         * 仅有标题
         */
        TITLE_ONLY,
        /**
         * 可在尾部的输入框中输入文本
         */
        INPUT,
        /**
         * 尾部有开关按钮
         */
        SWITCH,
        /**
         * 最尾部是否选中的复选框
         */
        CHECK,
        /**
         * 最尾部是否选中的单选按钮
         */
        RADIO,
        /**
         * 带有图标的选项
         */
        ICON;

        /**
         * Same lookup as in SubtitlePlace; an unknown ordinal becomes TITLE_ONLY.
         */
        public static SettingCellType fromOrdinal(int ordinal) {
            for (SettingCellType type : values()) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            return TITLE_ONLY;
        }
    }

    /**
     * Notified of check changes coming from the checkbox or the radio button, except those made
     * through setChecked with notify set to false.
     */
    public interface OnSettingCheckedListener {
        /**
         * 勾选状态发生改变事件
         * @param settingCell 当前选项
         * @param checked 勾选状态
         */
        void onSettingChecked(SettingCell settingCell, boolean checked);
    }

    // region 私有变量

    private View rootView;
    /**
     * Child views looked up in initViews; any of them can be null when the inflated layout has no
     * view with that id.
     */
    private View topDivider;
    private View bottomDivider;
    private TextView titleView;
    private TextView subtitleView;
    private TextView commentView;
    private EditText inputEdit;
    private CheckBox checkBox;
    private RadioButton radioButton;
    private ImageView iconView;
    private ImageView arrowView;

    /**
     * Values read from attributes or setters; initViews copies them into the views, and the
     * setters keep both in step.
     */
    private SettingCellType cellType;
    private SubtitlePlace subtitlePlace;
    /**
     * dividerMode 1 shows the top divider, 2 the bottom one and 3 both; any other value hides
     * both.
     */
    private int dividerMode;
    private CharSequence title;
    private int titleColor;
    private CharSequence subtitle;
    private int subtitleColor;
    private CharSequence comment;
    private int commentColor;
    private CharSequence inputHint;
    private int inputTextColor;
    private int inputHintColor;
    private int inputLeftMargin;
    private boolean checked;
    private int checkDrawableRes;
    private int iconResId;
    private String iconUri;
    private boolean iconRoundedLoad;
    private boolean arrowVisible;
    private boolean commentVisible;

    /**
     * One-shot flag: false makes the next onCheckedChanged skip the listener and reset the flag to
     * true.
     */
    private boolean notifyListener = true;
    private OnSettingCheckedListener listener;

    // endregion

    // region 构造函数

    public SettingCell(Context context) {
        this(context, (AttributeSet) null);
    }

    public SettingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    /**
     * readAttributes with null attrs yields the defaults, computed for TITLE_ONLY; after the type
     * and subtitle place are overridden, the arrow and comment defaults are recomputed for the new
     * type before inflating.
     */
    public SettingCell(Context context, SettingCellType cellType, SubtitlePlace subtitlePlace) {
        super(context, null);
        readAttributes(context, null);
        this.cellType = cellType;
        this.subtitlePlace = subtitlePlace;
        this.arrowVisible = getDefaultArrowVisible();
        this.commentVisible = getDefaultCommentVisible();
        initViews();
    }

    // endregion

    private int getLayoutId() {
        // The horizontal title layout is the fallback; subtitle place only matters for TITLE_ONLY,
        // where VERTICAL switches to the vertical title layout.
        int res = R.layout.setting_cell_title_hori;
        switch (cellType) {
            case TITLE_ONLY:
                if (subtitlePlace == SubtitlePlace.VERTICAL) {
                    res = R.layout.setting_cell_title_vert;
                }
                break;
            case SWITCH:
                res = R.layout.setting_cell_switch;
                break;
            case CHECK:
                res = R.layout.setting_cell_check;
                break;
            case RADIO:
                res = R.layout.setting_cell_radio;
                break;
            case INPUT:
                res = R.layout.setting_cell_input;
                break;
            case ICON:
                res = R.layout.setting_cell_icon;
                break;
        }

        return res;
    }

    /**
     * Only TITLE_ONLY shows the arrow by default; every other type hides it.
     */
    private boolean getDefaultArrowVisible() {
        boolean visible = true;
        switch (cellType) {
            case CHECK:
            case SWITCH:
            case RADIO:
            case INPUT:
            case ICON:
                visible = false;
                break;
        }
        return visible;
    }

    private boolean getDefaultCommentVisible() {
        return false;
    }

    /**
     * Returns an ordinal because it is passed to TypedArray.getInt as a default: TITLE_ONLY gives
     * HORIZONTAL, SWITCH, INPUT and ICON give NONE, and CHECK and RADIO keep VERTICAL.
     */
    private int getDefaultSubtitlePlace() {
        SubtitlePlace sp = SubtitlePlace.VERTICAL;
        switch (cellType) {
            case TITLE_ONLY:
                sp = SubtitlePlace.HORIZONTAL;
                break;
            case SWITCH:
            case INPUT:
                sp = SubtitlePlace.NONE;
                break;
            case ICON:
                sp = SubtitlePlace.NONE;
                break;
        }
        return sp.ordinal();
    }

    /**
     * 读取各项自定义属性参数
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingCell);

        // cellType is read first because the subtitle-place and arrow defaults just below depend
        // on it.
        cellType = SettingCellType.fromOrdinal(
                typedArray.getInt(R.styleable.SettingCell_sc_cellType, 0));
        subtitlePlace = SubtitlePlace.fromOrdinal(
                typedArray.getInt(R.styleable.SettingCell_sc_subtitlePlace, getDefaultSubtitlePlace()));
        arrowVisible = typedArray.getBoolean(R.styleable.SettingCell_sc_arrowVisible,
                getDefaultArrowVisible());
        // Defaults to 2, so a cell without the attribute shows only its bottom divider.
        dividerMode = typedArray.getInt(R.styleable.SettingCell_sc_dividerMode, 2);

        title = typedArray.getString(R.styleable.SettingCell_sc_title);
        titleColor = typedArray.getColor(R.styleable.SettingCell_sc_titleColor, getResources().getColor(R.color.option_title_text_color));
        subtitle = typedArray.getString(R.styleable.SettingCell_sc_subtitle);
        subtitleColor = typedArray.getColor(R.styleable.SettingCell_sc_subtitleColor, getResources().getColor(R.color.gray));
        comment = typedArray.getString(R.styleable.SettingCell_sc_comment);
        commentColor = typedArray.getColor(R.styleable.SettingCell_sc_commentColor, getResources().getColor(R.color.gray));
        commentVisible = typedArray.getBoolean(R.styleable.SettingCell_sc_commentVisible, getDefaultCommentVisible());
        inputHint = typedArray.getString(R.styleable.SettingCell_sc_inputHint);
        inputTextColor = typedArray.getColor(R.styleable.SettingCell_sc_inputTextColor, getResources().getColor(R.color.option_input_text_color));
        inputHintColor = typedArray.getColor(R.styleable.SettingCell_sc_inputHintColor, getResources().getColor(R.color.gray));
        inputLeftMargin = typedArray.getDimensionPixelSize(R.styleable.SettingCell_sc_inputLeftMargin, 0);
        checked = typedArray.getBoolean(R.styleable.SettingCell_sc_checked, false);
        checkDrawableRes = typedArray.getResourceId(R.styleable.SettingCell_sc_checkDrawable, 0);

        // sc_icon holds either a drawable reference or a plain string; the string is taken as a
        // URI only when no resource id resolves.
        iconRoundedLoad = typedArray.getBoolean(R.styleable.SettingCell_sc_iconRoundedLoad, true);
        iconResId = typedArray.getResourceId(R.styleable.SettingCell_sc_icon, 0);
        if (iconResId == 0) {
            iconUri = typedArray.getString(R.styleable.SettingCell_sc_icon);
        }
        typedArray.recycle();
    }

    private void initViews() {
        int layoutId = getLayoutId();
        // inflate attaches the layout to this cell and returns the cell itself, so the lookups
        // below search the inflated children.
        rootView = inflate(getContext(), layoutId, this);

        topDivider = rootView.findViewById(R.id.div_setting_top);
        if (topDivider != null) {
            topDivider.setVisibility(dividerMode == 1 || dividerMode == 3 ? VISIBLE: GONE);
        }

        bottomDivider = rootView.findViewById(R.id.div_setting_bottom);
        if (bottomDivider != null) {
            bottomDivider.setVisibility(dividerMode == 2 || dividerMode == 3 ? VISIBLE: GONE);
        }

        titleView = (TextView) rootView.findViewById(R.id.tv_setting_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(titleColor);
        }

        subtitleView = (TextView) rootView.findViewById(R.id.tv_setting_subtitle);
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setTextColor(subtitleColor);
            subtitleView.setVisibility(subtitlePlace == SubtitlePlace.NONE ? GONE : VISIBLE);
        }

        commentView = (TextView) rootView.findViewById(R.id.tv_setting_comment);
        if (commentView != null) {
            commentView.setText(comment);
            commentView.setTextColor(commentColor);
            commentView.setVisibility(commentVisible ? VISIBLE : GONE);
        }

        inputEdit = (EditText) rootView.findViewById(R.id.edt_setting_input);
        if (inputEdit != null) {
            inputEdit.setHint(inputHint);
            inputEdit.setTextColor(inputTextColor);
            inputEdit.setHintTextColor(inputHintColor);

            // A positive margin removes the RIGHT_OF rule (an anchor of 0 clears it) and places
            // the input at a fixed left offset instead.
            if (inputLeftMargin > 0) {
                RelativeLayout.LayoutParams params = (LayoutParams) inputEdit.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.leftMargin = inputLeftMargin;
                inputEdit.setLayoutParams(params);
            }
        }

        checkBox = (CheckBox) rootView.findViewById(R.id.chk_setting_checkbox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(this);
            // A resource id of 0 means no custom drawable, so the layout's own button look is
            // kept.
            if (checkDrawableRes > 0) {
                checkBox.setButtonDrawable(checkDrawableRes);
            }
        }

        radioButton = (RadioButton) rootView.findViewById(R.id.rb_setting_radio);
        if (radioButton != null) {
            radioButton.setOnCheckedChangeListener(this);
            if (checkDrawableRes > 0) {
                radioButton.setButtonDrawable(checkDrawableRes);
            } else {
                // Without a custom drawable the radio shows no button until setChecked swaps in
                // the selected icon.
                radioButton.setButtonDrawable(R.color.transparent);
            }
        }

        // checked is cleared first so that setChecked's equal-value guard does not return early,
        // and passing false keeps the listener from firing for this initial state.
        if (checked) {
            this.checked = false;
            setChecked(true, false);
        }

        iconView = (ImageView) rootView.findViewById(R.id.img_setting_icon);
        loadIcon();

        arrowView = (ImageView) rootView.findViewById(R.id.img_setting_arrow);
        if (arrowView != null) {
            arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        }
    }

    private void loadIcon() {
        if (iconView != null) {
            // A resource id wins over a URI; with no resource and a null or blank URI, the image
            // is cleared.
            if (iconResId > 0) {
                iconView.setImageResource(iconResId);
            } else if (iconUri != null && iconUri.trim().length() > 0) {
                // iconRoundedLoad defaults to true and selects ImageLoader.load; false selects
                // loadCropped.
                if (iconRoundedLoad) {
                    ImageLoader.load(getContext(), iconUri, iconView);
                } else {
                    ImageLoader.loadCropped(getContext(), iconUri, iconView);
                }
            } else {
                iconView.setImageDrawable(null);
            }
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(@StringRes int titleId) {
        // Ids of 0 or below are ignored, so the current title stays; the subtitle, comment and
        // hint overloads follow the same rule.
        if (titleId > 0) {
            setTitle(getResources().getString(titleId));
        }
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(@StringRes int subtitleId) {
        if (subtitleId > 0) {
            setSubtitle(getResources().getString(subtitleId));
        }
    }

    public void setComment(CharSequence comment) {
        this.comment = comment;
        if (commentView != null) {
            commentView.setText(comment);
        }
    }

    public void setComment(@StringRes int commentId) {
        if (commentId > 0) {
            setComment(getResources().getString(commentId));
        }
    }

    public void setInputText(CharSequence inputText) {
        if (inputEdit != null) {
            inputEdit.setText(inputText);
        }
    }

    public CharSequence getInputText() {
        // Returns the live Editable when an input exists, and an empty string for types that have
        // none.
        return inputEdit != null ? inputEdit.getText() : "";
    }

    public CharSequence getInputHint() {
        return inputHint;
    }

    public void setInputHint(String inputText) {
        this.inputHint = inputText;
        if (inputEdit != null) {
            inputEdit.setHint(inputText);
        }
    }

    public void setInputHint(@StringRes int inputTextId) {
        if (inputTextId > 0) {
            setInputHint(getResources().getString(inputTextId));
        }
    }

    public void setInputEnabled(boolean enabled) {
        if (inputEdit != null) {
            inputEdit.setEnabled(enabled);
        }
    }

    public void setInputType(int inputType) {
        if (inputEdit != null) {
            inputEdit.setInputType(inputType);
        }
    }

    /**
     * The widget's own state is preferred because user taps change it; the field is only the
     * fallback for types with neither widget.
     */
    public boolean isChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        } else if (radioButton != null) {
            return radioButton.isChecked();
        } else {
            return checked;
        }
    }

    /**
     * The first varargs element decides whether the listener hears this change, and an omitted or
     * null array means true. Setting the value the cell already has returns before the flag or any
     * widget is touched.
     */
    public void setChecked(boolean checked, boolean... notifyListener) {
        if (this.checked == checked) {
            return;
        }


        this.notifyListener = (notifyListener != null && notifyListener.length > 0)
                ? notifyListener[0] : true;

        this.checked = checked;
        // A widget whose state flips calls onCheckedChanged, which consumes the notify flag.
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
        if (radioButton != null) {
            radioButton.setChecked(checked);
            // With no custom drawable the radio's look follows the state: the selected icon when
            // checked, transparent otherwise.
            if(checkDrawableRes <= 0){
                if(checked){
                    radioButton.setButtonDrawable(R.mipmap.icon_selected);
                }else {
                    radioButton.setButtonDrawable(R.color.transparent);
                }
            }
        }
    }

    public void setOnCheckedChangeListener(OnSettingCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The field is updated before the flag is checked, so it stays in sync even when the
        // listener is skipped.
        this.checked = isChecked;
        if (!notifyListener) {
            notifyListener = true;
            return;
        }
        if (listener != null) {
            listener.onSettingChecked(this, isChecked);
        }
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(@DrawableRes int iconResId) {
        // Non-positive ids are ignored; a valid id clears the URI so that loadIcon shows the
        // resource.
        if (iconResId > 0) {
            this.iconResId = iconResId;
            this.iconUri = null;
            loadIcon();
        }
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        // Null or blank URIs are ignored; a valid one resets the resource id to 0 so that loadIcon
        // falls through to the URI.
        if (iconUri != null && iconUri.trim().length() > 0) {
            this.iconUri = iconUri;
            this.iconResId = 0;
            loadIcon();
        }
    }

    public void setArrowVisible(boolean visible) {
        // The flag is recorded only when the layout has an arrow view; otherwise the call does
        // nothing.
        if (arrowView != null) {
            arrowVisible = visible;
            arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        }
    }

    public void setCommentVisible(boolean visible) {
        // As with the arrow, the stored flag changes only when a comment view exists.
        if (commentView != null) {
            commentVisible = visible;
            commentView.setVisibility(commentVisible ? VISIBLE : GONE);
        }
    }
}
