package com.brivirex.utils;

/**
 * Synthetic enum switch map
 */
final class ScaleTypeSwitchMap {
    /**
     * Same ordinal-to-case scheme as the other switch maps; SCALE_NONE has no entry and stays
     * zero.
     */
    static final int[] scaleTypeOrdinals;

    static {
        scaleTypeOrdinals = new int[ScaleType.values().length];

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

    }
}
