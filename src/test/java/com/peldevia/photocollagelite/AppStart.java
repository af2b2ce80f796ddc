/*
 * Starts the manifest's launcher activity and saves an image of its window, for viewing by hand.
 * The launcher class is read from the launch intent, and the activity is brought up and made
 * visible. Its decor view is then drawn into a bitmap of the same size.
 */
package com.peldevia.photocollagelite;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host: the manifest's launcher activity with external
 * storage mounted; the home screen is saved as target/home-screen.png. Not part of the test run:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Storage must be mounted before the activity is built, because the start screen reads it
		// as it comes up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("the manifest names no launcher activity", launch);
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the lifecycle through resume, and visible attaches the window so that the
		// decor view gets a real size.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		// Runs work the activity posted to the main looper, so the screen is complete before it is
		// drawn.
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has a width or height of zero.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist.
		FileOutputStream out = new FileOutputStream("target/home-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
