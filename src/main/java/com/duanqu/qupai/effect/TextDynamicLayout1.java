/*
 * Fits editable text in an AutoScaleEditText, which also receives the stroke settings. For
 * multi-line text a binary search judges a wrapped layout by containment and a single-line layout
 * by its width. Single-line text longer than seven characters shrinks in 2 px steps from twice the
 * current size until its width is within 50 px of the target. limitLength records the length at
 * which shrinking first became needed, so later calls with text at least that long skip the early
 * width check.
 */
package com.duanqu.qupai.effect;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.duanqu.qupai.utils.CompatUtil;
import com.duanqu.qupai.widget.AutoScaleEditText;

class TextDynamicLayout1 extends TextLayout {
	/**
	 * Length at which single-line shrinking began; reset to 0 once the text becomes shorter than
	 * it.
	 */
	private int limitLength;
	private AutoScaleEditText mTextview;
	TextDynamicLayout1(TextView textView ,Typeface tf, int paddingTop,
			int paddingLeft, int paddingRight, int colorStroke, float percent,
			float maxTextSize, float mSpacingMult, boolean scaleDrawable) {
		super(textView, tf, paddingTop, paddingLeft, paddingRight, colorStroke,
				percent, maxTextSize, mSpacingMult, scaleDrawable);
		// The view must be an AutoScaleEditText, or this cast throws ClassCastException.
		this.mTextview=(AutoScaleEditText)textView;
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
	protected void refitTextForTextOnly(CharSequence text, int targetWidth) {
		 if (text == null||text.length()==0)
	            return;
		 paint.set(this.textview.getPaint());
		 String content=text.toString();
		 if(content.contains("\n")){
			 	float lowerTextSize = 0;
	        	float highTextSize = this.textview.getTextSize();
	            highTextSize = Math.max( highTextSize,
	                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.textview.getResources().getDisplayMetrics()));
	            float textSize = 0;
	            final RectF availableSpaceRect = new RectF();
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
	                        targetWidth, Layout.Alignment.ALIGN_CENTER, spacingmult,spacingadd, true);
	                // A wrapped layout is tested for containment; a single line narrower than the
	                // target minus 50 px raises the low end, and a wider one ends the search at
	                // that size.
	                if (staticLayout.getLineCount()>1) {
	                	  availableSpaceRect.bottom = staticLayout.getHeight();
		                  availableSpaceRect.right = getMaxWidth(staticLayout);
		                  availableSpaceRect.offsetTo(0, 0);
	                	if (!isContains(availableSpaceRect)) {// 这里textLayout的大小已经大于文本编辑区了
		                    highTextSize = textSize;
		                    continue;
		                }else {
							lowerTextSize = textSize;
						}
					}else {
						if(staticLayout.getLineWidth(0)<targetWidth -50){
							lowerTextSize = textSize;
						}else {
							break;
						}
					}
	               
	            }
	            // Transfer the resulting text size to the original TextView
	            if(textSize>0)
	            this.textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize-1));
			 return;
		 }
		 int length=text.length();
		 // Single-line text of seven characters or fewer is never resized here.
		 if(length>7){
			 if ( limitLength > length) {
				 limitLength=0;
		        }
	        if (limitLength == 0) {
	        	// Returns early when the text fits with 50 px spare, but only while limitLength is
	        	// 0; after that, text at least that long goes straight to shrinking.
	        	if (StaticLayout.getDesiredWidth(text, paint) < targetWidth -50) {//第一次现行判断，计算实际长度是否够用
	        		return;
	        	}
	        	if(limitLength==0){
            		limitLength=length;
            	}
			}
		// For example, from 30 px it starts at 60 and drops by 2 px until the desired width is at
		// most the target minus 50, such as 350 for a 400 target.
		float textSize = paint.getTextSize() * 2;
		float desiredWidth;
		do {
			paint.setTextSize(textSize);
			desiredWidth = StaticLayout.getDesiredWidth(text, paint);
			Log.d("TEXTW","text width : " + desiredWidth + " size : " +textSize );
			if (desiredWidth>targetWidth - 50) {// 实际不够用，再次缩小范围
				textSize = textSize - 2;
			}
		} while (desiredWidth>targetWidth - 50) ;
		this.textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		 }
	}
}
