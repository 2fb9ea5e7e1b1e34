/*
 * Serves one directory tree over REST. DELETE removes an entry, POST stores the request at a path,
 * and GET either serves a file or lists a directory as JSON or HTML. Both constructors set the
 * name and then hand a config to init, which reads dirRoot and registers three wildcard handlers
 * on a new server. Each handler appends the request path to dirRoot and answers 403 when isInRoot
 * places the result outside the root. Listings become FileProp entries with directories first, and
 * the HTML page passes names and links through escapeHtml.
 */
package org.fenvelio.xdrive;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.fenvelio.xcommon.base.XObject;
import org.fenvelio.xcommon.config.XConfig;
import org.fenvelio.xcommon.entity.XLs;
import org.fenvelio.xcommon.file.XFile;
import org.fenvelio.xcommon.time.XTime;
import org.fenvelio.xrest.XRestServer;

// file drive served over rest
public final class XDrive extends XObject {
    private static final long serialVersionUID = 1L;

    String name;
    String dirRoot;

    XRestServer server;

    // main
    public static void main(String[] args) {
        // The first argument is the config name; with no arguments this throws before any server
        // is built.
        new XDrive(args[0]);
    }

    // constructor (name)
    public XDrive(@NonNull String name) {
        super();
        this.name = name;
        var config = new XConfig(name);

        init(config);
    }

    // constructor (config)
    public XDrive(@NonNull XConfig config) {
        super();
        // The name comes from the config, so both constructors leave it set before init runs.
        this.name = config.getName();

        init(config);
    }

