/*
 * Sends one collage image to the Aviary Feather editor. startAviaryForEdit finds the given Img by
 * equals in GlobalPhotoCollage.photoSorterView.mImages and stores its index in the activity's
 * edit_img_pos. It then writes the bitmap to a JPEG file with saveBitmapOnSdCard and starts
 * FeatherActivity for a result with that file's Uri, the API key and secret, and the output
 * settings.
 */
package com.peldevia.photocollagelite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AviaryHelper {
	private static final String AVIARY_API_KEY = "YOUR_AVIARY_API_KEY";
	private static final String AVIARY_API_SECRET = "YOUR_AVIARY_API_SECRET";
	/**
	 * Request code for startActivityForResult; the activity's result callback receives it
	 * unchanged.
	 */
	private static final int ACTION_REQUEST_FEATHER = 100;

	PhotoCollageActivity photoCollageActivity;

	public AviaryHelper(PhotoCollageActivity photoCollageActivity) {
		this.photoCollageActivity = photoCollageActivity;
	}

	/**
	 * @param object
	 *            is the Img whose bitmap is used for editing
	 */
	public void startAviaryForEdit(PhotoSortrView.Img object) {
		if (GlobalPhotoCollage.photoSorterView.mImages.size() > 0) {
			Bitmap bitmapPhoto = null;
			for (int i = 0; i < GlobalPhotoCollage.photoSorterView.mImages
					.size(); i++) {
				// The first equal entry wins, and its index is what edit_img_pos records.
				if (GlobalPhotoCollage.photoSorterView.mImages.get(i).equals(
						object)) {
					photoCollageActivity.edit_img_pos = i;
					// TODO: this bitmap is original one.
					bitmapPhoto = ((BitmapDrawable) GlobalPhotoCollage.photoSorterView.mImages
							.get(i).getDrawable()).getBitmap();
					break;
				}
			}
			// Stays null when no list entry equals the given Img.
			if (bitmapPhoto != null) {
				Uri mImageUri = saveBitmapOnSdCard(bitmapPhoto);
				// A failed save returns null, and then no editor opens.
				if (mImageUri != null)
					startFeather(mImageUri);
				else
					Toast.makeText(photoCollageActivity, "Image could not be saved for editing",
							Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(photoCollageActivity, "bitmap is null",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(photoCollageActivity, "No image to edit...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always writes to the same name, tempPC.jpg, so each call overwrites the last. It uses a
	 * "Photo Collage" folder on mounted external storage, otherwise the app-private "images"
	 * directory. It returns null when opening or writing the file fails.
	 */
	private Uri saveBitmapOnSdCard(Bitmap bitmapP) {
		Uri uri = null;
		File file = null;

		// We check if we have removable storage on our Android device or not
		// SD card is accessible.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String ExternalStorageDirectoryPath = Environment
					.getExternalStorageDirectory().toString();
			File raw_bitmap_folder = new File(ExternalStorageDirectoryPath
					+ "/Photo Collage/");
			// The mkdir result is not checked; if the folder is still missing, FileOutputStream
			// throws FileNotFoundException and the method returns null.
			if (!raw_bitmap_folder.isDirectory())
				raw_bitmap_folder.mkdir();

			file = new File(raw_bitmap_folder, "tempPC" + ".jpg");
		} else {

			final File dir = photoCollageActivity.getDir("images",
					Context.MODE_PRIVATE);
			final String path = dir.getPath();
			file = new File(path, "tempPC" + ".jpg");
		}
		Log.d("SAVE PATH", file.toString());
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			bitmapP.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			// The Uri is set only after the compress, flush and close have all succeeded.
			uri = Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the stream again on every path, including failures before the first
				// close.
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return uri;
	}

	private void startFeather(Uri uri) {

		Intent newIntent = new Intent(photoCollageActivity,
				FeatherActivity.class);
		newIntent.setData(uri);
		newIntent.putExtra("API_KEY", AVIARY_API_KEY);
		newIntent.putExtra("API_SECRET", AVIARY_API_SECRET);
		// The editor is asked to produce a JPEG at quality 85, while the input file was written at
		// quality 100.
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
		newIntent.putExtra("output-quality", 85);
		photoCollageActivity.startActivityForResult(newIntent,
				ACTION_REQUEST_FEATHER);

	}

}
