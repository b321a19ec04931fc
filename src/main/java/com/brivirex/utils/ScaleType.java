package com.brivirex.utils;

public enum ScaleType {
	SCALE_UP, SCALE_DOWN, SCALE_CYCLE, SCALE_NONE;

	/**
	 * Progress is expected in 0 to 1; results stay between 0.01 and 1 so the view never
	 * collapses to zero size.
	 */
	public final float getScale(final float progress) {
		float scale = 0.0f;
		switch (this) {
		case SCALE_NONE: {
			scale = 1.0f;
			break;
		}
		case SCALE_CYCLE: {
			// CYCLE shrinks from 1 to 0.01 by halfway, then grows back: progress = 0.75 gives 0.505.
			if (progress > 0.5) {
				scale = (progress - 0.5f) * 0.99f * 2.0f + 0.01f;
				break;
			}
			else {
				scale = 1.0f - progress * 2.0f * 0.99f;
				break;
			}
		}
		case SCALE_UP: {
			scale = 0.01f + 0.99f * progress;
			break;
		}
		case SCALE_DOWN: {
			scale = 1.0f - 0.99f * progress;
			break;
		}
		}
		return scale;
	}

	/**
	 * As getScale, with depth as the smallest scale in place of 0.01: getScale(p) == apply(0.01f, p).
	 */
	public final float apply(final float depth, final float progress) {
		switch (this) {
		case SCALE_UP:
			return depth + (1.0f - depth) * progress;
		case SCALE_DOWN:
			return 1.0f - (1.0f - depth) * progress;
		case SCALE_CYCLE:
			return progress > 0.5 ? depth + (1.0f - depth) * (progress - 0.5f) * 2.0f : 1.0f - (1.0f - depth) * progress * 2.0f;
		default:
			return 1.0f;
		}
	}
}
