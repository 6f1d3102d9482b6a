/*
 * Frame layout that shows four statistics as text placed over a background image and sizes itself
 * to that image. The constructor resolves the background, then initLayout scales four anchor
 * points to the image's intrinsic size. Only after that does addTextViews create one TextView per
 * anchor, so that order is required. The public setters turn a number into two-line text for their
 * view, and setStats fills all four at once.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DebugLog;

public class PixelGameDataFrameLayout extends FrameLayout {
    private Drawable background;

    private int imageWidth;
    private int imageHeight;
    private float scaleX;
    private float scaleY;

    /**
     * Top-left positions in pixels for the four text views, computed once in initLayout from the
     * scale factors.
     */
    private Point[] anchorPoints;

    private TextView onlineView;       //当前在线人数
    private TextView cumulationView;   //累计参与人数
    private TextView selfCreateView;   //自己创造次数
    private TextView allCreateView;    //创造次数

    public PixelGameDataFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PixelGameDataFrameLayout(@NonNull Context context, @Nullable AttributeSet
            attrs) {
        this(context, attrs, 0);
    }

    public PixelGameDataFrameLayout(@NonNull Context context, @Nullable AttributeSet
            attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //read attributes
        if (attrs != null) {
            // The background is only read when attributes are present.
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable
                    .PixelGameDataFrameLayout);

            // The drawable is required, since the whole layout derives from its size.
            background = array.getDrawable(R.styleable.PixelGameDataFrameLayout_pgd_background);


            array.recycle();
        }
        // A frame made in code, or without the attribute, takes the data image the layout gives.
        if (background == null) {
            background = CompatUtils.getDrawableCompat(context, R.drawable.pixel_game_data_bg);
        }

        initLayout();

        addTextViews(context);
    }

    private void initLayout() {
        imageWidth = background.getIntrinsicWidth();
        imageHeight = background.getIntrinsicHeight();

        DebugLog.verbose("PixelGame", (imageWidth+","+imageHeight));

        // Anchor coordinates are written against the fixed denominators 626 and 650 and scaled by
        // the image size; an image 313 px wide gives scaleX 0.5, so anchor 0's x becomes
        // round(153.5) = 154.
        scaleX = imageWidth/626f;
        scaleY = imageHeight/650f;

        anchorPoints = new Point[4];
        anchorPoints[0] = new Point();
        anchorPoints[1] = new Point();
        anchorPoints[2] = new Point();
        anchorPoints[3] = new Point();

        anchorPoints[0].x = Math.round(307*scaleX);
        anchorPoints[0].y = Math.round(62*scaleY);

        anchorPoints[1].x = Math.round(450*scaleX);
        anchorPoints[1].y = Math.round(288*scaleY);


        anchorPoints[2].x = Math.round(234*scaleX);
        anchorPoints[2].y = Math.round(490*scaleY);


        anchorPoints[3].x = Math.round(59*scaleX);
        anchorPoints[3].y = Math.round(246*scaleY);

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }
    }

    private void addTextViews(Context context) {
        // All four views share this colour and start with empty text until a setter runs.
        int textColor = Color.parseColor("#FDDA64");
        // Views are matched to anchors out of index order: online uses 3, cumulation 0,
        // self-create 2 and all-create 1.
        onlineView = createTextView(context,"", textColor,17f,
                anchorPoints[3].x,anchorPoints[3].y);
        cumulationView = createTextView(context,"", textColor,15f,
                anchorPoints[0].x,anchorPoints[0].y);
        selfCreateView = createTextView(context,"", textColor,18f,
                anchorPoints[2].x,anchorPoints[2].y);
        allCreateView = createTextView(context,"", textColor,15f,
                anchorPoints[1].x,anchorPoints[1].y);

        addView(onlineView);
        addView(cumulationView);
        addView(selfCreateView);
        addView(allCreateView);
    }

    private TextView createTextView(Context context, String text, int color, float size,
                                    int leftMargin, int topMargin){
        TextView textView = new TextView(context);
        textView.setTextColor(color);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        // The params set no gravity, so the margins put the view's top-left corner at the anchor;
        // CENTER only centres the text inside the view's own bounds.
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super measures the children first, then the frame's own size is forced to the image's
        // intrinsic size, whatever measure specs the parent passed.
        setMeasuredDimension(imageWidth,imageHeight);
    }

    /**
     * 设置在线人数信息
     * @param online
     */
    public void setOnline(int online){
        // The text is a label, a newline, then the count with its unit suffix, so the view always
        // shows two lines.
        onlineView.setText("当前在线\n"+online+"人");
    };

    /**
     * 设置累计参与人数
     * @param cumulation
     */
    public void setCumulation(int cumulation){
        cumulationView.setText("累计参与\n"+cumulation+"人");
    };

    /**
     * 设置创造总次数
     * @param allCreate
     */
    public void setAllCreateCount(int allCreate){
        allCreateView.setText("已创造次数\n"+allCreate+"次");
    };

    /**
     * 设置自己创造总次数
     * @param selfCreate
     */
    public void setSelfCreateCount(int selfCreate){
        selfCreateView.setText("你已创造\n"+selfCreate+"次");
    };

    /**
     * Refreshes all four views at once, passing each value to the setter of the same name.
     */
    public void setStats(int online,int cumulation,int allCreate,int selfCreate){
        setOnline(online);
        setCumulation(cumulation);
        setAllCreateCount(allCreate);
        setSelfCreateCount(selfCreate);
    }
}
