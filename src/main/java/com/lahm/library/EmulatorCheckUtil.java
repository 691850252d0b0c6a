/*
 * A stateless singleton; the check reads only android.os.Build fields, so repeating it gives the
 * same answer.
 */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check from the build's system properties: each property that only emulators show adds
 * one suspicion; two or more mean an emulator, and the findings go to the callback.
 */
public class EmulatorCheckUtil {

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        StringBuilder found = new StringBuilder();
        int suspectCount = 0;
        // String.valueOf turns a null field into the text null, so toLowerCase cannot throw here.
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase();
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || hardware.contains("nox") || hardware.contains("ttvm")) {
            suspectCount++;
            found.append("hardware=").append(Build.HARDWARE).append(';');
        }
        String product = (Build.PRODUCT + "|" + Build.MODEL).toLowerCase();
        if (product.contains("sdk") || product.contains("emulator") || product.contains("simulator")) {
            suspectCount++;
            // This entry records the lowercased product|model pair, while the other entries keep
            // the raw Build values.
            found.append("product=").append(product).append(';');
        }
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        if (fingerprint.startsWith("generic") || fingerprint.contains("vbox") || fingerprint.contains("emulator")) {
            suspectCount++;
            found.append("fingerprint=").append(Build.FINGERPRINT).append(';');
        }
        // Example: hardware ranchu and fingerprint generic/x give a count of 2, so the callback
        // gets hardware=ranchu;fingerprint=generic/x; and the result is true. A single match
        // returns false and the callback is not called.
        if (suspectCount < 2) {
            return false;
        }
        if (callback != null) {
            callback.findEmulator(found.toString());
        }
        return true;
    }
}
