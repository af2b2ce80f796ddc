// Stand-in for the Facebook SDK (a sign-in service, not to be had here). request takes the
// photos.upload call on a thread of its own: with a valid session it writes the posted picture
// as <id>.jpg into the folder the system property facebook.upload.dir names (else the temporary
// folder's facebook-uploads) and answers {"id": id}; without one, onFacebookError. logout ends
// the session and answers onComplete.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);
	}

	public static final String UPLOAD_DIR_PROPERTY = "facebook.upload.dir";
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, final Bundle parameters, String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				if (!"photos.upload".equals(parameters.getString("method")) || parameters.getByteArray("picture") == null) {
					listener.onFacebookError(new FacebookError("Unsupported request"), state);
					return;
				}
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("Error validating access token"), state);
					return;
				}
				File folder = new File(System.getProperty(UPLOAD_DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "facebook-uploads").getPath()));
				folder.mkdirs();
				long id = ids.incrementAndGet();
				try {
					FileOutputStream out = new FileOutputStream(new File(folder, id + ".jpg"));
					out.write(parameters.getByteArray("picture"));
					out.close();
					listener.onComplete("{\"id\":\"" + id + "\"}", state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (IOException e) {
					listener.onFacebookError(new FacebookError(e.toString()), state);
				}
			}
		}.start();
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				facebook.setAccessToken(null);
				facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}
}
