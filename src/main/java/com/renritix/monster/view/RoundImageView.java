/*
 * Draws the image inside the largest circle that fits the view, centre-cropped, by clipping the
 * canvas before ImageView draws.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (avatars).
 */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();

	public RoundImageView(Context context) {
		super(context);
		// Centre crop fills the whole view, so the circle has no empty edges.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side: a 120x80 view gets a circle of radius 40 centred at
		// (60, 40).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		// The clip is limited by the save and restore around it, so only the image drawing is
		// affected.
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
