/*
 * Draws one flat bar per wizard page across the padded width, filling the current page's bar with
 * the second paint. A finished tap is mapped back to a page index and passed to the
 * PageSelectListener. setPageCount and setCurrentPage only store the value and redraw, so the host
 * must call them whenever the pager changes. Bar height and gap scale with screen density.
 */
package com.mirorix.vipre.ui.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of tabs, one per wizard page, with the current page highlighted. Tapping a tab asks the
 * listener for that page.
 */
public class StepPagerStrip extends View {

	private final Paint tabPaint = new Paint();

	private final Paint currentTabPaint = new Paint();

	private final float tabHeight;

	private final float tabSpacing;

	private int pageCount;

	private int currentPage;

	private PageSelectListener listener;

	public StepPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		tabHeight = 4 * density;
		tabSpacing = 2 * density;
		tabPaint.setColor(0x33888888);
		currentTabPaint.setColor(0xFF3399CC);
	}

	public void setOnPageSelectedListener(PageSelectListener listener) {
		this.listener = listener;
	}

	public void setPageCount(int count) {
		pageCount = count;
		invalidate();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	private float getTabWidth() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Shares out the width left after the gaps; for example, 300 px inside the padding, 4
		// pages and a 2 px gap give (300 - 6) / 4 = 73.5 px per tab. Callers check first that
		// pageCount is above zero.
		return (width - tabSpacing * (pageCount - 1)) / pageCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The bar plus vertical padding, rounded up so a fractional density still fits the whole
		// bar; the width takes what the parent offers.
		int height = (int) Math.ceil(tabHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageCount == 0) {
			return;
		}
		float tabWidth = getTabWidth();
		float top = getPaddingTop();
		float left = getPaddingLeft();
		for (int i = 0; i < pageCount; i++) {
			canvas.drawRect(left, top, left + tabWidth, top + tabHeight,
					i == currentPage ? currentTabPaint : tabPaint);
			left += tabWidth + tabSpacing;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && pageCount > 0) {
			// One tab plus its gap is a step, so a tap in a gap counts for the tab on its left; x
			// 150 with steps of 75.5 gives index 1. Taps past either end are clamped to the first
			// or last page.
			int index = (int) ((event.getX() - getPaddingLeft()) / (getTabWidth() + tabSpacing));
			listener.onPageRequested(Math.max(0, Math.min(pageCount - 1, index)));
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture coming until
		// ACTION_UP.
		return true;
	}
}
