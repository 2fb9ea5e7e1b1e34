// stands in for the maker's xrest library: a rest request, over Spark's
package org.fenvelio.xrest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.fenvelio.xcommon.config.XConfig;

import spark.Request;

// rest request
public class XRestReq {
    final Request request;

    // constructor (request)
    XRestReq(Request request) {
        this.request = request;
    }

    // decoded request path
    public String getPath() {
        return request.pathInfo();
    }

    // query parameters
    public XConfig getQuery() {
        var props = new Properties();
        request.queryParams().forEach(key -> props.setProperty(key, request.queryParams(key)));
        return new XConfig("query", props);
    }

    // stores the body at the path, making missing parent folders; gives the bytes stored
    public long store(String path) throws Exception {
        var file = Paths.get(path).toAbsolutePath();
        var body = request.bodyAsBytes();
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        return body.length;
    }
}
