// Part of the back-end stand-in (see BackEnd): what the chat asks of the REST back end. A picture or voice message's
// file is uploaded first and kept with the other uploads in `files` (see Tasks); the message then carries the
// address, which file.do (Mine) serves. The server time comes from this machine's clock. A group's history is the
// room's history that the XMPP server keeps, read there with the stand-in's own account (see Notices) and the
// room's password.
package backend;

import com.google.gson.Gson;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Chat {

    /** The password that the app gives the rooms it joins (XmppManager), which a member knows. */
    private static final String ROOM_PASSWORD = "pwd";

    private Chat() {
    }

    static void register() {
        BackEnd.endpoint("appfileupload.php", Chat::upload);
        BackEnd.endpoint("listGroupChat.do", Chat::groupChatList);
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

    /**
     * The messages of a room (mucRoomName) sent before timestamp, newest first, each as the stanza that the server
     * handled for the asking user (jid): the user's own as sent into the room, the others' as delivered to the user.
     */
    private static Object groupChatList(BackEnd.Request request) throws Exception {
        String room = request.get("mucRoomName");
        String user = request.get("jid") + "@" + Notices.HOST;
        MultiUserChat chat = MultiUserChatManager.getInstanceFor(Notices.connection()).getMultiUserChat(room);
        chat.join("history" + BackEnd.newId(), ROOM_PASSWORD);
        List<Object> items = new ArrayList<Object>();
        for (Message message; (message = chat.nextMessage(500)) != null; ) {
            Map<?, ?> body = message.getBody() == null ? null : new Gson().fromJson(message.getBody(), Map.class);
            if (body == null || ((Number) body.get("time")).longValue() >= Long.parseLong(request.get("timestamp"))) {
                continue;
            }
            String nick = message.getFrom().substring(room.length() + 1);
            Message handled = new Message(nick.equals(request.get("jid")) ? room : user, Message.Type.groupchat);
            handled.setFrom(nick.equals(request.get("jid")) ? user : message.getFrom());
            handled.setStanzaId(message.getStanzaId());
            handled.setBody(message.getBody());
            items.add(0, BackEnd.json("msg", handled.toXML().toString()));
        }
        chat.leave();
        return BackEnd.ok(items);
    }
}
