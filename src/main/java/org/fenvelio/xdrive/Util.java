package org.fenvelio.xdrive;

import java.util.Locale;

// helpers
final class Util {
    // file size as text: bytes below 1024, then one decimal with KB, MB, GB and on
    static String toStrSizeFile(Long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        var units = "KMGTPE";
        var size = (double) bytes;
        var unit = -1;
        while (size >= 1024 && unit < units.length() - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %cB", size, units.charAt(unit));
    }
}
