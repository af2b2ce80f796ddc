/*
 * Robolectric tests of the collage screen's share-to-Twitter flow against standin.TwitterService,
 * a loopback server reached through twitter4j's proxy settings. The service is static and is made
 * by the first test's setup, so its statuses and media lists and its refuseRequestTokens flag
 * carry over between tests. Each test starts the share flow, then usually calls allow(), which
 * finds the authorize WebView, fetches its URL through the proxy and gives the redirect to the
 * app's WebViewClient. After that, the await helpers poll the main looper until the expected toast
 * appears.
 */
package com.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.TwitterService;

@RunWith(RobolectricTestRunner.class)
public class ShareImageOnTwitterTest {

	// twitter4j reads its system properties once, so one stand-in serves every test
	private static TwitterService twitter;

	@Before
	public void shareFromTheCollageScreen() throws Exception {
		if (twitter == null) {
			// The connect toast the first test waits for names this same user.
			twitter = new TwitterService(GlobalPhotoCollage.TWITTER_CONSUMER_KEY, "collager");
			System.setProperty("twitter4j.http.proxyHost", "127.0.0.1");
			System.setProperty("twitter4j.http.proxyPort", twitter.url("").replaceAll(".*:", ""));
			HttpsURLConnection.setDefaultSSLSocketFactory(twitter.socketFactory());
		}
		// Reset because aRefusedRequestTokenFailsTheConnection leaves the shared service refusing.
		twitter.refuseRequestTokens = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageActivity.class).putExtra("chk_new_collage", 1);
		PhotoCollageActivity activity = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().visible().get();
		activity.findViewById(R.id.iv_btn_share).performClick();
		// No idling here: the tests' await calls run the looper while the app connects.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_twitter).performClick();
	}

	/** Runs the main looper while the app's threads work, until until answers something. */
	private static <T> T await(Callable<T> until) throws Exception {
		// Up to 400 tries at 25 ms, about 10 s. The looper is idled before each check so work
		// posted from background threads runs, and null means not yet.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			T value = until.call();
			if (value != null)
				return value;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private static String toast(final String text) throws Exception {
		return await(new Callable<String>() {
			public String call() {
				// showedToast matches any toast shown so far, not only the latest.
				return ShadowToast.showedToast(text) ? text : null;
			}
		});
	}

	/** The user allows the app on the authorize page. */
	private static void allow() throws Exception {
		WebView page = await(new Callable<WebView>() {
			public WebView call() {
				// The authorize page is a dialog whose content view holds a WebView as its first
				// child.
				View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
				View child = content == null ? null : ((ViewGroup) content).getChildAt(0);
				return child instanceof WebView ? (WebView) child : null;
			}
		});
		// the user allows it: the stand-in's page sends the browser to the callback
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl())
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("twitter4j.http.proxyPort")))));
		// Without following redirects, the 3xx answer's Location can be read instead of the
		// callback URL being fetched.
		authorize.setInstanceFollowRedirects(false);
		String callback = authorize.getHeaderField("Location");
		assertTrue(callback.startsWith(TwitterApp.CALLBACK_URL));
		// Handing the callback URL to the page's WebViewClient stands in for the browser
		// navigating. It must answer true, meaning the app takes the URL over.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
	}

	@Test
	public void authorizesAndPostsTheStatus() throws Exception {
		allow();
		// Throws on timeout, so this doubles as an assertion.
		toast("Connected to Twitter as collager");
		final String sent = "Image sent successfully.\n Twitpic url is: ";
		String url = await(new Callable<String>() {
			public String call() {
				String text = ShadowToast.getTextOfLatestToast();
				// Null until the upload toast appears; then its tail after the fixed text is the
				// Twitpic url.
				return text != null && text.startsWith(sent) ? text.substring(sent.length()) : null;
			}
		});
		assertTrue(url.startsWith("http://twitpic.com/"));
		// One upload whose bytes decode to a picture the size of the collage view.
		assertEquals(1, twitter.media.size());
		Bitmap picture = BitmapFactory.decodeByteArray(twitter.media.get(0), 0, twitter.media.get(0).length);
		assertEquals(GlobalPhotoCollage.photoSorterView.getWidth(), picture.getWidth());
		assertEquals(GlobalPhotoCollage.photoSorterView.getHeight(), picture.getHeight());
		assertEquals(1, twitter.statuses.size());
		// The status is the fixed text followed by the url from the toast.
		assertEquals("Look at this Photo! " + url, twitter.statuses.get(0));
	}

	@Test
	public void aFailedUploadPostsNoStatus() throws Exception {
		// The shared service keeps statuses from earlier tests, so the count before is compared
		// with the count after.
		int posted = twitter.statuses.size();
		// the upload's connection does not trust the stand-in Twitpic's certificate
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		try {
			allow();
			toast("Failed to send image");
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(twitter.socketFactory());
		}
		assertEquals(posted, twitter.statuses.size());
	}

	@Test
	public void aRefusedRequestTokenFailsTheConnection() throws Exception {
		// The service now refuses request tokens; the next test's setup clears the flag again.
		twitter.refuseRequestTokens = true;
		toast("Twitter connection failed");
	}
}
