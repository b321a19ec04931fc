/*
 * Holds one UsbReader in a public field, which stays null until something assigns it.
 */
package com.brivirex.usb;

public final class UsbReaderHolder {
   public UsbReader readerThread;

   public UsbReaderHolder() {
   }
}
