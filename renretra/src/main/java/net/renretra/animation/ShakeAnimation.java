package net.renretra.animation;

import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Shakes a view sideways a few times and leaves it where it was, e.g. the login form after a
 * wrong password.
 */
public class ShakeAnimation extends Animation {

	private static final float AMPLITUDE_DP = 10f;
	private static final int SHAKES = 4;

	private float mAmplitude;

	public ShakeAnimation() {
		setDuration(500);
		setInterpolator(new LinearInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mAmplitude = AMPLITUDE_DP * Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// sin(0) at both ends, so the view starts and ends in place
		float dx = (float) (mAmplitude * Math.sin(interpolatedTime * SHAKES * 2 * Math.PI));
		t.getMatrix().setTranslate(dx, 0);
	}
}
