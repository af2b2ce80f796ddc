// Stand-in for the outside image editor that AviaryHelper starts (not to be had here): shows the
// image of the data Uri; Done writes it in the extras' output-format and output-quality and
// returns its Uri with RESULT_OK; back returns RESULT_CANCELED.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeatherActivity extends Activity {

	private Bitmap image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = BitmapFactory.decodeFile(getIntent().getData().getPath());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				done();
			}
		});
		layout.addView(done);
		ImageView view = new ImageView(this);
		view.setImageBitmap(image);
		layout.addView(view);
		setContentView(layout);
	}

	private void done() {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(getIntent().getStringExtra("output-format"));
		File out = new File(getCacheDir(), "edited." + format.name().toLowerCase());
		try {
			FileOutputStream stream = new FileOutputStream(out);
			image.compress(format, getIntent().getIntExtra("output-quality", 90), stream);
			stream.close();
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
