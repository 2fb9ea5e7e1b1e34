// stands in for the maker's xcommon library: time helpers
package org.fenvelio.xcommon.time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

// time helpers
public final class XTime {
    // formats epoch milliseconds by the pattern, in the local zone
    public static String toStrMs(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }
}
