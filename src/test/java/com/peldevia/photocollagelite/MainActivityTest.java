/*
 * Tests the home screen, whose pager shows a first page, one page for each stored collage and a
 * last page. Before each test, storeCollage writes two collages as folders of PNGs on mounted
 * storage, each with a database row, and keeps their row ids in first and second. The tests check
 * the pages, the extras that taps send to PhotoCollageActivity, opening on a given row, delete
 * through the confirm dialog, lifecycle restarts, the quit dialog, removed storage and the ad
 * banner.
 */
package com.peldevia.photocollagelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Row ids of the red 40 x 30 collage and the blue 50 x 20 collage, in the order they were
	 * stored.
	 */
	private int first, second;

	@Before
	public void storeTwoCollages() throws Exception {
		// Storage is mounted before storeCollage runs, because it writes under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		first = storeCollage("first", Color.RED, 40, 30);
		second = storeCollage("second", Color.BLUE, 50, 20);
	}

	/** Stores a collage of one photo as the collage screen does; answers its row id. */
	static int storeCollage(String name, int color, int width, int height) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Photo Collage/" + name);
		folder.mkdirs();
		Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		preview.eraseColor(color);
		// The same picture is saved as both the preview and the single photo, so the page and the
		// reopened collage can be told apart by width.
		for (String file : new String[] {"viewBitmap.png", "img0.png"}) {
			FileOutputStream out = new FileOutputStream(new File(folder, file));
			preview.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		helper.openDataBase();
		// One placement per photo: centre x and y, scale and angle.
		byte[] places = "[{\"x\":60,\"y\":70,\"scale\":2,\"angle\":30}]".getBytes(StandardCharsets.UTF_8);
		// The background is stored as separate red, green and blue values, together with the
		// folder path.
		helper.insertNewRow(Color.red(color), Color.green(color), Color.blue(color), places, folder.getPath());
		int rowId = helper.getLastRowId();
		helper.close();
		return rowId;
	}

	/**
	 * Runs posted main-looper work after setup, so the pager is filled before a test reads it.
	 */
	static MainActivity start(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static HorizontalPager pager(MainActivity activity) {
		return (HorizontalPager) activity.findViewById(R.id.pager);
	}

	/**
	 * Takes the next started activity, checks that it is PhotoCollageActivity, and checks that the
	 * home screen finishes as it is opened.
	 */
	private static Intent collageOpenedBy(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoCollageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		return intent;
	}

	@Test
	public void listsStoredCollagesBetweenFirstAndLastPages() {
		HorizontalPager pager = pager(start(null));
		// 4 pages: the first page, the two stored collages on pages 1 and 2 in insert order, and
		// the last page.
		assertEquals(4, pager.getChildCount());
		int[] widths = {40, 50};
		for (int page = 1; page <= 2; page++) {
			ImageView preview = (ImageView) pager.getChildAt(page).findViewById(R.id.iv_view_for_pager);
			assertEquals(widths[page - 1], ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
			assertEquals(View.VISIBLE, pager.getChildAt(page).findViewById(R.id.btn_delete_view).getVisibility());
		}
		assertEquals(R.drawable.first_page, shadowOf(((ImageView) pager.getChildAt(0).findViewById(R.id.iv_view_for_pager)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.last_page, shadowOf(((ImageView) pager.getChildAt(3).findViewById(R.id.iv_view_for_pager)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_delete_view).getVisibility());
		assertEquals(View.GONE, pager.getChildAt(3).findViewById(R.id.btn_delete_view).getVisibility());
	}

	@Test
	public void tapsOpenNewAndStoredCollages() {
		MainActivity activity = start(null);
		pager(activity).getChildAt(0).performClick();
		// The first page sends chk_new_collage 1; the last page and the add button send 2, and a
		// stored page sends 3 with its rowId.
		assertEquals(1, collageOpenedBy(activity).getIntExtra("chk_new_collage", 0));

		activity = start(null);
		pager(activity).getChildAt(3).performClick();
		assertEquals(2, collageOpenedBy(activity).getIntExtra("chk_new_collage", 0));

		activity = start(null);
		View add = activity.findViewById(R.id.iv_btn_add_tap);
		long now = SystemClock.uptimeMillis();
		// The add button is driven by a down and an up 50 ms apart at (5, 5), not by performClick.
		add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		add.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(2, collageOpenedBy(activity).getIntExtra("chk_new_collage", 0));

		// the stored page that is showing opens its own collage
		activity = start(null);
		pager(activity).setCurrentPage(2);
		pager(activity).getChildAt(2).performClick();
		Intent open = collageOpenedBy(activity);
		assertEquals(3, open.getIntExtra("chk_new_collage", 0));
		assertEquals(second, open.getIntExtra("rowId", 0));

		// The opened collage gets its background from the stored red, green and blue, and its one
		// photo from img0.png, which is 50 wide.
		PhotoCollageActivity collage = Robolectric.buildActivity(PhotoCollageActivity.class, open).setup().get();
		assertEquals(Color.BLUE, GlobalPhotoCollage.photoSorterView.getBackgroundColor());
		assertEquals(1, GlobalPhotoCollage.photoSorterView.mImages.size());
		assertEquals(50, GlobalPhotoCollage.photoSorterView.mImages.get(0).getDrawable().getIntrinsicWidth());
		assertNotNull(collage);
	}

	@Test
	public void opensOnThePageOfTheCollageItIsGiven() {
		// The second collage is on page 2, so the row_id extra makes the pager open there.
		HorizontalPager pager = pager(start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("row_id", second)));
		assertEquals(2, pager.getCurrentPage());
	}

	/** Shows the page, taps its delete button and confirms. */
	private static void deleteShownPage(HorizontalPager pager, int page) {
		// The page is shown before its button is tapped, and the looper is idled after confirming
		// so the delete has finished before the asserts.
		pager.setCurrentPage(page);
		pager.getChildAt(page).findViewById(R.id.btn_delete_view).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deleteRemovesFolderRowAndPage() {
		MainActivity activity = start(null);
		HorizontalPager pager = pager(activity);
		// Page 1 holds the first collage; its folder, its row and its page all go, leaving 3
		// pages.
		deleteShownPage(pager, 1);

		assertFalse(new File(Environment.getExternalStorageDirectory(), "Photo Collage/first").exists());
		assertEquals(3, pager.getChildCount());
		DatabaseHelper helper = new DatabaseHelper(activity);
		helper.openDataBase();
		Cursor row = helper.selectRow(first);
		assertEquals(0, row.getCount());
		row.close();
		assertEquals(second, helper.getLastRowId());
		helper.close();
	}

	@Test
	public void deleteOfACollageWithNoFolderRemovesItsRowAndPage() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.openDataBase();
		// A row with a null placement blob and a null path is added as page 3, after the two
		// stored collages, making 5 pages.
		helper.insertNewRow(0, 0, 0, null, null);
		int noFolder = helper.getLastRowId();
		helper.close();
		MainActivity activity = start(null);
		HorizontalPager pager = pager(activity);
		deleteShownPage(pager, 3);

		// From 5 pages, deleting the folderless one leaves 4, and the last row id returns to
		// second.
		assertEquals(4, pager.getChildCount());
		helper.openDataBase();
		assertEquals(second, helper.getLastRowId());
		assertTrue(noFolder != second);
		helper.close();
	}

	@Test
	public void comesBackAfterTheScreenIsLeft() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Leaving and returning runs the full pause, stop, restart and resume sequence, and the
		// pages are expected to still be there afterwards.
		home.pause().stop().restart().resume();
		assertEquals(4, pager(home.get()).getChildCount());
		// a restart requeries each cursor the activity manages, and a closed one can't be
		for (Cursor managed : shadowOf(home.get()).getManagedCursors())
			assertFalse(managed.isClosed());
	}

	@Test
	public void backAsksBeforeQuitting() {
		MainActivity activity = start(null);
		// Back only shows the dialog; the activity starts finishing only once the positive button
		// is tapped.
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you really want to quit?", shadowOf(dialog).getMessage());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saysWhenThereIsNoSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		HorizontalPager pager = pager(start(null));
		assertEquals("You have not mounted SD card.", ShadowToast.getTextOfLatestToast());
		// With no storage there are no stored collages, so only the first and last pages are
		// shown.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void adsFallBackFromMobFoxToTheAdMobBanner() {
		MainActivity activity = start(null);
		// The ad container's first child is a ViewFlipper; the test expects its shown view to be
		// the AdView banner with its test text.
		ViewFlipper flipper = (ViewFlipper) ((RelativeLayout) activity.findViewById(R.id.mobfoxContent)).getChildAt(0);
		assertTrue(flipper.getCurrentView() instanceof AdView);
		assertEquals("AdMob test banner", ((TextView) flipper.getCurrentView()).getText().toString());
	}
}
