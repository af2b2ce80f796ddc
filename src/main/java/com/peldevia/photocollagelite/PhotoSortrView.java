package com.peldevia.photocollagelite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The view a collage is made in: a background colour and the photos in mImages, each drawn at
 * its centre, scale and angle, the last on top. One finger drags a photo, two fingers scale and
 * turn it, and a long press on a photo hands it to the OnLongPressListener.
 */
public class PhotoSortrView extends View {

	public interface OnLongPressListener {
		void onLongPress(Img img);
	}

	/** One photo of the collage and its place. */
	public class Img {
		private Drawable drawable;
		float centerX, centerY, scale, angle;

		Img(Bitmap bitmap, float centerX, float centerY, float scale, float angle) {
			this.drawable = new BitmapDrawable(getResources(), bitmap);
			this.centerX = centerX;
			this.centerY = centerY;
			this.scale = scale;
			this.angle = angle;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		/** Whether the view's point x, y falls on the photo. */
		boolean contains(float x, float y) {
			double radians = Math.toRadians(-angle);
			float dx = x - centerX, dy = y - centerY;
			double px = (dx * Math.cos(radians) - dy * Math.sin(radians)) / scale;
			double py = (dx * Math.sin(radians) + dy * Math.cos(radians)) / scale;
			return Math.abs(px) <= drawable.getIntrinsicWidth() / 2f && Math.abs(py) <= drawable.getIntrinsicHeight() / 2f;
		}

		void draw(Canvas canvas) {
			int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
			canvas.save();
			canvas.translate(centerX, centerY);
			canvas.rotate(angle);
			canvas.scale(scale, scale);
			drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public final ArrayList<Img> mImages = new ArrayList<Img>();
	private int backgroundColor = Color.WHITE;
	private OnLongPressListener longPressListener;
	private final GestureDetector gestures;

	// the photo being moved, and the touch as it last was: pointer count, midpoint, spread, angle
	private Img selected;
	private int lastCount;
	private float lastX, lastY, lastSpread, lastAngle;

	public PhotoSortrView(Context context) {
		super(context);
		setBackgroundColor(backgroundColor);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				Img img = imageAt(e.getX(), e.getY());
				if (img != null && longPressListener != null)
					longPressListener.onLongPress(img);
			}
		});
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		longPressListener = listener;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/** Adds a photo in the middle of the view, scaled to fit half of it. */
	public void addImage(Bitmap bitmap) {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		float scale = Math.min(1f, Math.min(width / 2f / bitmap.getWidth(), height / 2f / bitmap.getHeight()));
		mImages.add(new Img(bitmap, width / 2f, height / 2f, scale, 0));
		invalidate();
	}

	/** Puts bitmap in place of the photo at index, where that photo stood. */
	public void replaceImage(int index, Bitmap bitmap) {
		Img old = mImages.get(index);
		mImages.set(index, new Img(bitmap, old.centerX, old.centerY, old.scale, old.angle));
		invalidate();
	}

	/** The photos' places, as a JSON array of {x, y, scale, angle}. */
	public String getPlacesJson() {
		JSONArray places = new JSONArray();
		try {
			for (Img img : mImages)
				places.put(new JSONObject().put("x", img.centerX).put("y", img.centerY).put("scale", img.scale).put("angle", img.angle));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return places.toString();
	}

	/** Adds bitmap at the place that getPlacesJson wrote for it. */
	public void addImage(Bitmap bitmap, JSONObject place) throws JSONException {
		mImages.add(new Img(bitmap, (float) place.getDouble("x"), (float) place.getDouble("y"),
				(float) place.getDouble("scale"), (float) place.getDouble("angle")));
		invalidate();
	}

	/** The whole collage drawn into a bitmap of the view's size. */
	public Bitmap getCollageBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	Img imageAt(float x, float y) {
		for (int i = mImages.size() - 1; i >= 0; i--) {
			if (mImages.get(i).contains(x, y))
				return mImages.get(i);
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Img img : mImages)
			img.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		int count = Math.min(2, event.getPointerCount());
		float x = event.getX(0), y = event.getY(0), spread = 0, angle = 0;
		if (count == 2) {
			float dx = event.getX(1) - x, dy = event.getY(1) - y;
			x += dx / 2;
			y += dy / 2;
			spread = (float) Math.hypot(dx, dy);
			angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selected = imageAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null && count == lastCount) {
				selected.centerX += x - lastX;
				selected.centerY += y - lastY;
				if (count == 2 && lastSpread > 0) {
					selected.scale *= spread / lastSpread;
					selected.angle += angle - lastAngle;
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the lifted pointer is still in this event: the next move starts from its own position
			count = -1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = null;
			break;
		}
		lastCount = count;
		lastX = x;
		lastY = y;
		lastSpread = spread;
		lastAngle = angle;
		return true;
	}
}
