/*
 * Measures the current text with a copy of the view's paint and steps the size down one pixel at a
 * time from the size set at construction, stopping at 8 pixels. Only a change of width triggers
 * the fit.
 */
package com.rensatra.akdsl.Component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose resizeText() shrinks the text size until the text fits the view's width.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;
	private float mMaxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
	}

	public void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0 || getText() == null) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		// For example, starting at 20px with text 300px wide in 200px, the size drops to about
		// 13px. Text that never fits stops at 8 and may still overflow.
		while (size > MIN_TEXT_SIZE && paint.measureText(getText().toString()) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			resizeText();
		}
	}
}