    // init
    void init(@NonNull XConfig config) {
        // The root is joined to request paths by plain string concatenation, with no separator
        // added.
        dirRoot = config.getStr("dirRoot");

        // rest server
        server = new XRestServer(config, s -> {
            // delete
            s.delete("*", req -> {
                var path = req.getPath();
                var pathFull = dirRoot + path;
                if (!isInRoot(dirRoot, pathFull)) {
                    // Throwing the halt ends the handler, so rm is never reached for a path
                    // outside the root.
                    throw s.halt(403, "Forbidden path " + path);
                }
                XFile.rm(pathFull);

                return "Deleted " + path;
            });

            // post
            s.post("*", req -> {
                var pathFull = dirRoot + req.getPath();
                if (!isInRoot(dirRoot, pathFull)) {
                    throw s.halt(403, "Forbidden path " + req.getPath());
                }
                // Whatever store returns becomes the response body.
                return req.store(pathFull);
            });

            // get
            s.get("*", (req, resp) -> {
                // path
                var path = req.getPath();
                var pathFull = dirRoot + path;

                // validate
                if (!isInRoot(dirRoot, pathFull)) {
                    throw s.halt(403, "Forbidden path " + path);
                }
                // This check comes after the root check, so a path outside the root gets 403
                // whether or not it exists.
                if (!XFile.exist(pathFull)) {
                    throw s.halt(404, "No path " + path);
                }

                // file
                if (XFile.isfile(pathFull)) {
                    return resp.serve(pathFull);
                }

                // dir
                List<String> lsFile = new ArrayList<>();
                List<String> lsDir = new ArrayList<>();
                // Names are sorted before being split, so each group keeps alphabetical order;
                // entries that are neither a file nor a directory are dropped.
                XFile.ls(pathFull).stream().sorted().forEach(name -> {
                    var pathInner = pathFull + "/" + name;
                    if (XFile.isdir(pathInner)) {
                        // The trailing slash marks directories in both the link and the displayed
                        // name, and it also carries into the path built below.
                        name += "/";
                        lsDir.add(name);
                    }
                    if (XFile.isfile(pathInner)) {
                        lsFile.add(name);
                    }
                });

                // Directories come first, then files.
                List<String> lsName = new ArrayList<>();
                lsName.addAll(lsDir);
                lsName.addAll(lsFile);

                var lsFileProp = lsName.stream().map(name -> {
                    var pathInner = pathFull + "/" + name;
                    var file = new File(pathInner);
                    // The link is normalised relative to the request path, not the disk path; for
                    // example, 12345 ms from lastModified is stored as 12 s.
                    return FileProp.builder().name(name).path(XFile.normpath(path + "/" + name)).size(file.length())
                            .timeModified(file.lastModified() / 1000).build();
                }).collect(Collectors.toList());

                // Only an exact format=json returns the entry list; a missing or any other value
                // falls through to HTML.
                if (req.getQuery().getStr("format", "html").equals("json")) {
                    return new XLs(lsFileProp);
                }

                // html
                var nameDir = XFile.basename(pathFull);

                // header
                resp.getHeader().put("Content-Type", "text/html");

                // body
                var builder = new StringBuilder();
                builder.append(String.join("", //
                        "<!DOCTYPE html>", //

                        "<html>", //

                        // style
                        "<style>", //
                        "table {", //
                        "font-family: arial, sans-serif;", //
                        "border-collapse: collapse;", //
                        "width: 100%;", "}", //

                        "td, th {", //
                        "border: 1px solid #eeeeee;", //
                        "text-align: left;", //
                        "padding: 8px;", "}", //

                        "th:last-child,", //
                        "td:last-child {", //
                        "text-align: right;", "}", //

                        "tr:nth-child(even) {", //
                        "background-color: #eeeeee;", "}", //
                        "</style>", //

                        // head
                        "<head>", //
                        "<title>", //
                        escapeHtml(nameDir), //
                        "</title>", //
                        "</head>", //

                        // body
                        "<body>", //

                        // table head
                        "<table>", //
                        "<thead>", //
                        "<tr>", //
                        "<th>Name</th>", //
                        "<th>Size</th>", //
                        "<th>Modified</th>", //
                        "</tr>", //
                        "</thead>", //

                        "<tbody>"));

                // rows
                lsFileProp.forEach(prop -> {
                    // Each link and name is escaped because file names may contain quotes or angle
                    // brackets; the time is shown at whole-second precision, so the 12 s above
                    // prints as 12000 ms.
                    builder.append(String.join("", //
                            "<tr>", //
                            "<td>", //
                            "<a href=\"", escapeHtml(prop.getPath()), "\">", //
                            escapeHtml(prop.getName()), //
                            "</a>", //
                            "</td>", //
                            "<td>", //
                            Util.toStrSizeFile(prop.getSize()), //
                            "</td>", //
                            "<td>", //
                            XTime.toStrMs(prop.getTimeModified() * 1000, "yyyy-MM-dd HH:mm:ss.SSS"), //
                            "</td>", //
                            "</tr>"));
                });

                builder.append(String.join("", //
                        "</tbody>", //
                        "</table>", //

                        "</body>", //
                        "</html>"));
                // The Content-Type header was set to text/html before this body is returned.
                return builder.toString();
            });
        });
    }

    // checks that a full path lies within the root directory
    private static boolean isInRoot(String dirRoot, String pathFull) {
        try {
            // Both paths are made absolute and normalised, so ".." segments are resolved before
            // comparing. For example, root /srv/drive with request /../etc gives /srv/etc, which
            // falls outside the root and is refused.
            var base = Paths.get(dirRoot + "/").toAbsolutePath().normalize();
            var target = Paths.get(pathFull).toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so /srv/drive2 is not counted as
            // inside /srv/drive.
            return target.startsWith(base);
        } catch (InvalidPathException e) {
            // A path string the platform cannot parse is treated as outside the root.
            return false;
        }
    }

    // escapes text for html content and attributes
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again. With & handled last, "<" would end up as "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    // dispose
    public void close() {
        // The server is created in init, which both constructors call, so it is set by the time
        // close can be called.
        server.close();
    }

    // get
    public String getName() {
        return name;
    }

    public String getDirRoot() {
        return dirRoot;
    }
}
