/*
 * Tests PhotoSortrView and HorizontalPager directly by feeding them touch events. The touch helper
 * builds a single-finger or multi-finger event from x and y pairs, and place reads the first entry
 * of the sorter's placement JSON. The sorter test traces a drag with one finger, then a scale and
 * turn with two fingers; the pager test traces a swipe past half a page, its animated settle, and
 * a page number that is too large.
 */
package com.peldevia.photocollagelite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * The coordinates are x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on; an
	 * odd last value is ignored.
	 */
	private static MotionEvent touch(long downTime, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static JSONObject place(PhotoSortrView sorter) throws Exception {
		return new JSONArray(sorter.getPlacesJson()).getJSONObject(0);
	}

	@Test
	public void oneFingerDragsAPhotoAndTwoScaleAndTurnIt() throws Exception {
		PhotoSortrView sorter = new PhotoSortrView(Robolectric.setupActivity(Activity.class));
		// A 100 x 100 photo centred at (100, 100) with scale 1 covers 50 to 150 on both axes.
		sorter.addImage(PhotoCollageActivityTest.photo(100, 100, 0xff00ff00), new JSONObject("{\"x\":100,\"y\":100,\"scale\":1,\"angle\":0}"));
		long down = SystemClock.uptimeMillis();

		// a touch off the photo moves nothing
		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 300, 300));
		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 320, 300));
		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_UP, 320, 300));
		assertEquals(100, place(sorter).getDouble("x"), 0.01);

		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 90, 90));
		// A move from (90, 90) to (120, 80) shifts the centre by +30 and -10, to (130, 90).
		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 120, 80));
		assertEquals(130, place(sorter).getDouble("x"), 0.01);
		assertEquals(90, place(sorter).getDouble("y"), 0.01);

		// the second finger joins: spreading it twice as far and a quarter turn round
		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 80, 140, 80));
		sorter.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 120, 80, 120, 120));
		assertEquals(2, place(sorter).getDouble("scale"), 0.01);
		assertEquals(90, place(sorter).getDouble("angle"), 0.01);
		// The midpoint goes from (130, 80) to (120, 100), a shift of -10 and +20, so the centre
		// moves from (130, 90) to (120, 110).
		assertEquals(120, place(sorter).getDouble("x"), 0.01);
		assertEquals(110, place(sorter).getDouble("y"), 0.01);
	}

	@Test
	public void pagerSnapsToTheNextPageAfterHalfASwipe() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		HorizontalPager pager = new HorizontalPager(activity, null);
		for (int i = 0; i < 3; i++)
			pager.addView(new FrameLayout(activity));
		final List<Integer> finished = new ArrayList<Integer>();
		final List<Integer> scrolled = new ArrayList<Integer>();
		pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
			public void onScroll(int scrollX) {
				scrolled.add(scrollX);
			}

			public void onViewScrollFinished(int currentPage) {
				finished.add(currentPage);
			}
		});
		// An exact 200 x 100 measure makes each page 200 wide, so page 2 starts at 400.
		pager.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 200, 100);
		assertEquals(200, pager.getPageWidth());
		assertEquals(400, pager.getChildAt(2).getLeft());

		long down = SystemClock.uptimeMillis();
		pager.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 180, 50));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A drag from 180 to 60 scrolls 120 px, more than half of the 200 px page.
		pager.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 60, 50));
		assertEquals(120, pager.getScrollX());
		pager.onTouchEvent(touch(down, MotionEvent.ACTION_UP, 60, 50));
		// Past half a page, the release picks page 1 before the scroll animation has finished.
		assertEquals(1, pager.getCurrentPage());
		// Each round moves the clock 16 ms and steps the scroller, stopping once the listener
		// reports the end or after 100 rounds.
		for (int i = 0; i < 100 && finished.isEmpty(); i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			pager.computeScroll();
		}
		assertEquals(200, pager.getScrollX());
		assertEquals(1, (int) finished.get(0));
		// The first scroll report is the 120 from the drag, before any animation step.
		assertEquals(120, (int) scrolled.get(0));

		// a page past the last one is not there
		pager.setCurrentPage(5);
		// Page 5 is clamped to the last page, 2, which sits at 2 x 200 = 400.
		assertEquals(2, pager.getCurrentPage());
		assertEquals(400, pager.getScrollX());
	}
}
