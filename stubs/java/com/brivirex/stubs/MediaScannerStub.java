package com.brivirex.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * STAND-IN, NOT PART OF THE APP. Replaces the media scanner's answer to a rescan request: on
 * Intent.ACTION_MEDIA_SCANNER_SCAN_FILE (file: data) it rescans external storage into
 * {@link MediaStoreStub} and then broadcasts Intent.ACTION_MEDIA_SCANNER_FINISHED with the file:
 * URI of the scanned folder. Tests and the launcher register it with {@link #register(Context)}.
 */
public class MediaScannerStub extends BroadcastReceiver {

    /** Registers a scanner on the application context and returns it. */
    public static MediaScannerStub register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        MediaScannerStub receiver = new MediaScannerStub();
        context.getApplicationContext().registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescans all external storage and ignores the intent's file, which Android's scanner
        // scans alone.
        MediaStoreStub.scan(context);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }
}
