/*
 * Callbacks that ClickDetector fires for single and double taps.
 */
package com.brivirex.utils;

import android.view.View;

public interface TapListener {
	void onSingleTap(final View view);

	void onDoubleTap(final View view);
}
