package com.brivirex.Select;

/**
 * Menu resource ID for the options menu.
 */
public final class Menu2 {
   public static final int app_menu = 2131296256;
}
