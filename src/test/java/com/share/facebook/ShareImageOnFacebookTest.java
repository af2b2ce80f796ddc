/*
 * Robolectric tests of the collage screen's share-to-Facebook flow, run against the stub Facebook
 * SDK. Before each test, a new collage is opened and Share and then the Facebook button are
 * clicked, so the stub's login AlertDialog is the latest dialog. Each test then clicks Log in or
 * Cancel on that dialog and waits for the app's toast. Uploaded pictures land in a per-test temp
 * folder named by a system property, and the token the app keeps in the "facebook-session"
 * preferences is checked.
 */
package com.share.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.facebook.android.AsyncFacebookRunner;
import com.peldevia.photocollagelite.GlobalPhotoCollage;
import com.peldevia.photocollagelite.PhotoCollageActivity;
import com.peldevia.photocollagelite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareImageOnFacebookTest {

	private File uploads;
	private PhotoCollageActivity activity;

	@Before
	public void openCollage() throws Exception {
		// A fresh folder for each test, so listFiles counts only this test's upload.
		uploads = Files.createTempDirectory("facebook").toFile();
		// The stub reads this property inside each request's thread, so a change made any time
		// before the upload still redirects it, as the failure test does.
		System.setProperty(AsyncFacebookRunner.UPLOAD_DIR_PROPERTY, uploads.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageActivity.class).putExtra("chk_new_collage", 1);
		// visible() attaches the window so views get measured; the upload tests compare the
		// picture's size with photoSorterView's.
		activity = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().visible().get();
		activity.findViewById(R.id.iv_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_facebook).performClick();
		// Runs the work posted by the Facebook click, so the stub's login dialog is shown before
		// any test looks for it.
		ShadowLooper.idleMainLooper();
	}

	private static String toastAfterWork() throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 s. It idles the main looper each time so toasts
		// posted from the stub's worker threads get shown. It gives null if no toast came, which
		// fails the caller's assertEquals.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private SharedPreferences session() {
		// Mode 0 is MODE_PRIVATE.
		return activity.getSharedPreferences("facebook-session", 0);
	}

	@Test
	public void logsInUploadsTheCollageAndLogsOut() throws Exception {
		final List<String> savedTokens = new ArrayList<String>();
		// Every change, whatever its key, records the token current at that moment. Nulls are
		// dropped later, so the check is only that some token was saved.
		SharedPreferences.OnSharedPreferenceChangeListener saved = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				savedTokens.add(prefs.getString("access_token", null));
			}
		};
		session().registerOnSharedPreferenceChangeListener(saved);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals("Your Photo is sucessfully uploaded....", toastAfterWork());
		File[] sent = uploads.listFiles();
		// Exactly one file: the stub writes one <id>.jpg per photos.upload request.
		assertEquals(1, sent.length);
		Bitmap picture = BitmapFactory.decodeFile(sent[0].getPath());
		// The uploaded picture has the collage view's full width and height.
		assertEquals(GlobalPhotoCollage.photoSorterView.getWidth(), picture.getWidth());
		assertEquals(GlobalPhotoCollage.photoSorterView.getHeight(), picture.getHeight());
		savedTokens.removeAll(Collections.singleton(null));
		assertFalse(savedTokens.isEmpty());
		// the logout's own thread clears it
		for (int i = 0; i < 200 && session().getString("access_token", null) != null; i++) {
			// Polls the same way as toastAfterWork, waiting on the preference instead of a toast.
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertNull(session().getString("access_token", null));
	}

	@Test
	public void aFailedUploadSaysSoAndClosesItsDialog() throws Exception {
		// the picture can't be written: a file takes its folder's place
		File taken = new File(uploads, "taken");
		// With a plain file at this path, the stub's mkdirs can't make the folder, so opening
		// <id>.jpg under it throws FileNotFoundException.
		taken.createNewFile();
		System.setProperty(AsyncFacebookRunner.UPLOAD_DIR_PROPERTY, taken.getPath());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Your Photo could not be uploaded....", toastAfterWork());
		// Whatever dialog was shown last during the upload must have been dismissed after the
		// failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelUploadsNothing() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel makes the stub call onCancel. The app answers with this toast, and no file or
		// token follows.
		assertEquals("Error : The connection to the server was unsuccessful", toastAfterWork());
		assertEquals(0, uploads.listFiles().length);
		assertNull(session().getString("access_token", null));
	}
}
