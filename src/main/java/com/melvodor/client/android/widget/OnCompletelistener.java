package com.melvodor.client.android.widget;

/**
 * Told when a sound has finished playing.
 */
public interface OnCompletelistener {

	void onComplete();
}
