package com.brivirex.utils;

public enum ScaleType {
	SCALE_UP, SCALE_DOWN, SCALE_CYCLE, SCALE_NONE;

	/**
	 * Progress n is expected in 0 to 1; results stay between 0.01 and 1 so the view never
	 * collapses to zero size.
	 */
	public final float getScale(final float n) {
		final float n2 = 1.0f;
		float n3 = 0.0f;
		switch (this) {
		case SCALE_NONE: {
			n3 = n2;
			break;
		}
		case SCALE_CYCLE: {
			// CYCLE shrinks from 1 to 0.01 by halfway, then grows back: n = 0.75 gives 0.505.
			if (n > 0.5) {
				n3 = (n - 0.5f) * 0.99f * 2.0f + 0.01f;
				break;
			}
			else {
				n3 = n2 - n * 2.0f * 0.99f;
				break;
			}
		}
		case SCALE_UP: {
			n3 = 0.01f + 0.99f * n;
			break;
		}
		case SCALE_DOWN: {
			n3 = n2 - 0.99f * n;
			break;
		}
		}
		return n3;
	}

	/**
	 * As getScale, with depth as the smallest scale in place of 0.01: getScale(n) == apply(0.01f, n).
	 */
	public final float apply(final float depth, final float n) {
		switch (this) {
		case SCALE_UP:
			return depth + (1.0f - depth) * n;
		case SCALE_DOWN:
			return 1.0f - (1.0f - depth) * n;
		case SCALE_CYCLE:
			return n > 0.5 ? depth + (1.0f - depth) * (n - 0.5f) * 2.0f : 1.0f - (1.0f - depth) * n * 2.0f;
		default:
			return 1.0f;
		}
	}
}
