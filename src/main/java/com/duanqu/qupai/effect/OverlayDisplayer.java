/*
 * Places one overlay on an editing surface and runs it, using a DIY overlay descriptor and its
 * DynamicImage template. The builder collects the inputs. The private constructor then lays the
 * overlay out, builds a text layout for text templates and an AnimPlayerView for animated ones,
 * wires the edit buttons and registers an edit bar on the timeline. After that, timeline
 * cursor_progress events show or hide the overlay and start or pause it. Edit bar events switch
 * edit mode, retime the overlay and forward to the OverlayAction callback. The descriptor is
 * shared mutable state: setup fills defaults into it and getImageDescriptor writes the live view
 * state back.
 */
package com.duanqu.qupai.effect;

import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.bean.Frame;
import com.duanqu.qupai.bean.FrameTime;
import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.player.play.AnimationBlock;
import com.duanqu.qupai.player.play.AnimationPlayer;
import com.duanqu.qupai.player.play.Clock;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.utils.ViewUtil;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.AutoScaleEditText;
import com.duanqu.qupai.widget.AutoScaleTextView;
import com.duanqu.qupai.widget.TextOnlyEditOverlay;
import com.duanqu.qupainilui.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class OverlayDisplayer implements OverlayController, OverlayUIController {
    private final DIYOverlayDescriptor descriptor;
    private final AbstractEditOverlay view;
    /**
     * Template sizes and positions are in units of this design width. Every conversion divides by
     * it and multiplies by a real pixel dimension, so a template width of 640 becomes the full
     * shorter side.
     */
    private static int DEFAULT_EDIT_SZIE=640;
    private final OverlayAction  overlayEditAction;
    private final DynamicImage data;
    /**
     * overlayWidth is always the shorter view side and overlayHeight the longer, so sizes scale
     * the same way in portrait and landscape.
     */
    private int width,height,overlayWidth,overlayHeight;
    private TextLayout text;
    private View cancel, trans, textEdit, mirror;
    private FontResolver fontResolver;
    private Timeline timelineData;
    private EditBarData bar;
    /**
     * Window, in milliseconds of animation position, during which the text layer is shown.
     * initAnimationTime recomputes it whenever the overlay is retimed.
     */
    private long textBegin,textEnd;
    private AnimPlayerView animation;
    private final Clock externalClock;
    /**
     * True when the text view is an AutoScaleEditText. The visibility poller then never runs, so
     * editable text stays visible.
     */
    private boolean isTextStop;

    /**
     * Registered at the end of setup under cursor_progress and removed in removeOverlay. Each
     * cursor move re-runs the visibility check.
     */
    private final  PropertyChangeListener progressChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            onVisiable(timelineData.getProgress());
        }
    };


    /**
     * Polls the animation position and shows the text only inside [textBegin, textEnd]. A position
     * of -1, meaning no animation player, leaves the text visibility as it is.
     */
    private Runnable textAnimation=new Runnable() {
        @Override
        public void run() {
            if(!isTextStop) {
                long c = getCurrentPosition();
                if (c != -1) {
                    if (c >= textBegin && c <= textEnd) {
                        text.setVisibility(View.VISIBLE);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                }
                // Reposts itself every 100 ms. startTextAnimation and stopTextAnimation end the
                // loop by removing the pending callback.
                view.postDelayed(this, 100);
            }
        }
    };

    /**
     * New value true enters edit mode. False leaves it after reapplying the bar's start and end
     * times.
     */
    private final PropertyChangeListener editStartOrEndListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            boolean b=(boolean)event.getNewValue();
            if(b){
                editStart();
            }else{
                editCompleted();
            }
        }
    };
    /**
     * Fires while the bar's times are edited. It reads the new times from the bar that sent the
     * event and retimes the descriptor and the text window.
     */
    private final PropertyChangeListener editTimeChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            EditBarData editBar=(EditBarData)evt.getSource();
            long startTime=editBar.getStartTime();
            long endTime=editBar.getEndTime();
            initAnimationTime(startTime, endTime);
        }
    };
    /**
     * Forwards the edit_reset flag to onOverlayTimeEditing. Without a callback the event is
     * ignored.
     */
    private final PropertyChangeListener editResetChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if(overlayEditAction!=null){
                boolean b=(boolean)evt.getNewValue();
                overlayEditAction.onOverlayTimeEditing(b);
            }
        }
    };


    /**
     * All setup runs here, so the builder must supply the descriptor, template data, edit overlay
     * view and timeline, because they are dereferenced without checks. The font resolver and edit
     * action may be null.
     */
    private OverlayDisplayer(OverlayDisplayBuilder builder) {
        descriptor = builder.overlayDescriptor;
        data = builder.data;
        externalClock = builder.externalClock;
        width = builder.width;
        height = builder.height;
        // Example: a 1280x720 view gives overlayWidth 720 and overlayHeight 1280.
        overlayWidth=Math.min(width, height);
        overlayHeight=Math.max(width, height);
        fontResolver = builder.fontResolver;
        timelineData=builder.timelineData;
        view = builder.editOverlay;
        overlayEditAction=builder.overlayEditAction;
        initOverlayConfig();
    }

    /**
     * Lays out and wires the overlay in a fixed order. Text and size come first, then position and
     * transform, then timing, buttons, the edit bar and finally the animation player.
     * addEditbar2Timeline reads descriptor.start and descriptor.end, so timing must be settled
     * before it.
     */
    private void initOverlayConfig(){
        view.setTag(this);
        view.setLayoutWidthAndHeight(width, height);
        // The content box is the template size scaled by the shorter side. For example, data.w of
        // 640 on a 720x1280 view gives w = 720.
        int w = (int) (data.w / DEFAULT_EDIT_SZIE * overlayWidth);
        int h = (int) (data.h / DEFAULT_EDIT_SZIE * overlayWidth);
        float x, y;
        long fontId=descriptor.fontId;
        {
            // A text layout is built only when data.type is 0. Otherwise text stays null and every
            // text getter returns its empty default.
            if (data.type == 0) {
                TextView tv = (TextView) view.findViewById(R.id.qupai_overlay_content_text);

                // textround is 1 for an editable text view, 0 for a display-only one and -1 for
                // neither. With -1 no text layout is created.
                int textround = -1;
                if (tv instanceof AutoScaleEditText) {
                    textround = 1;
                    isTextStop = true;

                } else if (tv instanceof AutoScaleTextView) {
                    textround = 0;
                    isTextStop = false;
                }

                if (textround >= 0) {
                    // A fontId of -1 means no font was chosen. Text-only overlays then use the
                    // descriptor id as the font id, and others use the template's font.
                    if (fontId == -1) {
                        if(descriptor.isTextOnly){
                            fontId=descriptor.id;
                        }else{
                            fontId = data.fontId;
                        }
                    }
                    Typeface typeface = fontResolver == null ? null : fontResolver.getTypefaceByFont(fontId);
                    // With no resolver or no matching typeface, the default typeface is used and
                    // fontId 10001 is stored, so the descriptor names the font actually shown.
                    if (typeface == null) {
                        typeface = Typeface.DEFAULT;
                        fontId =10001;
                    }
                    descriptor.fontId =fontId;
                    // The stroke width is scaled like the other sizes. The template stroke color
                    // is used only when that width is nonzero, otherwise it stays 0.
                    float strokeWidth=data.strokeWidth / DEFAULT_EDIT_SZIE * overlayWidth;
                    int strokeColor=0;
                    if(strokeWidth!=0){
                        strokeColor=data.getTextStrokeColor();
                    }

                    // A descriptor color of 0 means unset and falls back to the template color.
                    // The resolved value is written back, and the template colors are also passed
                    // in as the layout's defaults.
                    int color=descriptor.textColor;
                    if(color==0){
                        color=data.getTextColor();
                    }
                    descriptor.textColor=color;

                    int stroke=descriptor.textStrokeColor;
                    if(stroke==0){
                        stroke=strokeColor;
                    }
                    descriptor.textStrokeColor=stroke;

                    if (textround == 1) {
                        text=new TextDynamicLayout1((AutoScaleEditText) tv,typeface,data.getTextColor(),color,strokeColor,stroke,strokeWidth,data.tAngle,data.tSize,descriptor.isTextOnly);
                    } else {
                        text=new TextDynamicLayout((AutoScaleTextView) tv,typeface,data.getTextColor(),color,strokeColor,stroke,strokeWidth,data.tAngle,data.tSize,descriptor.isTextOnly);
                    }
                    text.setVisibility(View.VISIBLE);
                    text.setMirror(descriptor.mirror);
                    // On IOException from the script conversion, the unconverted descriptor text
                    // is shown instead.
                    try {
                        setTextOnDIYOverlay(descriptor.text);
                    } catch (IOException e) {
                        text.setText(descriptor.text);
                        e.printStackTrace();
                    }
                    // For templated text, tLeft and tTop give the text box centre inside the
                    // content box, and the four margins are measured from that box. Example: w =
                    // 720, textWidth 200, x = 360 give left 260 and right 720 - (360 + 100) = 260.
                    if (!descriptor.isTextOnly) {
                        float textWidth = data.tWidth / DEFAULT_EDIT_SZIE * overlayWidth;
                        float textHeight = data.tHeight / DEFAULT_EDIT_SZIE * overlayWidth;
                        x = data.tLeft / DEFAULT_EDIT_SZIE * overlayWidth;
                        y = data.tTop / DEFAULT_EDIT_SZIE * overlayWidth;
                        text.setTextWidth((int) textWidth);
                        text.setTextHeight((int) textHeight);
                        text.setTextTop((int) (y - textHeight / 2));
                        text.setTextLeft((int) (x - textWidth / 2));
                        text.setTextRight((int) (w - (x + textWidth / 2)));
                        text.setTextBottom((int) (h - (y + textHeight / 2)));
                        text.setEditCompleted(true);
                    }
                }
            }
        }

            // x and y start as the overlay centre, scaled from design units to the view's width
            // and height separately.
            x = data.x;
            y = data.y / DEFAULT_EDIT_SZIE * height;
            x = x / DEFAULT_EDIT_SZIE * width;
            // On the longer axis the centre is pushed outward in proportion to how far the
            // template sits from the design centre. Example: for a 1280x720 view with w = 360,
            // 1280*360/720 = 640, so the extra span is (640 - 360)/2 = 140. The ratio is +1 when
            // the template touches the right design edge, so x moves by up to ±140. The inequality
            // guard avoids dividing by zero when the template fills the design width or height.
            if (width > height) {
                if (DEFAULT_EDIT_SZIE - data.w != 0) {
                    x += ((float) (width * w / height) - w) / 2.0F * (data.x - DEFAULT_EDIT_SZIE / 2) / ((DEFAULT_EDIT_SZIE - data.w) / 2.0F);
                }
            } else if (width < height) {// when the height of the video is larger than the width
                if ((DEFAULT_EDIT_SZIE - data.h) != 0) {
                    y += ((float) (height * h / width) - h) / 2.0F * (data.y - DEFAULT_EDIT_SZIE / 2) / ((DEFAULT_EDIT_SZIE - data.h) / 2.0F);
                }
            }
            // The content starts centred in the view, so translating by (x - width/2, y -
            // height/2) moves its centre to the computed point.
            float tx = width / 2 - x;
            float ty = height / 2 - y;
            view.translate(-tx, -ty);
            AbstractEditOverlay.LayoutParams lp = (AbstractEditOverlay.LayoutParams) view.getContentView().getLayoutParams();
            // The margins place the content box's top-left corner using the unadjusted centre,
            // before any transform is applied.
            int left = (int) (data.x / DEFAULT_EDIT_SZIE * width - w / 2);
            int top = (int) (data.y / DEFAULT_EDIT_SZIE * height - h / 2);
            if (!descriptor.isTextOnly) {
                view.setContentWidth(w);
                view.setContentHeight(h);

                // If the box's smaller side is below the view's ShowDotteWhenArrivedMin value,
                // that value is lowered to it.
                float min=view.getShowDotteWhenArrivedMin();

                int wh=Math.min(w,h);
                if(wh<min){
                    view.setShowDotteWhenArrivedMin(wh);
                }

            } else {
                // A saved text width or height of 0 means none was stored, so the template box
                // size is used. The text layout is then restored to the chosen size.
                int ww = descriptor.textWidth;
                int hh = descriptor.textHeight;
                if(ww==0){
                    ww=w;
                }
                if(hh==0){
                    hh=h;
                }

                view.setContentWidth(ww);
                view.setContentHeight(hh);
                View label = view.getTextLabel();
                if (label != null) {
                    label.setBackgroundColor(descriptor.textLabelColor);
                    view.setShowTextLabel(descriptor.hasTextLabel);
                }
                if(text!=null){
                    text.resore(ww,hh);
                }
            }


            lp.leftMargin = left;
            lp.topMargin = top;
            view.reset();
            Matrix matrix;
            // A finger transform wins when present. With only the plain transform, the saved dotte
            // matrix is dropped before being applied. With neither, the view keeps its reset
            // state.
            if(descriptor.transformFromFinger!=null){
                matrix=descriptor.transformFromFinger;
            }else{
                matrix=descriptor.transform;
                descriptor.dotteMatrix=null;
            }
            if (matrix != null) {
                view.setTransform(matrix);
                view.setDotteMatrixAndMin(descriptor.dotteMatrix, descriptor.showDotteWhenArrivedMin);
            }
            textBegin = (long) (data.tBegin * 1000);
            textEnd = (long) (data.tEnd * 1000);

            // Start and end both 0 means no timing was saved, so the overlay lasts the template
            // duration. For example, du 2.5 gives end 2500 ms.
            if(descriptor.start==0&&descriptor.end==0){
                descriptor.end= (long) (data.du*1000);
            }
            initAnimationTime(descriptor.start,descriptor.end);

            cancel = view.findViewById(R.id.qupai_btn_edit_overlay_cancel);
            trans = view.findViewById(R.id.qupai_btn_edit_overlay_transform);
            textEdit = view.findViewById(R.id.qupai_btn_edit_overlay_text);
            mirror = view.findViewById(R.id.qupai_btn_edit_overlay_mirror);
            if(cancel!=null){
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeOverlay();
                    }
                });
            }

            // Each touch on the transform handle goes to the rotation/scale binding first. The
            // callback is then told of a transform for every event, including ones the binding
            // ignores.
            if (trans != null) {
                final AbstractEditOverlay.RotationScaleBinding binding = view.new RotationScaleBinding();
                trans.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean touch = binding.onTouch(v, event);
                        if (overlayEditAction != null) {
                            overlayEditAction.onOverlayTransform(OverlayDisplayer.this);
                        }
                        return touch;
                    }
                });
            }
            // The text edit button is hidden when there is no text layout. Clicks within 800 ms of
            // the last accepted click are dropped.
            if (textEdit != null) {
                textEdit.setVisibility(text==null?View.GONE:View.VISIBLE);
                textEdit.setOnClickListener(new View.OnClickListener() {
                    long clickTime = 0L;

                    @Override
                    public void onClick(View v) {
                        long cur = System.currentTimeMillis();
                        if (cur - clickTime < 800) {
                                return;
                        }
                        clickTime = cur;
                        showTextEditInput();
                    }
                });
            }
            // Mirroring is hidden for text-only overlays. Otherwise it toggles descriptor.mirror
            // and applies it to both text and animation, with the same 800 ms click guard.
            if (mirror != null) {
                if (isTextOnly()) {
                    mirror.setVisibility(View.GONE);
                } else {
                    mirror.setOnClickListener(new View.OnClickListener() {
                        long clickTime = 0L;

                        @Override
                        public void onClick(View v) {
                            long cur = System.currentTimeMillis();
                            if (cur - clickTime < 800) {
                                return;
                            }
                            clickTime = cur;
                            boolean m = descriptor.mirror;
                            descriptor.mirror = !m;
                            if (text != null) {
                                text.setMirror(descriptor.mirror);
                            }
                            if (animation != null) {
                                animation.setMirror(descriptor.mirror);
                            }
                        }
                    });
                }

            }

            // Must follow initAnimationTime, because the bar is created from descriptor.start and
            // descriptor.end.
            addEditbar2Timeline();
        // Applies initial visibility from the current cursor. The animation player does not exist
        // yet, so only the text poller can start here.
        onVisiable(timelineData.getProgress());


            // Only non-text-only overlays that have a TextureView get a player. Template times in
            // seconds are converted to milliseconds for the blocks, frames and default duration.
            // Playback is limited to the descriptor's start and end and driven by the external
            // clock, while getTime reports the timeline cursor.
            if (!isTextOnly()) {
                TextureView animationView = (TextureView) view.findViewById(R.id.qupai_overlay_content_animation);
                if (animationView != null) {
                    animation = new AnimPlayerView(animationView);
                    List<AnimationBlock> list = new ArrayList<AnimationBlock>();
                    List<FrameTime> fl = data.timeArry;
                    for (FrameTime frameTime : fl) {
                        list.add(new AnimationBlock((long)(frameTime.beginTime*1000),(long)(frameTime.endTime*1000), (long)(frameTime.minTime*1000), (long)(frameTime.maxTime*1000),frameTime.shrink));
                    }
                    for (Frame frame : data.frameArry) {
                        animation.addFrameList((long)(frame.time*1000),frame.pic);
                    }
                    Log.d("DURATION","init duration : " + (long)(data.du*1000));
                    animation.setAnimationBlocks(list);
                    animation.setMirror(descriptor.mirror);
                    animation.setDefaltDuration((long)(data.du*1000));
                    animation.setPlayTime(descriptor.start, descriptor.end);
                    animation.setAnimationPath(descriptor.uri);
                    animation.setPreview(false);
                    animation.setExternalClock(externalClock);
                    animation.setOnVideoPlayListener(new AnimationPlayer.VideoPlay() {
                        @Override
                        public long getTime() {
                            return timelineData.getProgress();
                        }

                    });
                }
            }
        // Starts playback, then subscribes to cursor moves. From here on, onVisiable decides
        // whether the overlay shows and plays.
        startAnimation();
        timelineData.addPropertyChangeListener("cursor_progress",progressChangeListener);
    }

    /**
     * Does nothing without a callback. Otherwise it marks text editing as not completed before
     * asking the callback to open text input.
     */
    private void showTextEditInput(){
        if(overlayEditAction!=null){
            setTextEditCompleted(false);
            overlayEditAction.onOverlayTextEditing(this);
        }
    }
    /**
     * Empty text leaves the layout's current text unchanged. Font type 3 sends the text through
     * s2t, type 2 through t2s, and any other type leaves it as it is.
     */
    private void setTextOnDIYOverlay(String text) throws IOException {
        if(!TextUtils.isEmpty(text)){
            int fontType=fontResolver==null?0:fontResolver.getFontType(descriptor.fontId);
            if(fontType==3){
                text= JChineseConvertor.getInstance(view.getContext()).s2t(text);
            }else if(fontType==2){
                text=JChineseConvertor.getInstance(view.getContext()).t2s(text);
            }
            this.text.setText(text);
        }
    }
    /**
     * These are the template colors given to the text layout at construction, or 0 when there is
     * no text layout.
     */
    public int getDefaultTextColor() {
        return text!=null?text.getDefaultColor():0;

    }
    public int getDefaultTextStrokeColor() {
        return text!=null?text.getDefaulStrokeColor():0;
    }

    public long getOverlayId() {
        return descriptor.id;
    }

    /**
     * Returns the uri with its last "/" segment removed. Only that last segment is removed; a uri
     * without "/" is returned as it is.
     */
    public String getOverlayUri(){
        String realPath = descriptor.uri;
        int last = realPath.lastIndexOf("/");
        if (last >= 0) {
            realPath = realPath.substring(0, last);
        }
        return realPath;
    }

    /**
     * Stores the id, then refreshTypeface may replace it with 10001 if no typeface resolves.
     */
    public void setFontId(long fontId) {
        descriptor.fontId = fontId;
        refreshTypeface();
    }

    public long getFontId(){
        return descriptor.fontId;
    }
    /**
     * Returns a new Matrix filled by the view, so callers get their own object.
     */
    private Matrix getTransform() {
        Matrix matrix = new Matrix();
        view.getTransform(matrix);
        return matrix;
    }

    private Matrix getFingerTransform(){
        Matrix matrix=new Matrix();
        view.getDragTransformFromFinger(matrix);
        return matrix;
    }

    public AbstractEditOverlay getEditOverlayView() {
        return view;
    }
    /**
     * Undoes setup: it stops both players, removes the edit bar and the cursor listener, and
     * clears the timeline's editing flag. The callback is notified only after that.
     */
    public void removeOverlay() {
        stopAnimation();
        if (animation != null) {
            animation.stop();
        }
        timelineData.removeEditbarFromTimeline(bar.getId());
        timelineData.removePropertyChangeListener("cursor_progress",progressChangeListener);
        timelineData.setIsOnEditing(false);

        if(overlayEditAction!=null){
            overlayEditAction.onOverlayRemoved(this);
        }
    }

    /**
     * Each of the three content changes notifies the callback after the view is updated.
     */
    public void moveContent(float x, float y) {
        view.translate(x, y);
        if(overlayEditAction!=null){
            overlayEditAction.onOverlayTransform(this);
        }
    }

    public void scaleContent(float scale, float scaleY) {
        view.scaleContent(scale, scaleY);
        if(overlayEditAction!=null){
            overlayEditAction.onOverlayTransform(this);
        }
    }

    public void rotateContent(float deg) {
        view.rotateContent(deg);
        if(overlayEditAction!=null){
            overlayEditAction.onOverlayTransform(this);
        }
    }

    /**
     * Shows and plays the overlay within 10 units either side of [start, end], and hides and
     * pauses it outside. Example: start 1000 and end 3000 are visible from 990 to 3010.
     */
    public void onVisiable(float visiable) {
        boolean b = visiable >= descriptor.start -10 && visiable <= descriptor.end + 10;
        if(b){
            setVisibility(true);
            startAnimation();
        }else{
            setVisibility(false);
            pauseAnimation();
        }
    }
    public Typeface getTypeface() {
        return text==null?null:text.getTypeface();
    }

    public DynamicImage getImageConfig() {
        return data;
    }

    public boolean contentContains(float x, float y) {
        return view.contentContains(x, y);
    }

    public void setEnabled(boolean enable) {
        view.setEnabled(enable);
    }
    public void setVisibility(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a text layout this returns "". Text-only overlays return the layout text or "".
     * Templated ones fall back to the template's pText when the layout text is empty.
     */
    public CharSequence getText() {
        return text == null ? "" : descriptor.isTextOnly?( TextUtils.isEmpty(text.getText())?"":text.getText()):TextUtils.isEmpty(text.getText())?data.pText:text.getText();
    }

    public int getTextColor() {
        return text == null ? 0 : text.getTextColor();
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public int getTextStrokeColor() {
        return text == null ? 0 : text.getTextStrokeColor();
    }

    private float getMaxTextSize() {
        return text != null ? text.getMaxTextSize() : 0;
    }

    /**
     * Clears the bar's editing flag, which is the same flag isEditCompleted and changeUIMode read.
     */
    @Override
    public void editTimeCompleted() {
        bar.setStartOrEndEditing(false);
    }

    /**
     * Leaving edit mode reapplies the bar's times, disables all four buttons, shows the text label
     * and deactivates the dotted frame.
     */
    private void editCompleted(){
        initAnimationTime(bar.getStartTime(), bar.getEndTime());
        view.setActivated(true);
        if(cancel!=null){
            cancel.setEnabled(false);
        }
        if(trans!=null){
            trans.setEnabled(false);
        }
        if(textEdit!=null){
            textEdit.setEnabled(false);
        }
        if (mirror != null) {
            mirror.setEnabled(false);
        }
        view.setShowTextLabel(true);
        view.setDottedFrameActivied(false);
    }

    /**
     * Entering edit mode makes this bar the timeline's current one, hides the label, enables the
     * buttons and raises the view to the front when it is attached.
     */
    private void editStart(){
        timelineData.setCurrentEditOverlayIndex(bar);
        long startTime = bar.getStartTime();
        view.setActivated(false);
        view.setShowTextLabel(false);

        if(cancel!=null){
            cancel.setEnabled(true);
        }
        if(trans!=null){
            trans.setEnabled(true);
        }
        if(textEdit!=null){
            textEdit.setEnabled(true);
        }
        if (mirror != null) {
            mirror.setEnabled(true);
        }
        view.setDottedFrameActivied(true);
        if(view.getParent()!=null){
            ViewUtil.bringToFront(view);
        }
    }

    @Override
    public void editTimeStart(){
        bar.setStartOrEndEditing(true);
    }

    public void setText(String text) {
        if(this.text!=null){
            this.text.setText(text);
        }
    }

    /**
     * Snapshots the live view state into the shared descriptor and returns that same object.
     * Because transform becomes non-null, a displayer rebuilt from it starts in completed mode in
     * addEditbar2Timeline.
     */
    public DIYOverlayDescriptor getImageDescriptor() {
        descriptor.transform = getTransform();
        descriptor.text=getText().toString();
        descriptor.textColor=getTextColor();
        descriptor.textStrokeColor=getTextStrokeColor();
        descriptor.textWidth=view.getContentWidth();
        descriptor.textHeight =view.getContentHeight();
        descriptor.maxTextSize=getMaxTextSize();
        descriptor.hasTextLabel=view.isCouldShowLabel();
        descriptor.dotteMatrix=view.getDotteMatrix();
        descriptor.transformFromFinger=getFingerTransform();
        descriptor.showDotteWhenArrivedMin=view.getShowDotteWhenArrivedMin();
        return descriptor;
    }

    /**
     * Re-enables the text edit button in every case. For text-only overlays the view must be a
     * TextOnlyEditOverlay, because it is cast without a check.
     */
    public void setTextEditCompleted(boolean b) {
        if(textEdit!=null){
            textEdit.setEnabled(true);
        }
        if (descriptor.isTextOnly) {
            ((TextOnlyEditOverlay) view).setEditCompleted(b);
            if(text!=null){
                text.setEditCompleted(b);
            }
        }
    }

    public void setTextColor(int color) {
        if (text != null) {
            text.setCurrentColor(color);
        }
    }

    public void setTextStrokeColor(int color) {
        if (text != null) {
            text.setTextStrokeColor(color);
        }

    }

    /**
     * Uses the same fallback to the default typeface and fontId 10001 as setup. Does nothing
     * without a text layout.
     */
    public void refreshTypeface() {
        if (text != null) {
            long fontId=descriptor.fontId;
            Typeface typeface = fontResolver == null ? null : fontResolver.getTypefaceByFont(fontId);
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
                fontId =10001;
            }
            descriptor.fontId =fontId;
            text.setTypeface(typeface);
        }
    }


    @Override
    public boolean isEditCompleted() {
        return !bar.isStartOrEndEditing();
    }

    @Override
    public boolean isTextOnly() {
        return descriptor.isTextOnly;
    }


    public void setStartAndEnd(long start,long end){
        bar.setStartAndEnd(start, end);
    }
    /**
     * Stores the new times and recomputes the text window in milliseconds. Text-only overlays, or
     * new lengths shorter than the template duration minus 100 ms, show text for the whole span.
     * Otherwise the template's lead-in and tail are kept and the middle stretches. Example: du
     * 3.0, tBegin 0.5 and tEnd 2.5 with t = 4000 give tbe = 500, so textBegin = 500 and textEnd =
     * 4000 - 500 - 500 + 500 = 3500.
     */
    private void initAnimationTime(long startTime,long endTime){
        descriptor.start = startTime;
        descriptor.end = endTime;
        long t = endTime - startTime;
        long oldDuration= (long) (data.du*1000);
        if(descriptor.isTextOnly){
            textBegin=0;
            textEnd=t;
        }else{
            if(t>=oldDuration-100){
                long tbb= (long) (data.tBegin*1000);
                long tbe= (long) (oldDuration-data.tEnd*1000);
                textBegin= (long) (data.tBegin*1000);
                textEnd=t-tbb-tbe+textBegin;
            }else{
                textBegin=0;
                textEnd=t;
            }
        }
    }


    /**
     * Expanding starts playback and shows the bar only while its times are being edited.
     * Collapsing pauses and hides the bar unless times are being edited.
     */
    public void changeUIMode(boolean b){
        if(b){
            startAnimation();
            // if expand editor,the bar will be shown
            if(bar.isStartOrEndEditing()){
                bar.setIsVisible(true);
            }

        }else{
            pauseAnimation();
            if(!bar.isStartOrEndEditing()){
                bar.setIsVisible(false);
            }
        }
    }

    @Override
    public OverlayUIController getOverlayUIController() {
        return this;
    }

    public void startAnimation() {
        if (animation != null) {
            animation.start();
        }
        //for text
        startTextAnimation();
    }

    /**
     * Stop and pause differ only in the player call. Both cancel the text poller.
     */
    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
        //for text
        stopTextAnimation();
    }

    public void pauseAnimation() {
        if (animation != null) {
            animation.pause();
        }
        //for text
        stopTextAnimation();
    }

    /**
     * The poller runs only for templated, non-editable text. Removing before posting keeps at most
     * one instance pending.
     */
    private void startTextAnimation(){
        if(text!=null&&!isTextOnly()){
            if(!isTextStop){
                view.removeCallbacks(textAnimation);
                view.post(textAnimation);
            }
        }
    }
    /**
     * Removing a callback that was never posted has no effect, so this needs no text check.
     */
    private void stopTextAnimation(){
        if(!isTextOnly()){
            view.removeCallbacks(textAnimation);
        }
    }
    private long getCurrentPosition() {
        return animation == null ? -1 : animation.getCurrentPosition();
    }

    /**
     * Sums the blocks' maximum times in seconds. Any block with maxTime 0 makes the total 0, and
     * an empty list also gives 0.
     */
    private float getMaxTime() {
        float n = 0f;
        for (FrameTime frameTime : data.timeArry) {
            if (frameTime.maxTime == 0) {
                return 0;
            }
            n += frameTime.maxTime;
        }
        return n;
    }

    /**
     * Sums the blocks' minimum times in seconds. An empty list gives 0.
     */
    private float getMinTime() {
        float n = 0f;
        for (FrameTime frameTime : data.timeArry) {
            n += frameTime.minTime;
        }
        return n;
    }


    /**
     * Creates this overlay's timeline bar with the view id as its key, the descriptor's times and
     * limits in milliseconds. The bar is kept in the bar field, which most edit methods
     * dereference. A null descriptor.transform marks a fresh overlay that opens in edit mode; a
     * saved one opens completed.
     */
    private void addEditbar2Timeline() {
        EditBarData editBarData = new EditBarData();
        editBarData.setId(view.getId());
        editBarData.setStartAndEnd(descriptor.start, descriptor.end);
        editBarData.setExpand(data.pExtend);
        editBarData.setMaxTime((long) (getMaxTime() * 1000));
        editBarData.setMinTime((long) (getMinTime() * 1000));
        timelineData.addEditbar2Timeline(editBarData);
        this.bar = editBarData;
        this.bar.addPropertyChangeListener("edit_duration_change",editTimeChangeListener);
        this.bar.addPropertyChangeListener("edit_reset",editResetChangeListener);


        // the initial edit state is applied before the edit_start listener is registered
        if(descriptor.transform==null){
            editStart();
            editBarData.setStartOrEndEditing(true);
        }else{
            editCompleted();
            editBarData.setStartOrEndEditing(false);
        }

        editBarData.addPropertyChangeListener("edit_start", editStartOrEndListener);

    }

    /**
     * Callbacks the displayer raises for transforms, removal, text-edit requests and time-edit
     * resets. Every call site skips them when the action is null.
     */
    interface OverlayAction{
        void onOverlayTransform(OverlayController controller);
        void onOverlayRemoved(OverlayController controller);
        void onOverlayTextEditing(OverlayController controller);
        void onOverlayTimeEditing(boolean isVisible);
    }

    /**
     * Chained setters collect the inputs. build runs the full setup in the constructor, so every
     * required field must be set first.
     */
    static class OverlayDisplayBuilder{
        private DIYOverlayDescriptor overlayDescriptor;
        private AbstractEditOverlay editOverlay;
        private DynamicImage data;
        private int width;
        private int height;
        private OverlayAction overlayEditAction;
        private FontResolver fontResolver;
        private Timeline timelineData;
        private Clock externalClock;

        OverlayDisplayBuilder setOverlayDescriptor(DIYOverlayDescriptor overlayDescriptor){
            this.overlayDescriptor=overlayDescriptor;
            return this;
        }

        OverlayDisplayBuilder setDynamicData(DynamicImage data){
            this.data=data;
            return this;
        }

        OverlayDisplayBuilder setEditOverlay(AbstractEditOverlay editOverlay){
            this.editOverlay=editOverlay;
            return this;
        }

        OverlayDisplayBuilder setOverlayDisplayWidthAndHeight(int width,int height){
            this.width=width;
            this.height=height;
            return this;
        }
        OverlayDisplayBuilder setOverlayEditAction(OverlayAction overlayEditAction){
            this.overlayEditAction=overlayEditAction;
            return this;
        }
        OverlayDisplayBuilder setTextSupport(FontResolver fontSupport){
            this.fontResolver=fontSupport;
            return this;
        }
        OverlayDisplayBuilder setTimelineData(Timeline timelineData){
            this.timelineData=timelineData;
            return this;
        }

        OverlayDisplayBuilder setExternalClock(Clock externalClock){
            this.externalClock=externalClock;
            return this;
        }

        public OverlayDisplayer build(){
            OverlayDisplayer displayer=new OverlayDisplayer(this);
            return displayer;
        }

    }

}
