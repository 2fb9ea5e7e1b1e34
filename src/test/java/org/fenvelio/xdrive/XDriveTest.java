/*
 * Runs an XDrive end to end: each test starts one on a free local port over a fresh root folder,
 * writes files with write, sends real HTTP requests with send, and checks status, headers, body
 * text or files on disk. The start and stop hooks run around every test, so no server or files
 * carry over between tests.
 */
package org.fenvelio.xdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Properties;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.fenvelio.xcommon.config.XConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// xdrive over http
public class XDriveTest {
    /**
     * JUnit makes a new temporary folder per test and deletes it afterwards; root sits inside it,
     * so tmp's other files lie outside the drive.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File root;
    int port;
    XDrive drive;

    // start a drive over a new folder
    @Before
    public void start() throws Exception {
        root = tmp.newFolder("root");
        // Binding port 0 lets the system pick a free port; the socket closes here so the drive can
        // bind the same number.
        try (var socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        var props = new Properties();
        props.setProperty("port", "" + port);
        props.setProperty("dirRoot", root.getPath());
        // The config name "test" is what drive.getName() must return in listsFolderAsHtml.
        drive = new XDrive(new XConfig("test", props));
    }

    // stop
    @After
    public void stop() {
        // After-methods run even when a test fails, so the next test can start its own server.
        drive.close();
    }

    // sends a request
    HttpResponse<String> send(String method, String path, String body) throws Exception {
        var request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    // writes a file under the root
    File write(String path, byte[] bytes) throws Exception {
        var file = new File(root, path);
        // Creates missing folders such as "z" for "z/in.txt"; for a name directly under root the
        // parent already exists.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void listsFolderAsHtml() throws Exception {
        assertEquals("test", drive.getName());
        // The name holds <, & and >, so the listing must escape it; "hello!" is 6 bytes, under
        // 1024, so its size shows as "6 B".
        write("a<&>.txt", "hello!".getBytes());
        // 1536 bytes is 1536 / 1024 = 1.5, shown by Util.toStrSizeFile as "1.5 KB".
        write("big.bin", new byte[1536]);
        write("z/in.txt", new byte[1]);
        var resp = send("GET", "/", "");
        assertEquals("text/html", resp.headers().firstValue("Content-Type").get());
        var body = resp.body();
        assertTrue(body.contains("<title>root</title>"));
        var rows = body.substring(body.indexOf("<tbody>"));
        // Folders come before files and carry a trailing slash in both link and text.
        assertTrue(rows.startsWith("<tbody><tr><td><a href=\"/z/\">z/</a></td>"));
        assertTrue(rows.contains("<a href=\"/a&lt;&amp;&gt;.txt\">a&lt;&amp;&gt;.txt</a></td><td>6 B</td>"));
        assertTrue(rows.indexOf("a&lt;") < rows.indexOf("big.bin"));
        assertTrue(rows.contains("<td>1.5 KB</td>"));
        assertTrue(rows.matches("(?s).*<td>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.000</td>.*"));
        // The "xml" format is expected to give the same HTML as no format.
        assertEquals(body, send("GET", "/?format=xml", "").body());
        assertTrue(send("GET", "/z/", "").body().contains("<title>z</title><"));
    }

    @Test
    public void listsFolderAsJson() throws Exception {
        var file = write("sub/b.txt", "abc".getBytes());
        write("sub/a/x", new byte[0]);
        var resp = send("GET", "/sub?format=json", "");
        assertEquals("application/json", resp.headers().firstValue("Content-Type").get());
        var ls = new Gson().fromJson(resp.body(), JsonObject.class).getAsJsonArray("ls");
        assertEquals(2, ls.size());
        // The folder "a" comes first, its path ending in "/".
        assertEquals("/sub/a/", ls.get(0).getAsJsonObject().get("path").getAsString());
        var prop = ls.get(1).getAsJsonObject();
        assertEquals("b.txt", prop.get("name").getAsString());
        assertEquals("/sub/b.txt", prop.get("path").getAsString());
        assertEquals(3, prop.get("size").getAsLong());
        // timeModified is in seconds, so the file's millisecond time is divided by 1000.
        assertEquals(file.lastModified() / 1000, prop.get("timeModified").getAsLong());
    }

    @Test
    public void servesFile() throws Exception {
        write("d/a.txt", "hello".getBytes());
        var resp = send("GET", "/d/a.txt", "");
        assertEquals(200, resp.statusCode());
        assertEquals("text/plain", resp.headers().firstValue("Content-Type").get());
        assertEquals("hello", resp.body());
    }

    @Test
    public void storesBody() throws Exception {
        write("n/f.txt", "old content".getBytes());
        // The reply is the byte count stored; 5 bytes replace 11, and the check below shows no old
        // bytes are left.
        assertEquals("5", send("POST", "/n/f.txt", "hello").body());
        // Missing folders "new" and "deep" must be created.
        assertEquals("2", send("POST", "/new/deep/g.txt", "hi").body());
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(root, "n/f.txt").toPath()));
        assertArrayEquals("hi".getBytes(), Files.readAllBytes(new File(root, "new/deep/g.txt").toPath()));
    }

    @Test
    public void deletesFileAndFolder() throws Exception {
        write("d/e/f.txt", new byte[1]);
        write("g.txt", new byte[1]);
        // Deleting "/d" must also remove the nested "e/f.txt".
        assertEquals("Deleted /d", send("DELETE", "/d", "").body());
        assertEquals("Deleted /g.txt", send("DELETE", "/g.txt", "").body());
        assertFalse(new File(root, "d").exists());
        assertFalse(new File(root, "g.txt").exists());
    }

    @Test
    public void refusesMissingAndOutsidePaths() throws Exception {
        var resp = send("GET", "/x", "");
        assertEquals(404, resp.statusCode());
        assertEquals("No path /x", resp.body());
        tmp.newFile("secret.txt");
        // "%2e%2e" encodes "..", and secret.txt is a sibling of root, so a 200 would mean a file
        // outside root was served.
        assertNotEquals(200, send("GET", "/%2e%2e/secret.txt", "").statusCode());
    }
}
