/*
 * Declares the contract for a touch-driven seek bar view. It takes progress as a float on the
 * MIN_PROGRESS to MAX_PROGRESS scale and accepts drawables and ad marker times for display.
 * Through SeekBarUIListener it passes on the start, change and stop of a drag.
 */
package com.jalvilix.androidsdk.player;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface SeekBarView extends View.OnTouchListener {
	float MIN_PROGRESS                   = 0.00F;
	float MAX_PROGRESS                   = 100.00F;
	float DEFAULT_MAX_PROGRESS           = 100.00F;

	void onProgressChangeEvent(float progress);

	void onStartTrackTouchEvent();

	void onStopTrackTouchEvent(float progress);

	void setJalvilixSeekBarUIListener(SeekBarUIListener listener);

	void setProgress(float progress);

	void setThumbDrawable(Drawable drawable);

	void setProgressDrawable(Drawable drawable);

	void setSecondaryProgressDrawable(Drawable drawable);

	void setAdMarkers(double[] timestamps);

	interface SeekBarUIListener {
		void onStartTrackTouchEvent();

		void onProgressChangeEvent(float progress);

		void onStopTrackTouchEvent(float progress);
	}
}
