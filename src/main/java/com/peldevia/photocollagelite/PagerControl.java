package com.peldevia.photocollagelite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager's page indicator: a bar of its width / pages, drawn in barColor at the current page
 * and in highlightColor while the pager moves, fading out fadeDelay ms after the pager settles,
 * over fadeDuration ms.
 */
public class PagerControl extends View {

	private final int barColor;
	private final int highlightColor;
	private final int fadeDelay;
	private final int fadeDuration;
	private final float roundRectRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int numPages = 1;
	private int currentPage;
	private int position;
	private boolean moving;

	public PagerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_peldevia_photocollage_PagerControl);
		barColor = a.getColor(R.styleable.com_peldevia_photocollage_PagerControl_barColor, 0xff808080);
		highlightColor = a.getColor(R.styleable.com_peldevia_photocollage_PagerControl_highlightColor, 0xffffffff);
		fadeDelay = a.getInteger(R.styleable.com_peldevia_photocollage_PagerControl_fadeDelay, 2000);
		fadeDuration = a.getInteger(R.styleable.com_peldevia_photocollage_PagerControl_fadeDuration, 500);
		roundRectRadius = a.getDimension(R.styleable.com_peldevia_photocollage_PagerControl_roundRectRadius, 0);
		a.recycle();
	}

	public void setNumPages(int numPages) {
		this.numPages = Math.max(1, numPages);
		invalidate();
	}

	/** Moves the bar to px from the left, highlighted, and shows it. */
	public void setPosition(int px) {
		position = px;
		moving = true;
		animate().cancel();
		setAlpha(1);
		invalidate();
	}

	/** Puts the bar on page, then fades it. */
	public void setCurrentPage(int page) {
		currentPage = page;
		moving = false;
		animate().cancel();
		setAlpha(1);
		animate().alpha(0).setStartDelay(fadeDelay).setDuration(fadeDuration);
		invalidate();
	}

	private int getBarWidth() {
		return getWidth() / numPages;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = moving ? position : currentPage * getBarWidth();
		paint.setColor(moving ? highlightColor : barColor);
		canvas.drawRoundRect(new RectF(left, 0, left + getBarWidth(), getHeight()), roundRectRadius, roundRectRadius, paint);
	}
}
