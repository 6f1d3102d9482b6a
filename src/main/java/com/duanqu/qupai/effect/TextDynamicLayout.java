/*
 * Fits a TextView's text to an available area by binary search over text size, measuring each
 * trial size with a StaticLayout, and keeps the stroke of an AutoScaleTextView in step. refitText
 * either renders the text once into a bitmap background through TextBoxDrawable, when max-size
 * mode is on and the text fits at that size, or clears the background and searches for the largest
 * size that fits. refitTextForTextOnly handles plain text: a single line grows until its width
 * reaches 50 px short of the target, and multi-line text shrinks until its layout is contained.
 * Each search writes into the inherited paint and staticLayout fields, so every call overwrites
 * them.
 */
package com.duanqu.qupai.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.duanqu.qupai.stage.android.TextBoxDrawable;
import com.duanqu.qupai.utils.CompatUtil;
import com.duanqu.qupai.utils.MathUtil;
import com.duanqu.qupai.widget.AutoScaleTextView;

class TextDynamicLayout extends TextLayout {
	/**
	 * Reused by every rasterize call; setBitmap retargets it, so calls must not overlap.
	 */
	private final Canvas _Canvas = new Canvas();
	private AutoScaleTextView mTextview;
	TextDynamicLayout(TextView textView ,Typeface tf, int paddingTop,
			int paddingLeft, int paddingRight, int colorStroke, float percent,
			float maxTextSize, float mSpacingMult, boolean scaleDrawable) {
		super(textView, tf, paddingTop, paddingLeft, paddingRight, colorStroke,
				percent, maxTextSize, mSpacingMult, scaleDrawable);
		// The view must be an AutoScaleTextView, or this cast throws ClassCastException.
		this.mTextview=(AutoScaleTextView)textView;
		this.mTextview.setStroke(percent, colorStroke);
		mTextview.setOnMeasureListener(listener);
	}
	@Override
	public void setTextStrokeColor(int textStrokeColor) {
		this.currentStrokeColor = textStrokeColor;
		this.mTextview.setStroke(textStrokeColor);
	}
	
	@Override
	public float getTextStrokeWidth() {
		return this.mTextview.getTextStrokeWidth();
	}
	
