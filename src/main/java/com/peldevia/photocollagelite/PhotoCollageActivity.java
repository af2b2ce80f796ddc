/*
 * Keeps one collage in a PhotoSortrView and sends every button, including those inside its
 * dialogs, through onClick, which tells them apart by id. Photos from the camera or gallery pass
 * through GlobalPhotoCollage: onActivityResult parks the bitmap there and onResume adds it to the
 * view. Photos are written as img<i>.png in mImages order, and a stored or kept places array is
 * read back in that same order, so files and places must stay in step.
 */
package com.peldevia.photocollagelite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.share.facebook.ShareImageOnFacebook;
import com.share.twitter.ShareImageOnTwitter;
import com.share.twitter.TwitterApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The collage screen. Extra chk_new_collage 1 or 2 starts an empty collage, 3 opens the stored
 * collage rowId. Home saves it into its folder under external storage's "Photo Collage"
 * (viewBitmap.png and img0.png, img1.png, ... for the photos), in the database, and goes back to
 * MainActivity on its page. While the screen is away the unsaved collage is kept in
 * SharedPreferenceHelper, and read back when the screen is built again.
 */
public class PhotoCollageActivity extends Activity implements View.OnClickListener {

	private static final String log_tag = "log_tag";
	/**
	 * Request codes that onActivityResult uses to tell the camera, the gallery and the photo
	 * editor apart.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_LIBRARY = 2;
	private static final int ACTION_REQUEST_FEATHER = 100;

	// index in mImages of the photo that is in the editor
	int edit_img_pos;

	/**
	 * 3 means a stored collage is being edited, so Home updates rowId instead of inserting a new
	 * row.
	 */
	private int chkNewCollage;
	/**
	 * The database row; 0 when the extra is missing, and replaced by the new row's id after an
	 * insert.
	 */
	private int rowId;
	/**
	 * Where Home writes the collage's files; a new collage gets a fresh folder, while a stored or
	 * kept one reuses its own.
	 */
	private File folder;
	private PhotoSortrView photoSortrView;
	private AviaryHelper aviaryHelper;
	private SharedPreferenceHelper prefs;
	private Dialog dialog;
	/**
	 * The background as it was when the picker opened, which its Cancel button puts back.
	 */
	private int colorBeforePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_collage);

		photoSortrView = new PhotoSortrView(this);
		GlobalPhotoCollage.photoSorterView = photoSortrView;
		((FrameLayout) findViewById(R.id.frameLayout1)).addView(photoSortrView);
		aviaryHelper = new AviaryHelper(this);
		prefs = new SharedPreferenceHelper(this);

		// a long press opens the photo in the editor; its result comes back to onActivityResult
		photoSortrView.setOnLongPressListener(new PhotoSortrView.OnLongPressListener() {
			public void onLongPress(PhotoSortrView.Img img) {
				aviaryHelper.startAviaryForEdit(img);
			}
		});
		findViewById(R.id.iv_btn_home).setOnClickListener(this);
		findViewById(R.id.iv_btn_add_pic).setOnClickListener(this);
		findViewById(R.id.iv_btn_share).setOnClickListener(this);

		// Without the extra, the screen starts as a new collage (1).
		chkNewCollage = getIntent().getIntExtra("chk_new_collage", 1);
		rowId = getIntent().getIntExtra("rowId", 0);
		// Named by the current time in milliseconds, so each new collage gets its own folder under
		// the collage root.
		folder = new File(getCollageRoot(), String.valueOf(System.currentTimeMillis()));
		try {
			// A kept collage wins over the stored one, so a screen rebuilt from saved state shows
			// the unsaved changes; a JSON error is only logged, leaving whatever photos were
			// already added.
			if (savedInstanceState != null && prefs.getViewBitmapJson() != null)
				restoreKeptCollage();
			else if (chkNewCollage == 3)
				loadStoredCollage();
		} catch (JSONException e) {
			Log.e(log_tag, "collage could not be read: " + e);
		}
	}

	private static File getCollageRoot() {
		return new File(Environment.getExternalStorageDirectory(), "Photo Collage");
	}

	/**
	 * A failed createDataBase is only printed; the database is opened anyway.
	 */
	private DatabaseHelper openDatabase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myDbHelper.openDataBase();
		return myDbHelper;
	}

	private void loadStoredCollage() throws JSONException {
		DatabaseHelper myDbHelper = openDatabase();
		Cursor cursor = myDbHelper.selectRow(rowId);
		// With no such row nothing is loaded, and the collage starts empty.
		if (cursor.moveToFirst()) {
			// The stored background is three 0-255 components, the form saveCollage writes.
			photoSortrView.setBackgroundColor(Color.rgb(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_SEEKR)),
					cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_SEEKG)),
					cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_SEEKB))));
			// Adopting the row's folder makes a later Home overwrite the same files.
			folder = new File(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_M_IMAGES_DRAWABLE_PATH)));
			JSONArray places = new JSONArray(new String(cursor.getBlob(cursor.getColumnIndex(DatabaseHelper.KEY_M_IMAGES_BYTES)), StandardCharsets.UTF_8));
			for (int i = 0; i < places.length(); i++) {
				// Photo i is img<i>.png in the folder, matched with the i-th entry of the places
				// array, which is stored as UTF-8 JSON.
				photoSortrView.addImage(BitmapFactory.decodeFile(new File(folder, "img" + i + ".png").getPath()), places.getJSONObject(i));
			}
		}
		cursor.close();
		myDbHelper.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			JSONObject view = new JSONObject().put("folder", folder.getPath())
					.put("color", photoSortrView.getBackgroundColor()).put("edit_img_pos", edit_img_pos);
			// Photos go to the private kept folder rather than the collage's folder, so the saved
			// collage's files change only on Home; the three JSON strings are what
			// restoreKeptCollage reads back.
			prefs.insertValues(view.toString(), photoSortrView.getPlacesJson(), writePhotos(getDir("kept", MODE_PRIVATE)).toString());
		} catch (JSONException e) {
			Log.e(log_tag, "collage could not be kept: " + e);
		}
	}

	private void restoreKeptCollage() throws JSONException {
		JSONObject view = new JSONObject(prefs.getViewBitmapJson());
		// The folder is restored too, so a later Home still saves into the same folder.
		folder = new File(view.getString("folder"));
		photoSortrView.setBackgroundColor(view.getInt("color"));
		edit_img_pos = view.getInt("edit_img_pos");
		JSONArray places = new JSONArray(prefs.getMImagesJson());
		JSONArray paths = new JSONArray(prefs.getMImagesDrawableJson());
		for (int i = 0; i < places.length(); i++) {
			// Each place is paired with the photo path at the same index, in the order writePhotos
			// listed them.
			photoSortrView.addImage(BitmapFactory.decodeFile(paths.getString(i)), places.getJSONObject(i));
		}
	}

	/** Writes each photo as img<i>.png into dir; answers their paths. */
	private JSONArray writePhotos(File dir) {
		JSONArray paths = new JSONArray();
		dir.mkdirs();
		// Files are named by position; an existing file with the same name is overwritten.
		for (int i = 0; i < photoSortrView.mImages.size(); i++) {
			File file = new File(dir, "img" + i + ".png");
			// Each photo's drawable must be a BitmapDrawable, or the cast fails.
			writePng(((BitmapDrawable) photoSortrView.mImages.get(i).getDrawable()).getBitmap(), file);
			paths.put(file.getPath());
		}
		return paths;
	}

	private static boolean writePng(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			Log.e(log_tag, "could not write " + file + ": " + e);
			return false;
		}
	}

	/** Writes the collage's picture as dir/name; null, with a message, when there is no SD card. */
	File writeCollage(File dir, String name) {
		// This check runs before any write, so every caller must handle null; the toast tells the
		// user why nothing was written.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "You have not mounted SD card.", Toast.LENGTH_LONG).show();
			return null;
		}
		dir.mkdirs();
		File file = new File(dir, name);
		return writePng(photoSortrView.getCollageBitmap(), file) ? file : null;
	}

	private void saveCollage() {
		// The collage picture is written first; if it can't be written, nothing else is saved and
		// the screen stays open.
		if (writeCollage(folder, "viewBitmap.png") == null)
			return;
		writePhotos(folder);
		int color = photoSortrView.getBackgroundColor();
		// Places are stored as the UTF-8 bytes of their JSON, the form loadStoredCollage decodes.
		byte[] places = photoSortrView.getPlacesJson().getBytes(StandardCharsets.UTF_8);

		DatabaseHelper myDbHelper = openDatabase();
		if (chkNewCollage == 3) {
			// The colour is split into components; for example, 0xFF336699 is stored as 51, 102,
			// 153.
			myDbHelper.updateRow(rowId, Color.red(color), Color.green(color), Color.blue(color), places, folder.getPath());
		} else {
			myDbHelper.insertNewRow(Color.red(color), Color.green(color), Color.blue(color), places, folder.getPath());
			// Read right after the insert, so it names the row just written.
			rowId = myDbHelper.getLastRowId();
		}
		myDbHelper.close();

		// MainActivity opens on the page of this collage
		Intent intentGoHome = new Intent(this, MainActivity.class);
		intentGoHome.putExtra("row_id", rowId);
		startActivity(intentGoHome);
		finish();
	}

	private void showDialog(int layout, int... buttons) {
		// Each call replaces dialog, so the dismiss calls in onClick act on the most recent
		// dialog.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		for (int id : buttons)
			dialog.findViewById(id).setOnClickListener(this);
		dialog.show();
	}

	/** The background follows the three bars; Cancel puts the old colour back. */
	private void showColorPicker() {
		colorBeforePicker = photoSortrView.getBackgroundColor();
		showDialog(R.layout.color_picker_seekbar, R.id.btn_ok, R.id.btn_cancel_color_picker_seekbar);
		final SeekBar red = (SeekBar) dialog.findViewById(R.id.mySeekingBar_R);
		final SeekBar green = (SeekBar) dialog.findViewById(R.id.mySeekingBar_G);
		final SeekBar blue = (SeekBar) dialog.findViewById(R.id.mySeekingBar_B);
		// The bars are set before the listener is attached, so setting them here does not repaint
		// the background.
		red.setProgress(Color.red(colorBeforePicker));
		green.setProgress(Color.green(colorBeforePicker));
		blue.setProgress(Color.blue(colorBeforePicker));
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reads all three bars whichever one moved, so the background matches them.
				photoSortrView.setBackgroundColor(Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress()));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		red.setOnSeekBarChangeListener(listener);
		green.setOnSeekBarChangeListener(listener);
		blue.setOnSeekBarChangeListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_home:
			saveCollage();
			break;
		case R.id.iv_btn_add_pic:
			showDialog(R.layout.dialog_add_pic, R.id.btn_from_camera, R.id.btn_from_library, R.id.btn_change_background, R.id.btn_cancel_dialog);
			break;
		case R.id.iv_btn_share:
			showDialog(R.layout.dialog_share, R.id.btn_share_facebook, R.id.btn_share_twitter, R.id.btn_share_others, R.id.btn_save_gallery, R.id.btn_share_cancel);
			break;
		case R.id.btn_from_camera:
			dialog.dismiss();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_from_library:
			dialog.dismiss();
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_LIBRARY);
			break;
		case R.id.btn_change_background:
			dialog.dismiss();
			showColorPicker();
			break;
		case R.id.btn_cancel_color_picker_seekbar:
			photoSortrView.setBackgroundColor(colorBeforePicker);
			dialog.dismiss();
			break;
		case R.id.btn_share_facebook:
			dialog.dismiss();
			// Facebook gets the bitmap directly, without a file being written.
			new ShareImageOnFacebook(this, photoSortrView.getCollageBitmap(), new Facebook(GlobalPhotoCollage.FACEBOOK_API_KEY)).creat();
			break;
		case R.id.btn_share_twitter:
			dialog.dismiss();
			// Twitter and the share chooser get a file in the collage root, rewritten each time
			// under a fixed name.
			File tweeted = writeCollage(getCollageRoot(), "twitter.png");
			if (tweeted != null)
				new ShareImageOnTwitter(this, new TwitterApp(this, GlobalPhotoCollage.TWITTER_CONSUMER_KEY, GlobalPhotoCollage.TWITTER_SECRET_KEY), Uri.fromFile(tweeted)).creat();
			break;
		case R.id.btn_share_others:
			dialog.dismiss();
			File file = writeCollage(getCollageRoot(), "share.png");
			if (file != null) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(send, "Share collage"));
			}
			break;
		case R.id.btn_save_gallery:
			dialog.dismiss();
			// A timestamped name keeps earlier gallery saves, and the scan broadcast makes the
			// picture appear in the gallery.
			File picture = writeCollage(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"collage_" + System.currentTimeMillis() + ".png");
			if (picture != null) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picture)));
				Toast.makeText(this, "Collage is saved to the gallery.", Toast.LENGTH_LONG).show();
			}
			break;
		// OK keeps whatever colour the bars set, since the background already follows them.
		case R.id.btn_ok:
		case R.id.btn_cancel_dialog:
		case R.id.btn_share_cancel:
			dialog.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a cancelled camera, gallery or editor changes nothing
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case REQUEST_CAMERA:
			// Without an output file, the camera returns only a small bitmap in the data extra.
			GlobalPhotoCollage.localBitmap = (Bitmap) data.getExtras().get("data");
			GlobalPhotoCollage.is_camera_clicked = true;
			break;
		case REQUEST_LIBRARY:
			GlobalPhotoCollage.localBitmap = decode(data.getData());
			// The gallery reuses the camera flag, so onResume adds either kind of photo.
			GlobalPhotoCollage.is_camera_clicked = true;
			break;
		case ACTION_REQUEST_FEATHER:
			Bitmap edited = decode(data.getData());
			// An unreadable edit leaves the photo unchanged.
			if (edited != null)
				photoSortrView.replaceImage(edit_img_pos, edited);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a photo taken or picked is added once the screen is back
		if (GlobalPhotoCollage.is_camera_clicked) {
			// A failed decode leaves no bitmap, but the flag is still cleared.
			if (GlobalPhotoCollage.localBitmap != null)
				photoSortrView.addImage(GlobalPhotoCollage.localBitmap);
			GlobalPhotoCollage.localBitmap = null;
			GlobalPhotoCollage.is_camera_clicked = false;
		}
	}

	private Bitmap decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// decodeStream gives null for data that isn't an image, and a missing uri throws
			// FileNotFoundException, an IOException, so null comes back then too.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e(log_tag, "could not read " + uri + ": " + e);
			return null;
		}
	}

	/** Removes path with all it holds; true when it is gone. */
	public static boolean deleteDirectory(File path) {
		// listFiles is null for a plain file or an unreadable folder, and then only path itself is
		// deleted.
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();
			}
		}
		path.delete();
		return !path.exists();
	}
}
