// stands in for the maker's xrest library: a rest response
package org.fenvelio.xrest;

import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

// rest response
public class XRestResp {
    @Getter
    final Map<String, String> header = new HashMap<>();

    // serve a file's bytes, typed by its name
    public byte[] serve(String path) throws Exception {
        var type = URLConnection.guessContentTypeFromName(path);
        header.put("Content-Type", type == null ? "application/octet-stream" : type);
        return Files.readAllBytes(Paths.get(path));
    }
}
