// Part of the back-end stand-in (see BackEnd): what the chat asks of the REST back end. A picture or voice message's
// file is uploaded first and kept with the other uploads in `files` (see Tasks); the message then carries the
// address, which file.do (Mine) serves. The server time comes from this machine's clock.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

final class Chat {

    private Chat() {
    }

    static void register() {
        BackEnd.endpoint("appfileupload.php", Chat::upload);
        BackEnd.endpoint("sysdate.do", request -> BackEnd.json("result", 1, "msg", "", "data", System.currentTimeMillis()));
    }

    /**
     * Keeps the files sent as file[] and answers their addresses: a picture's as its small and big address (the
     * same file here), any other file's (a voice recording) as the address alone.
     */
    private static Object upload(BackEnd.Request request) throws IOException {
        List<Object> urls = new ArrayList<Object>();
        for (String name = "file[]"; request.files.containsKey(name); name = "file[]#" + (urls.size() + 1)) {
            byte[] bytes = request.files.get(name);
            String url = Tasks.keepFile(request, "http://up.im.fenvolio.net/imfiles_common/file.do?id=", bytes);
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
            urls.add(type != null && type.startsWith("image/") ? BackEnd.json("smallurl", url, "bigurl", url) : url);
        }
        return urls.isEmpty() ? BackEnd.json("code", 0, "msg", "没有文件") : BackEnd.json("code", 1, "msg", "", "downloadUrl", urls);
    }
}
