/*
 * Tests the collage editor, opened before each test as a new collage (chk_new_collage 2) on
 * mounted storage. The editor's PhotoSortrView is read through the static
 * GlobalPhotoCollage.photoSorterView. click taps a view in the latest showing dialog, or else in
 * the activity, and answer returns a result to the activity the screen started, as a real return
 * would. makeCollage adds a camera photo and a library photo and sets a green background; the
 * tests then check saving and reopening, editing, cancelling a colour change, sharing, saving to
 * the gallery, and recreation.
 */
package com.peldevia.photocollagelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.aviary.android.feather.FeatherActivity;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageActivityTest {

	private ActivityController<PhotoCollageActivity> controller;
	private PhotoCollageActivity activity;

	@Before
	public void openNewCollage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageActivity.class).putExtra("chk_new_collage", 2);
		// visible attaches the window, so the sorter view has a size for the touch test.
		controller = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().visible();
		activity = controller.get();
	}

	static Bitmap photo(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Dialog views are tried first because the add and share menus open as dialogs; idling
	 * afterwards runs what the tap posted.
	 */
	private void click(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null)
			dialog.findViewById(id).performClick();
		else
			activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the activity the screen started for a result, as the screen comes back. */
	private Intent answer(int resultCode, Intent result) {
		// The activity is paused before the result is delivered and resumed after it, in the order
		// a return from another screen follows.
		Intent started = shadowOf(activity).getNextStartedActivity();
		controller.pause();
		shadowOf(activity).receiveResult(started, resultCode, result);
		controller.resume();
		return started;
	}

	/** Two photos, one from the camera and one from the library, on a green background. */
	private void makeCollage() {
		click(R.id.iv_btn_add_pic);
		click(R.id.btn_from_camera);
		// The camera answers with a 40 x 30 red bitmap in the "data" extra; the library answers
		// with a content URI whose stream is a 20 x 60 blue PNG.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, new Intent().putExtra("data", photo(40, 30, Color.RED))).getAction());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(20, 60, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		click(R.id.iv_btn_add_pic);
		click(R.id.btn_from_library);
		assertEquals(Intent.ACTION_GET_CONTENT, answer(Activity.RESULT_OK, new Intent().setData(picked)).getAction());

		click(R.id.iv_btn_add_pic);
		click(R.id.btn_change_background);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.mySeekingBar_R)).setProgress(0);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.mySeekingBar_B)).setProgress(0);
		// The sliders start at 255; with red and blue set to 0, the background ends as
		// Color.GREEN.
		click(R.id.btn_ok);
	}

	@Test
	public void aSavedCollageComesBackAsAPageAndReopensTheSame() {
		makeCollage();
		PhotoSortrView sorter = GlobalPhotoCollage.photoSorterView;
		assertEquals(2, sorter.mImages.size());
		assertEquals(Color.GREEN, sorter.getBackgroundColor());
		String places = sorter.getPlacesJson();

		click(R.id.iv_btn_home);
		// Home saves the collage and starts the home screen with an intent, which is then used to
		// start MainActivity.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(activity.isFinishing());

		MainActivity main = MainActivityTest.start(home);
		HorizontalPager pager = (HorizontalPager) main.findViewById(R.id.pager);
		// 3 pages: the first page, the saved collage on page 1, which is shown, and the last page.
		assertEquals(3, pager.getChildCount());
		assertEquals(1, pager.getCurrentPage());
		pager.getChildAt(1).performClick();

		Robolectric.buildActivity(PhotoCollageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		PhotoSortrView reopened = GlobalPhotoCollage.photoSorterView;
		// A new sorter instance is built from storage, yet the background, the placements and
		// photo 1, the 20-wide library photo, all match.
		assertNotSame(sorter, reopened);
		assertEquals(Color.GREEN, reopened.getBackgroundColor());
		assertEquals(places, reopened.getPlacesJson());
		assertEquals(20, reopened.mImages.get(1).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void anEditReplacesThePhotoAtItsIndex() {
		makeCollage();
		PhotoSortrView sorter = GlobalPhotoCollage.photoSorterView;
		Drawable firstPhoto = sorter.mImages.get(0).getDrawable();
		String places = sorter.getPlacesJson();

		// a long press on the photo on top (the second) opens the editor with it
		long now = SystemClock.uptimeMillis();
		// The centre is on the later-added library photo, which is drawn on top, so the long press
		// selects index 1.
		float x = sorter.getWidth() / 2f, y = sorter.getHeight() / 2f;
		sorter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the clock past the long-press timeout fires the long press before the up event.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		sorter.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(1, activity.edit_img_pos);

		Intent editing = shadowOf(activity).peekNextStartedActivity();
		assertEquals(FeatherActivity.class.getName(), editing.getComponent().getClassName());
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, editing).setup().get();
		clickDone(editor);
		Intent edited = shadowOf(editor).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		answer(Activity.RESULT_OK, edited);

		// The edit replaces only index 1, and the placements are unchanged; the editor returns the
		// same 20-wide photo.
		assertSame(firstPhoto, sorter.mImages.get(0).getDrawable());
		assertEquals(20, sorter.mImages.get(1).getDrawable().getIntrinsicWidth());
		assertEquals(places, sorter.getPlacesJson());

		// a cancelled edit changes nothing
		Drawable secondPhoto = sorter.mImages.get(1).getDrawable();
		// Starting the editor again with request code 100 lets the cancelled result reach the same
		// handler.
		activity.startActivityForResult(editing, 100);
		answer(Activity.RESULT_CANCELED, null);
		assertSame(secondPhoto, sorter.mImages.get(1).getDrawable());
	}

	private static void clickDone(FeatherActivity editor) {
		// The done control is the first child of the layout at the root of the editor's content
		// view.
		android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(0).performClick();
	}

	@Test
	public void cancelKeepsTheOldBackground() {
		int before = GlobalPhotoCollage.photoSorterView.getBackgroundColor();
		click(R.id.iv_btn_add_pic);
		click(R.id.btn_change_background);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.mySeekingBar_G)).setProgress(10);
		// The background follows the slider while the dialog is open: green at 10 with red and
		// blue at 255.
		assertEquals(Color.rgb(255, 10, 255), GlobalPhotoCollage.photoSorterView.getBackgroundColor());
		click(R.id.btn_cancel_color_picker_seekbar);
		assertEquals(before, GlobalPhotoCollage.photoSorterView.getBackgroundColor());
	}

	@Test
	public void sharesToOtherAppsAndSavesToTheGallery() {
		makeCollage();
		click(R.id.iv_btn_share);
		click(R.id.btn_share_others);
		// Share to other apps starts a chooser that wraps an ACTION_SEND whose stream points to a
		// file that is not empty.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		click(R.id.iv_btn_share);
		click(R.id.btn_save_gallery);
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// The picture count is 1 because each test starts with empty storage.
		assertEquals(1, pictures.length);
		assertEquals("Collage is saved to the gallery.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, home shows a toast and the activity stays open instead of saving.
		click(R.id.iv_btn_home);
		assertEquals("You have not mounted SD card.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theUnsavedCollageIsKeptWhileTheScreenIsAway() {
		makeCollage();
		String places = GlobalPhotoCollage.photoSorterView.getPlacesJson();
		// recreate destroys the activity and builds it again; the test expects the photos, the
		// placements and the background to remain.
		controller.recreate();
		assertEquals(2, GlobalPhotoCollage.photoSorterView.mImages.size());
		assertEquals(places, GlobalPhotoCollage.photoSorterView.getPlacesJson());
		assertEquals(Color.GREEN, GlobalPhotoCollage.photoSorterView.getBackgroundColor());
	}

	@Test
	public void deleteDirectoryRemovesAllItHolds() throws Exception {
		// deleteDirectory is given a folder holding a nested folder and files, and must return
		// true with nothing left.
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a");
		new File(folder, "b/c").mkdirs();
		new File(folder, "b/c/d.png").createNewFile();
		new File(folder, "e.png").createNewFile();
		assertTrue(PhotoCollageActivity.deleteDirectory(folder));
		assertFalse(folder.exists());
	}
}
