/*
 * Pages its children horizontally by scrolling its own content: onMeasure gives each child one
 * page's width, onLayout puts child i at i page widths, and the scroll offset picks what shows. A
 * drag past the touch slop is taken from the children and followed in onTouchEvent; release calls
 * snapToPage, whose Scroller computeScroll plays out frame by frame. Listeners hear onScroll for
 * each drag step and frame, and onViewScrollFinished when a snap ends or a page is set.
 */
package com.peldevia.photocollagelite;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Lays its children side by side, one page wide each (the pageWidth attribute, else its own
 * width), and is swiped one page at a time, snapping to the nearest page or the one flung to.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScrollListener {
		/** While the pager moves, with its horizontal scroll in pixels. */
		void onScroll(int scrollX);

		/** When the pager has settled on a page. */
		void onViewScrollFinished(int currentPage);
	}

	/**
	 * Fling speed, in pixels per second, above which a release moves one page in the fling's
	 * direction instead of to the nearest page.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final ArrayList<OnScrollListener> listeners = new ArrayList<OnScrollListener>();
	private final Scroller scroller;
	private final int touchSlop;
	private final int pageWidthAttr;
	/**
	 * Created on the first touch event and recycled on release or cancel, so each gesture measures
	 * its own velocity.
	 */
	private VelocityTracker velocityTracker;
	private int currentPage;
	private float lastMotionX;
	private boolean dragging;
	/**
	 * Set when a snap starts, so computeScroll reports onViewScrollFinished once, after the
	 * Scroller ends.
	 */
	private boolean settling;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_peldevia_photocollage_HorizontalPager);
		pageWidthAttr = a.getDimensionPixelSize(R.styleable.com_peldevia_photocollage_HorizontalPager_pageWidth, 0);
		a.recycle();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		listeners.add(listener);
	}

	public int getPageWidth() {
		return pageWidthAttr > 0 ? pageWidthAttr : getWidth();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Shows page at once, without scrolling to it. */
	public void setCurrentPage(int page) {
		scroller.forceFinished(true);
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollTo(currentPage * getPageWidth(), 0);
		for (OnScrollListener listener : listeners)
			listener.onViewScrollFinished(currentPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int pageWidth = pageWidthAttr > 0 ? pageWidthAttr : width;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = getPageWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * pageWidth, 0, i * pageWidth + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Only when no animation runs, so a layout pass in the middle of a snap doesn't jump to
		// the target page early.
		if (scroller.isFinished())
			scrollTo(currentPage * pageWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = event.getX();
			// A touch that lands while the pager still animates is taken at once, catching the
			// moving pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - lastMotionX) > touchSlop)
				dragging = true;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScroll = Math.max(0, (getChildCount() - 1) * getPageWidth());
			// Moving the finger left raises scrollX; the result stays between 0 and the last
			// page's offset.
			int scrollX = (int) Math.max(0, Math.min(maxScroll, getScrollX() + lastMotionX - event.getX()));
			lastMotionX = event.getX();
			scrollTo(scrollX, 0);
			for (OnScrollListener listener : listeners)
				listener.onScroll(scrollX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int pageWidth = Math.max(1, getPageWidth());
			// Rounds to the nearest page; for example, width 480 and scrollX 700 give (700 + 240)
			// / 480 = 1. The width is at least 1, to avoid dividing by zero.
			int page = (getScrollX() + pageWidth / 2) / pageWidth;
			// A fast fling overrides rounding only toward the side the pages were dragged: on page
			// 2 with width 480, scrollX 900 and velocity 800 go to page 1, though rounding gives
			// 2.
			if (velocity > SNAP_VELOCITY && getScrollX() < currentPage * pageWidth)
				page = currentPage - 1;
			else if (velocity < -SNAP_VELOCITY && getScrollX() > currentPage * pageWidth)
				page = currentPage + 1;
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = currentPage * getPageWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, capped at 600; for example, 60
		// pixels take 120 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2));
		settling = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			for (OnScrollListener listener : listeners)
				listener.onScroll(scroller.getCurrX());
			postInvalidate();
		} else if (settling) {
			settling = false;
			for (OnScrollListener listener : listeners)
				listener.onViewScrollFinished(currentPage);
		}
	}
}
