/*
 * Two flip directions, each turning through 180 degrees in the opposite sense of the other.
 */
package com.brivirex.utils;

public enum FlipDirection {
	LEFT_RIGHT,
	RIGHT_LEFT;

	public static float getDefaultAngle() {
		return 0.0F;
	}

	public static float getResetAngle() {
		return 0.0F;
	}

	/**
	 * LEFT_RIGHT runs from -90 to 90 and RIGHT_LEFT from 90 to -90, as getEndAngle mirrors.
	 */
	public final float getStartAngle() {
		switch (this) {
		case LEFT_RIGHT:
			return -90.0F;
		case RIGHT_LEFT:
			return 90.0F;
		default:
			return 0.0F;
		}
	}

	public final float getEndAngle() {
		switch (this) {
		case LEFT_RIGHT:
			return 90.0F;
		case RIGHT_LEFT:
			return -90.0F;
		default:
			return 0.0F;
		}
	}

	public final FlipDirection opposite() {
		switch (this) {
		case LEFT_RIGHT:
			return RIGHT_LEFT;
		case RIGHT_LEFT:
			return LEFT_RIGHT;
		default:
			return null;
		}
	}

}
