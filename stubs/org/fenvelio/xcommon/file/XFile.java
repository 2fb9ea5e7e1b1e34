// stands in for the maker's xcommon library: file helpers
package org.fenvelio.xcommon.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// file helpers
public final class XFile {
    // removes a file, or a folder with all it holds
    public static void rm(String path) throws IOException {
        try (var walk = Files.walk(Paths.get(path))) {
            for (var p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    // exist
    public static boolean exist(String path) {
        return new File(path).exists();
    }

    // is file
    public static boolean isfile(String path) {
        return new File(path).isFile();
    }

    // is dir
    public static boolean isdir(String path) {
        return new File(path).isDirectory();
    }

    // names in a folder
    public static List<String> ls(String path) {
        return Arrays.asList(new File(path).list());
    }

    // last name of a path, a trailing "/" ignored
    public static String basename(String path) {
        return new File(path).getName();
    }

    // collapses repeated "/", keeping a trailing one
    public static String normpath(String path) {
        return path.replaceAll("/+", "/");
    }
}
