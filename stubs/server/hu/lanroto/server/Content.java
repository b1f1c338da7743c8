package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.server.LocalServer.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The local stand-in server's static content (not the real server's): the files of
 * stubs/server/content by their URL path, and files built when the server starts. In XML files
 * ${server} becomes the server's address, so the URLs they give lead back to it.
 */
final class Content implements LocalServer.Route {
    final File dir;
    private final Map<String, byte[]> built = new HashMap<>();

    Content(File dir) {
        this.dir = dir;
    }

    void put(String path, byte[] data) {
        built.put(path, data);
    }

    public Reply handle(Request request) throws Exception {
        String path = request.path.substring(1);
        byte[] data = built.get(path);
        File file = new File(dir, path);
        if (data == null && !file.isFile()) {
            return Reply.notFound(request.path);
        }
        if (data == null) {
            data = Files.readAllBytes(file.toPath());
        }
        if (path.endsWith(".xml")) {
            return Reply.xml(new String(data, StandardCharsets.UTF_8).replace("${server}", request.base));
        }
        return new Reply(200, "application/octet-stream", data);
    }
}
