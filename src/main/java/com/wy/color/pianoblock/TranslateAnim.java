/*
 * A TranslateAnimation that can freeze in place: while paused, it keeps pushing its start time
 * forward so the elapsed time never grows. After every frame it records the current vertical
 * offset.
 */
package com.wy.color.pianoblock;

import app.util.DebugLogger;
import android.graphics.Matrix;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class TranslateAnim extends TranslateAnimation
{
	public TranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}

	private boolean mPaused = false;

	private float[] matrixValues = new float[9];

	private float actualDx;

	public float actualDy  = 0;

	public long mElapsedAtPause = 0;

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (mPaused && mElapsedAtPause == 0) {
			mElapsedAtPause = currentTime - getStartTime();
			DebugLogger.log("mElapsedAtPause================" + mElapsedAtPause);
		}
		// Example: the animation starts at 1000 and is paused, and its first paused frame at 1300
		// gives an elapsed time of 300. At frame 2000 the start moves to 1700, so the elapsed time
		// stays 300, and after resume the animation continues from 300.
		if (mPaused) setStartTime(currentTime - mElapsedAtPause);
		boolean more = super.getTransformation(currentTime, outTransformation);
		outTransformation.getMatrix().getValues(matrixValues);
		actualDy = matrixValues[Matrix.MTRANS_Y]; // how far the view is drawn below its layout place
		return more;
	}

	public void pause() {
		mElapsedAtPause = 0;
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}


}
