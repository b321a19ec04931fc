/*
 * Callback that reports a float progress value for a given view.
 */
package com.brivirex.controls;

import android.view.View;

public interface ViewProgressListener {
	
	void onProgress(View view, float value);

}
