package com.brivirex.utils;

/**
 * Synthetic enum switch maps
 */
final class EnumSwitchMaps {
    /**
     * Each entry maps an enum ordinal to a case number starting at 1; zero means the constant has
     * no case, so a reordered or added constant cannot shift the cases.
     */
    static final int[] dragListenerOrdinals;
	static final int[] flipDirectionOrdinals;

    static {
        dragListenerOrdinals = new int[ScaleType.values().length];

        // NoSuchFieldError is swallowed so a missing constant only leaves its slot at zero instead
        // of failing class initialisation.
        try {
            dragListenerOrdinals[ScaleType.SCALE_UP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            dragListenerOrdinals[ScaleType.SCALE_DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            dragListenerOrdinals[ScaleType.SCALE_CYCLE.ordinal()] = 3;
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
