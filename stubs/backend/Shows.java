// Part of the back-end stand-in (see BackEnd): shows (posts): feeds, one post, likes, replies, posting, reminders.
// A post (table "shows": showId, jid, schoolId, belong 1 square / 2 class / 3 a teacher's activity, isBoth (a
// class post that also goes to the square), content, resourceUrl (comma-separated), time, and for activities
// title, classStr, lookType, type) is seen in the square by its school, in the class feed by the author's
// classmates (table "class_users"), and in the follow feed by those who hold the author as a friend (table
// "friends"). Replies (table "show_replies": replyId, showId, jid, content, time, replyJid) and likes (table
// "show_praises": showId, jid) hang on a post.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Shows {

    private static final int PAGE_SIZE = 10;
    private static final int CONTENT_LIMIT = 500;

    private Shows() {
    }

    static void register() {
        BackEnd.endpoint("pushDynamic.do", Shows::pushDynamic);
        BackEnd.endpoint("getDynamicList.do", Shows::dynamicList);
        BackEnd.endpoint("getPersonalDynamicList.do", Shows::personalDynamicList);
        BackEnd.endpoint("getDynamicById.do", Shows::dynamicById);
        BackEnd.endpoint("complainById.do", Shows::complain);
        BackEnd.endpoint("dynamicMessageList.do", Shows::messageList);
        BackEnd.endpoint("taskfileupload.php", Shows::upload);
    }

    /**
     * Without objectId: a new post by jid (belong, isBoth, content, resourceUrl, and for activities title,
     * classStr, lookType, type). With objectId: an action on a post (objectType 1) or on a reply (objectType 2)
     * by type: 1 replies with content (to the reply's author when on a reply), 2 likes, 3 takes the like back,
     * 4 deletes (the author's own post or reply only). A reply answers with the stored reply.
     */
    private static Object pushDynamic(BackEnd.Request request) {
        String jid = request.get("jid");
        String objectId = request.get("objectId");
        if (objectId == null || objectId.length() == 0) {
            String content = request.get("content");
            if (content == null || content.trim().length() == 0) {
                return BackEnd.fail("内容不能为空");
            }
            BackEnd.table("shows").add(BackEnd.json("showId", String.valueOf(BackEnd.newId()), "jid", jid,
                    "schoolId", request.get("schoolId"), "belong", request.getInt("belong", 1),
                    "isBoth", request.getInt("isBoth", 0), "content", content, "resourceUrl", request.get("resourceUrl"),
                    "title", request.get("title"), "classStr", request.get("classStr"),
                    "lookType", request.getInt("lookType", 0), "type", request.getInt("type", 1),
                    "time", System.currentTimeMillis()));
            return BackEnd.json("result", 1, "msg", "发布成功");
        }
        boolean onReply = request.getInt("objectType", 1) == 2;
        Map<String, Object> target = BackEnd.find(onReply ? "show_replies" : "shows", onReply ? "replyId" : "showId", objectId);
        Map<String, Object> show = target == null ? null
                : onReply ? BackEnd.find("shows", "showId", target.get("showId")) : target;
        if (show == null) {
            return BackEnd.fail("该动态已被删除");
        }
        switch (request.getInt("type", 0)) {
            case 1: {
                String content = request.get("content");
                if (content == null || content.trim().length() == 0) {
                    return BackEnd.fail("内容不能为空");
                }
                Map<String, Object> reply = BackEnd.json("replyId", String.valueOf(BackEnd.newId()), "showId",
                        show.get("showId"), "jid", jid, "content", content, "time", System.currentTimeMillis(),
                        "replyJid", onReply ? target.get("jid") : null);
                BackEnd.table("show_replies").add(reply);
                tellAuthor(request, show, content);
                return BackEnd.ok(secondaryReply(reply));
            }
            case 2:
                if (praiseOf(show, jid) == null) {
                    BackEnd.table("show_praises").add(BackEnd.json("showId", show.get("showId"), "jid", jid,
                            "time", System.currentTimeMillis()));
                    tellAuthor(request, show, "[赞]");
                }
                return BackEnd.ok(null);
            case 3:
                BackEnd.table("show_praises").remove(praiseOf(show, jid));
                return BackEnd.ok(null);
            case 4:
                if (!String.valueOf(target.get("jid")).equals(jid)) {
                    return BackEnd.fail("只能删除自己发表的内容");
                }
                if (onReply) {
                    BackEnd.table("show_replies").remove(target);
                } else {
                    BackEnd.table("shows").remove(show);
                    removeWhere("show_replies", "showId", show.get("showId"));
                    removeWhere("show_praises", "showId", show.get("showId"));
                }
                return BackEnd.ok(null);
            default:
                return BackEnd.fail("不支持的操作");
        }
    }

    /**
     * Tells the post's author (unless it is the one acting) of a like ("[赞]") or reply by a message of the post
     * reminders of the screens the action came from: "belong" 2 the class dynamics (subject 402), 1 the show
     * screen (401).
     */
    private static void tellAuthor(BackEnd.Request request, Map<String, Object> show, String content) {
        int belong = request.getInt("belong", 0);
        String author = String.valueOf(show.get("jid"));
        if ((belong == 1 || belong == 2) && !author.equals(request.get("jid"))) {
            String urls = (String) show.get("resourceUrl");
            Notices.send(author, belong == 1 ? 401 : 402, request.get("jid"), "content", content, "showInfo",
                    BackEnd.json("picUrl", urls == null ? "" : urls.split(",")[0], "showId", show.get("showId"),
                            "showHint", show.get("content")));
        }
    }

    /**
     * A page (pageNum, from 1) of the posts that jid sees, newest first, by type: 1 the square of its school
     * (schoolId), 2 and 4 its classes, 3 and 5 those it follows, 6 its own.
     */
    private static Object dynamicList(BackEnd.Request request) {
        String jid = request.get("jid");
        int type = request.getInt("type", 1);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> show : BackEnd.table("shows")) {
            String author = String.valueOf(show.get("jid"));
            boolean wanted;
            if (type == 1) {
                wanted = inSquare(show) && String.valueOf(show.get("schoolId")).equals(request.get("schoolId"));
            } else if (type == 2 || type == 4) {
                wanted = inClass(show) && (author.equals(jid) || classmates(jid, author));
            } else if (type == 3 || type == 5) {
                wanted = Contacts.friend(jid, author) != null && seenBy(show, jid, request.get("schoolId"));
            } else {
                wanted = author.equals(jid);
            }
            if (wanted && ((Number) show.get("belong")).intValue() != 3) {
                rows.add(show);
            }
        }
        return page(rows, request.getInt("pageNum", 1), jid, null);
    }

    /**
     * A page of aimJid's posts that jid may see, with aimJid's profile and the number of others who have looked
     * at this page (table "show_looks": aimJid, jid).
     */
    private static Object personalDynamicList(BackEnd.Request request) {
        String jid = request.get("jid");
        String aimJid = request.get("aimJid");
        Map<String, Object> aim = BackEnd.find("users", "jid", aimJid);
        if (aim == null) {
            return BackEnd.fail("用户不存在");
        }
        if (!aimJid.equals(jid) && lookOf(aimJid, jid) == null) {
            BackEnd.table("show_looks").add(BackEnd.json("aimJid", aimJid, "jid", jid));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> show : BackEnd.table("shows")) {
            if (aimJid.equals(String.valueOf(show.get("jid"))) && ((Number) show.get("belong")).intValue() != 3
                    && seenBy(show, jid, request.get("schoolId"))) {
                rows.add(show);
            }
        }
        return page(rows, request.getInt("pageNum", 1), jid, Classes.userInfo(aimJid));
    }

    /** One post (dynamicId) with its likes and replies. */
    private static Object dynamicById(BackEnd.Request request) {
        Map<String, Object> show = BackEnd.find("shows", "showId", request.get("dynamicId"));
        if (show == null) {
            return BackEnd.fail("该动态已被删除");
        }
        return BackEnd.ok(replyData(show, request.get("jid")));
    }

    /** Keeps jid's complaint about an item (itemId) of a module (moduleId: 1 a post, 2 a reply) for a reason (type). */
    private static Object complain(BackEnd.Request request) {
        BackEnd.table("complaints").add(BackEnd.json("jid", request.get("jid"), "itemId", request.get("itemId"),
                "moduleId", request.get("moduleId"), "type", request.get("type"), "time", System.currentTimeMillis()));
        return BackEnd.json("result", 1, "msg", "举报成功");
    }

    /**
     * The likes and replies that others have given jid's posts, newest first (the reminders); the messages of them
     * not sent yet (type 2 the class dynamics', 1 the show screen's) are sent again.
     */
    private static Object messageList(BackEnd.Request request) {
        String jid = request.get("jid");
        Notices.sendPending(jid, request.getInt("type", 2) == 1 ? 401 : 402);
        List<Object> messages = new ArrayList<Object>();
        for (String table : new String[]{"show_praises", "show_replies"}) {
            for (Map<String, Object> row : BackEnd.table(table)) {
                Map<String, Object> show = BackEnd.find("shows", "showId", row.get("showId"));
                if (show != null && jid != null && jid.equals(show.get("jid")) && !jid.equals(row.get("jid"))) {
                    messages.add(BackEnd.json("showId", show.get("showId"), "type", table.equals("show_praises") ? 2 : 1,
                            "content", row.get("content"), "user", Classes.userInfo(row.get("jid")),
                            "time", row.get("time")));
                }
            }
        }
        messages.sort((a, b) -> Long.compare(time(b), time(a)));
        return BackEnd.ok(BackEnd.json("pageNum", 1, "messageList", messages));
    }

    /** Keeps the pictures uploaded for a post or activity (as Tasks keeps uploads) and answers their urls. */
    private static Object upload(BackEnd.Request request) {
        if (request.files.isEmpty()) {
            return BackEnd.fail("没有文件");
        }
        List<String> urls = new ArrayList<String>();
        for (byte[] bytes : request.files.values()) {
            urls.add(Tasks.keepFile(request, "http://files.example/imfiles/file.do?id=", bytes));
        }
        return BackEnd.json("result", 1, "msg", "", "attachUrl", urls);
    }

    /** result 1 (more pages follow), 2 (the last page) or 3 (nothing on this page), with the page's posts. */
    private static Object page(List<Map<String, Object>> rows, int pageNum, String jid, Object userInfo) {
        rows.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("showId"))),
                Long.parseLong(String.valueOf(a.get("showId")))));
        List<Object> replies = new ArrayList<Object>();
        for (Map<String, Object> row : Classes.page(rows, pageNum, PAGE_SIZE)) {
            replies.add(replyData(row, jid));
        }
        int result = Classes.pageResult(rows.size(), pageNum, PAGE_SIZE);
        Map<String, Object> data = BackEnd.json("pageNum", pageNum, "userReplyList", replies, "contentLimit", CONTENT_LIMIT);
        if (userInfo != null) {
            data.put("userInfo", userInfo);
            data.put("lookNum", looks(((Map<?, ?>) userInfo).get("userId")));
        }
        return BackEnd.json("result", result, "msg", result == 3 ? "没有更多动态了" : "", "data", data);
    }

    /** A post as ReplyData reads it, as seen by jid. */
    private static Map<String, Object> replyData(Map<String, Object> show, String jid) {
        List<Object> resources = new ArrayList<Object>();
        String urls = (String) show.get("resourceUrl");
        if (urls != null && urls.length() > 0) {
            for (String url : urls.split(",")) {
                resources.add(BackEnd.json("resourceUrl", url));
            }
        }
        List<Object> praises = new ArrayList<Object>();
        for (Map<String, Object> praise : BackEnd.table("show_praises")) {
            if (praise.get("showId").equals(show.get("showId"))) {
                Map<String, Object> user = Classes.userInfo(praise.get("jid"));
                praises.add(BackEnd.json("priseUserJid", praise.get("jid"), "priseUserName", user.get("userName")));
            }
        }
        List<Object> replies = new ArrayList<Object>();
        for (Map<String, Object> reply : BackEnd.table("show_replies")) {
            if (reply.get("showId").equals(show.get("showId"))) {
                replies.add(secondaryReply(reply));
            }
        }
        long time = time(show);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        int daysAgo = today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                ? today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR) : -1;
        int belong = ((Number) show.get("belong")).intValue();
        Map<String, Object> data = BackEnd.json("replyId", show.get("showId"), "replyContent", show.get("content"),
                "replyTitle", show.get("title"), "replyTime", format("yyyy-MM-dd HH:mm", time),
                "priseNum", praises.size(), "replyNum", replies.size(), "replyType", resources.isEmpty() ? 1 : 3,
                "resourceList", resources, "userInfo", Classes.userInfo(show.get("jid")),
                "secondaryReplyList", replies, "priseUserList", praises, "canReply", 1,
                "isToday", daysAgo == 0 ? 1 : daysAgo == 1 ? 2 : 0, "replyMon", format("M月", time),
                "replyDay", format("dd", time),
                "from", belong == 1 ? 1 : ((Number) show.get("isBoth")).intValue() == 1 ? 0 : 2);
        data.put("isPrised", praiseOf(show, jid) == null ? 0 : 1);
        return data;
    }

    /** A reply as SecondaryReplyData reads it: its author, and whom it answers (replyJid, replyName) if anyone. */
    static Map<String, Object> secondaryReply(Map<String, Object> reply) {
        Object replyJid = reply.get("replyJid");
        return BackEnd.json("replyId", reply.get("replyId"), "replyContent", reply.get("content"),
                "replyTime", format("yyyy-MM-dd HH:mm", time(reply)), "replyJid", replyJid,
                "replyName", replyJid == null ? null : Classes.userInfo(replyJid).get("userName"),
                "userInfo", Classes.userInfo(reply.get("jid")));
    }

    private static boolean inSquare(Map<String, Object> show) {
        return ((Number) show.get("belong")).intValue() == 1 || ((Number) show.get("isBoth")).intValue() == 1;
    }

    private static boolean inClass(Map<String, Object> show) {
        return ((Number) show.get("belong")).intValue() == 2;
    }

    /** Whether jid sees the post at all: its own, in its school's square, or in a class it shares with the author. */
    private static boolean seenBy(Map<String, Object> show, String jid, String schoolId) {
        String author = String.valueOf(show.get("jid"));
        return author.equals(jid) || (inSquare(show) && String.valueOf(show.get("schoolId")).equals(schoolId))
                || (inClass(show) && classmates(jid, author));
    }

    private static boolean classmates(String jid, String other) {
        for (Map<String, Object> mine : BackEnd.table("class_users")) {
            if (String.valueOf(mine.get("jid")).equals(jid)) {
                for (Map<String, Object> theirs : BackEnd.table("class_users")) {
                    if (String.valueOf(theirs.get("jid")).equals(other)
                            && String.valueOf(theirs.get("classId")).equals(String.valueOf(mine.get("classId")))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Map<String, Object> praiseOf(Map<String, Object> show, String jid) {
        for (Map<String, Object> praise : BackEnd.table("show_praises")) {
            if (praise.get("showId").equals(show.get("showId")) && String.valueOf(praise.get("jid")).equals(jid)) {
                return praise;
            }
        }
        return null;
    }

    private static Map<String, Object> lookOf(String aimJid, String jid) {
        for (Map<String, Object> look : BackEnd.table("show_looks")) {
            if (look.get("aimJid").equals(aimJid) && String.valueOf(look.get("jid")).equals(jid)) {
                return look;
            }
        }
        return null;
    }

    private static int looks(Object aimJid) {
        int count = 0;
        for (Map<String, Object> look : BackEnd.table("show_looks")) {
            if (look.get("aimJid").equals(aimJid)) {
                count++;
            }
        }
        return count;
    }

    private static void removeWhere(String table, String column, Object value) {
        Iterator<Map<String, Object>> rows = BackEnd.table(table).iterator();
        while (rows.hasNext()) {
            if (String.valueOf(rows.next().get(column)).equals(String.valueOf(value))) {
                rows.remove();
            }
        }
    }

    private static long time(Object row) {
        Object time = ((Map<?, ?>) row).get("time");
        return time instanceof Number ? ((Number) time).longValue() : 0L;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
