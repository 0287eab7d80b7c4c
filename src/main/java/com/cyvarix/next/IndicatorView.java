/*
 * Draws a row of equal dots, one per page, with one dot in a darker colour, and sizes itself from
 * a count and a display size that callers pass in. The dot radius comes from the constructor or
 * from setDisplaySizeAndResize. That radius fixes both the spacing, three radii per dot, and the
 * height, four radii. onMeasure reports these sizes and onDraw uses them to centre the row.
 */
package com.cyvarix.next;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Page indicator: one dot per pager page in a centred row, the current page's dot drawn dark.
 * init sets the number of dots, setDisplaySizeAndResize sizes the row from the display, and
 * setHighlighted moves the dark dot.
 */
public class IndicatorView extends View {
	private static final int COLOR_DOT = Color.rgb(0xBB, 0xBB, 0xBB);
	private static final int COLOR_DOT_HIGHLIGHTED = Color.rgb(0x33, 0x33, 0x33);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mCount = 0;
	private int mHighlighted = 0;
	/**
	 * Pixels per dp, used for the 3 dp lower limit on the radius; init reads it again but leaves
	 * the radius as it was.
	 */
	private float mDensity = 1;

	private int mViewWidth = 0;
	private float mDotRadius = 3;

	public IndicatorView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		mDotRadius = 3 * mDensity;
	}

	/**
	 * Sets the number of dots and highlights the first.
	 */
	public void init(Context context, int count) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mCount = Math.max(0, count);
		mHighlighted = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * The row takes the display's width; the dots grow with the display's smaller side, but stay
	 * at least 3 dp in radius. For example, 480 x 800 px at density 1.5 gives dots of 4.8 px radius.
	 */
	public void setDisplaySizeAndResize(int displayWidth, int displayHeight) {
		mViewWidth = displayWidth;
		mDotRadius = Math.max(3 * mDensity, Math.min(displayWidth, displayHeight) / 100f);
		requestLayout();
		invalidate();
	}

	/**
	 * Highlights the dot of the given page. A page outside the dots leaves none highlighted.
	 */
	public void setHighlighted(int page) {
		if (mHighlighted != page) {
			mHighlighted = page;
			invalidate();
		}
	}

	private float getDotSpacing() {
		return mDotRadius * 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 5 dots of 4.8 px radius the row needs ceil(5 x 14.4) = 72 px plus padding. The width
		// is the larger of this and the display width, so the row is never narrower than its dots.
		int dotsWidth = (int) Math.ceil(mCount * getDotSpacing()) + getPaddingLeft() + getPaddingRight();
		int width = Math.max(mViewWidth, dotsWidth);
		// The view is two diameters tall: a radius of 4.8 px gives ceil(19.2) = 20 px plus
		// padding.
		int height = (int) Math.ceil(mDotRadius * 4) + getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mCount == 0)
			return;

		float spacing = getDotSpacing();
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// centre the row of dots; each dot sits in the middle of its own spacing cell
		float left = getPaddingLeft() + (contentWidth - mCount * spacing) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mHighlighted ? COLOR_DOT_HIGHLIGHTED : COLOR_DOT);
			canvas.drawCircle(left + spacing * i + spacing / 2, cy, mDotRadius, mPaint);
		}
	}
}
