/*
 * Small helpers for the walle commands: an empty-text check and cleanup of output-directory names.
 */
package com.meituan.android.walle.utils;

import java.io.File;

public final class Util {
    public static boolean isTextEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static File removeDirInvalidChar(File dir) {
        String osName = System.getProperties().getProperty("os.name");
        // Only on Windows are double quotes removed from the last name part; on other systems the
        // directory comes back unchanged.
        if (osName.toUpperCase().startsWith("WINDOWS")) {
            String name = dir.getName();
            name = name.replaceAll("\"", "");
            dir = new File(dir.getParent(), name);
        }
        return dir;
    }
}