	@Override
	public void refitTextForTextOnly(CharSequence text, int targetWidth) {
		if (text == null||text.length()==0)
            return;
        // Trial sizes go to a copy of the view's paint, so the view changes only at the final
        // setTextSize.
        paint.set(this.textview.getPaint());
        if(!text.toString().contains("\n")) {
        	refitTextForSingleline(text, targetWidth);
        }else {
        	float lowerTextSize = 0;
        	float highTextSize = this.textview.getTextSize();
            // The upper bound is the larger of the current size and 10 sp; for example, a 20 px
            // size with 10 sp at 30 px searches 0 to 30.
            highTextSize = Math.max( highTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.textview.getResources().getDisplayMetrics()));
            float textSize = 0;
            final RectF availableSpaceRect = new RectF();
            // Stops when the range is under 0.5 px; a layout that is not contained lowers the high
            // end, otherwise the low end rises, so 0..30 tries 15, then 22.5 or 7.5, and so on.
            while ((highTextSize - lowerTextSize) > 0.5f) {
                textSize = (highTextSize + lowerTextSize) / 2;
                paint.setTextSize(textSize);
                float spacingmult=1f;
                float spacingadd=0f;
                float[] spacings=new float[2];
                // Spacing is read from the view on every iteration and applied to the trial
                // layout.
                CompatUtil.generateSpacingmultAndSpacingadd(spacings,this.textview);
                spacingmult=spacings[0];
                spacingadd=spacings[1];
                staticLayout = generateStaticLayout(text, paint,
                        targetWidth, Layout.Alignment.ALIGN_CENTER, spacingmult, spacingadd, true);
                availableSpaceRect.bottom = staticLayout.getHeight();
                availableSpaceRect.right = getMaxWidth(staticLayout);
                availableSpaceRect.offsetTo(0, 0);
                if (!isContains(availableSpaceRect)) {// 这里textLayout的大小已经大于文本编辑区了
                    highTextSize = textSize;
                    continue;
                }else {
					lowerTextSize = textSize;
				}
            }

            // Transfer the resulting text size to the original TextView
            this.textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
	}
	private void refitTextForSingleline(CharSequence text, int targetWidth) {
		int noofLines =text.length();
		// noofLines only serves as a flag: if the natural width is already more than 50 px under
		// the target (for example 300 against 400), the size is left alone.
		if (StaticLayout.getDesiredWidth(text, paint) < targetWidth -50) {// 先粗略粗略计算一下最大的可以放的下的大小，来缩小循环区间
			noofLines=0;
		}
        if (noofLines==0)
            return;

        float lowerTextSize = 0;
        // The range is 0 to twice the current size, so the first midpoint is the current size
        // itself.
        float highTextSize = paint.getTextSize() * 2;
        float textSize = paint.getTextSize();
        while ((highTextSize - lowerTextSize) > 0.5f) {
            textSize = (highTextSize + lowerTextSize) / 2;

            paint.setTextSize(textSize);

            float spacingmult=1f;
            float spacingadd=0f;
            float[] spacings=new float[2];
            CompatUtil.generateSpacingmultAndSpacingadd(spacings,this.textview);
            spacingmult=spacings[0];
            spacingadd=spacings[1];
            staticLayout = generateStaticLayout(text, paint,
                    targetWidth , Layout.Alignment.ALIGN_CENTER, spacingmult, spacingadd, true);
            // Wrapping onto a second line means the size is too large.
            if (staticLayout.getLineCount()>1) {// 这里textLayout的大小已经大于文本编辑区了
                highTextSize = textSize;
                continue;
            }

            float width = staticLayout.getLineWidth(0);
            // A line at least target minus 50 px wide is accepted at once; narrower lines raise
            // the low end so the text grows.
            if(width >= targetWidth -50) {
            	break;
            }else {
				lowerTextSize = textSize;
			}
        }
        // Transfer the resulting text size to the original TextView
        this.textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    
	}
	@Override
	protected void refitText(CharSequence text) {
		// Empty text or a zero-size area clears staticLayout and leaves the view untouched.
		if (TextUtils.isEmpty(text) ||this.availableSpaceRect.isEmpty()) {
            staticLayout = null;
            return;
		}
		int targetWidth = (int) this.availableSpaceRect.right;
		float maxTextSize;
		// On API 19 and 20 the fixed MAX_TEXTSIZE is used and max-size mode is forced on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// 对4.4对处理
			maxTextSize = MAX_TEXTSIZE;
			setUseMaxSize(true);
		} else {
			maxTextSize = getMaxTextSize();
		}
		final RectF availableSpaceRectF = new RectF();
		if (isUseMaxSize()
				&& testSize(availableSpaceRectF, maxTextSize, text, targetWidth)) {
			// The drawable is built only when the view has no background, so a background that
			// already exists is kept across calls.
			if (this.textview.getBackground() == null) {
				TextBoxDrawable drawable=new TextBoxDrawable();
				drawable.setText(text);
				drawable.setSize((int) availableSpaceRect.right, (int) availableSpaceRect.bottom);
				drawable.setTypeface(this.textview.getTypeface());
				drawable.setFillColor(this.getTextColor());
				drawable.setStrokeColor(this.getTextStrokeColor());
				drawable.setStrokeJoin(Paint.Join.ROUND);
				drawable.setFakeBoldText(false);
				((AutoScaleTextView) this.textview)
				.setScaleByDrawable(true);
				this.textview.setBackgroundDrawable(new BitmapDrawable(

				getImageAligned(drawable, (int) this.availableSpaceRect.right,
						(int) this.availableSpaceRect.bottom)));
			}

		} else {

			((AutoScaleTextView) this.textview)
					.setScaleByDrawable(false);
			// Search path: drop any bitmap background and stop scaling by drawable.
			this.textview.setBackgroundDrawable(null);

			// start with maximum size
			maxTextSize = getMaxTextSize();

			// Capture the paint
			paint.set(this.textview.getPaint());
			float lowerTextSize = 0;
			float highTextSize = maxTextSize;
			float textSize = 0;

			// Binary search algorithm
			while ((highTextSize - lowerTextSize) > 0.5f) {
				textSize = (lowerTextSize + highTextSize) / 2;
				// A size that fails testSize lowers the high end; a size that passes raises the
				// low end.
				if (!testSize(availableSpaceRectF, textSize, text, targetWidth)) {
					highTextSize = textSize;
				} else {
					lowerTextSize = textSize;
				}
			}
			// The last midpoint can be one that failed, so step down 1 px until it passes; the
			// view then gets one pixel less, for example 24.3 failing, 23.3 passing, 22.3 set.
			while (!testSize(availableSpaceRectF, textSize, text, targetWidth)) {
				textSize = textSize - 1;
			}
			this.textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize - 1);
		}

	}

	private Bitmap getImageAligned(Drawable drawable, int targetWidth,
			int targetHeight) {
		// Height is scaled by the same ratio as the width; if align2 returns 304 for 300, a height
		// of 150 becomes round(304/300*150)=152.
		int alignedWidth = MathUtil.align2(targetWidth, 16);
		return rasterize(drawable, alignedWidth,
				Math.round(((float) alignedWidth / targetWidth) * targetHeight));
	}

	public Bitmap rasterize(Drawable d, int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		_Canvas.setBitmap(bmp);
		d.setBounds(0, 0, width, height);
		// Save and restore around the draw so canvas state changed by the drawable does not carry
		// into the next call.
		int count = _Canvas.save();
		d.draw(_Canvas);
		_Canvas.restoreToCount(count);
		return bmp;
	}
	/**
	 * Starts from 1 dp and, above 27 sp, grows by one fifteenth per extra sp, so 42 sp gives 2 dp;
	 * on API 19 and below, sizes over 256 px divide that by 5.
	 */
	private float getStrokeWidth(float currentTextSize) {
		int sp = px2sp(this.textview.getContext(), currentTextSize);
		float strokeWidth = 1.f;
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, this.textview.getResources().getDisplayMetrics());
		if (sp > 27) {
			sp -= 27;
			float ratio = sp / 15.0f;
			strokeWidth *= (1 + ratio);
			
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT&&currentTextSize>256.f){
				strokeWidth /= 5.0f;
			}
		}
	
		return strokeWidth;
	}
	public int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest sp: 61 px at scaledDensity 2 gives
		// 31.
		return  (int) (pxValue / fontScale + 0.5f);
	}
}
