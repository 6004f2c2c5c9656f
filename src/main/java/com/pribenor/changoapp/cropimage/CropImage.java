/*
 * Lets the user crop a picture file in place. The box is kept in bitmap pixels, starting as the
 * whole picture, and showCrop maps it through the image view's matrix to place the frame view. The
 * touch listener maps each finger position back to bitmap pixels, picks the edges on a press, and
 * on a move applies the delta and then checks bounds and a minimum size. Save cuts the box out and
 * overwrites the source file.
 */
package com.pribenor.changoapp.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribenor.changoapp.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Shows the picture of the "image-path" extra, turned by "orientation_in_degrees",
 * under a box that is moved by dragging inside it and sized by dragging its edges or corners.
 * Save writes the boxed part over the same file and returns RESULT_OK with the path in
 * "image-path"; discard returns RESULT_CANCELED. The crop is always free,
 * as every caller asks with aspectX and aspectY 0.
 */
public class CropImage extends Activity {

	private String imagePath;
	private Bitmap bitmap;
	private ImageView imageView;
	private View cropBox;
	/** The box in bitmap pixels. */
	private RectF crop;
	/** Edges being dragged: 1 left, 2 top, 4 right, 8 bottom; 0 moves the whole box. */
	private int edges;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		imagePath = getIntent().getStringExtra("image-path");
		// Needs the extra to name a decodable image; decodeFile returns null otherwise, and the
		// first getWidth call throws.
		bitmap = BitmapFactory.decodeFile(imagePath);
		int degrees = getIntent().getIntExtra("orientation_in_degrees", 0);
		if (degrees != 0) {
			Matrix rotation = new Matrix();
			rotation.postRotate(degrees);
			// For 90 or 270 degrees the width and height swap; for example, a 4000x3000 picture
			// becomes 3000x4000, and both the crop and the saved file use the turned pixels.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		}
		crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

		imageView = (ImageView) findViewById(R.id.crop_image_view);
		imageView.setImageBitmap(bitmap);
		cropBox = findViewById(R.id.crop_box);
		GradientDrawable frame = new GradientDrawable();
		frame.setStroke(3, Color.WHITE);
		cropBox.setBackgroundDrawable(frame);
		// the image matrix is known only once the image view is laid out
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				showCrop();
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Matrix toBitmap = new Matrix();
				// Inverting the image matrix turns view coordinates into bitmap coordinates; with
				// the image shown at half size, a touch 100 view pixels from the image's left
				// lands at bitmap x 200.
				imageView.getImageMatrix().invert(toBitmap);
				float[] p = { event.getX(), event.getY() };
				toBitmap.mapPoints(p);
				// 30 screen pixels, in bitmap pixels
				float near = toBitmap.mapRadius(30);
				// With the image at half size, near is 60 bitmap pixels. A press 20 pixels from
				// both crop.left and crop.top sets edges to 1|2 = 3, a corner drag; a press far
				// from all four edge lines sets 0 and drags the whole box.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					edges = (Math.abs(p[0] - crop.left) < near ? 1 : 0) | (Math.abs(p[1] - crop.top) < near ? 2 : 0)
							| (Math.abs(p[0] - crop.right) < near ? 4 : 0) | (Math.abs(p[1] - crop.bottom) < near ? 8 : 0);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float dx = p[0] - lastX;
					float dy = p[1] - lastY;
					RectF moved = new RectF(crop);
					// Whole-box move: each delta is clamped so the box stops at the bitmap border;
					// for example, with left 100 and right 1900 on a 2000-wide bitmap, a dx of 150
					// is cut to 100.
					if (edges == 0) {
						moved.offset(Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right)),
								Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom)));
					} else {
						moved.left += (edges & 1) != 0 ? dx : 0;
						moved.top += (edges & 2) != 0 ? dy : 0;
						moved.right += (edges & 4) != 0 ? dx : 0;
						moved.bottom += (edges & 8) != 0 ? dy : 0;
						moved.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					}
					// Rejects any result narrower or shorter than twice near, which also rejects
					// an edge dragged past its opposite (negative width); with near 60 the box
					// stays at least 120 by 120, and a rejected move leaves it as it was.
					if (moved.width() >= 2 * near && moved.height() >= 2 * near) {
						crop = moved;
						showCrop();
					}
				}
				lastX = p[0];
				lastY = p[1];
				return true;
			}
		});

		findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap cropped = Bitmap.createBitmap(bitmap, (int) crop.left, (int) crop.top, (int) crop.width(),
						(int) crop.height());
				try {
					FileOutputStream out = new FileOutputStream(imagePath);
					// Picks the format from the path's ending: PNG for ".png", otherwise JPEG at
					// quality 90; PNG ignores the quality value.
					cropped.compress(imagePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
							90, out);
					out.close();
					// Set only after the file is written and closed; on an IOException no result
					// is set, so the caller receives RESULT_CANCELED.
					setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
		findViewById(R.id.crop_discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Places the box view over the part of the shown image that crop covers.
	 */
	private void showCrop() {
		RectF shown = new RectF();
		imageView.getImageMatrix().mapRect(shown, crop);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropBox.getLayoutParams();
		params.leftMargin = Math.round(shown.left);
		params.topMargin = Math.round(shown.top);
		params.width = Math.round(shown.width());
		params.height = Math.round(shown.height());
		cropBox.setLayoutParams(params);
	}
}
