/*
 * Holds app_menu as its one compile-time int constant, inlined into readers.
 */
package com.brivirex.Select;

public final class MenuIds {
   public static final int app_menu = 2131296256;
}
