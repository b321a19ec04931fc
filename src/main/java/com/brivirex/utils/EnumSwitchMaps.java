package com.brivirex.utils;

/**
 * Ordinal-to-case tables for switches over ScaleType and FlipDirection.
 */
final class EnumSwitchMaps {
    /**
     * Each entry maps an enum ordinal to a case number starting at 1; zero means the constant has
     * no case (SCALE_NONE has no entry and stays zero), so a reordered or added constant cannot
     * shift the cases.
     */
    static final int[] scaleTypeOrdinals;
	static final int[] flipDirectionOrdinals;

    static {
        scaleTypeOrdinals = new int[ScaleType.values().length];

        // NoSuchFieldError is swallowed so a missing constant only leaves its slot at zero instead
        // of failing class initialisation.
        try {
            scaleTypeOrdinals[ScaleType.SCALE_UP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            scaleTypeOrdinals[ScaleType.SCALE_DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            scaleTypeOrdinals[ScaleType.SCALE_CYCLE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

		flipDirectionOrdinals = new int[FlipDirection.values().length];
		try {
			flipDirectionOrdinals[FlipDirection.LEFT_RIGHT.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			flipDirectionOrdinals[FlipDirection.RIGHT_LEFT.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
    }
}
