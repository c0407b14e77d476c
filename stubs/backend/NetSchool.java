// Part of the back-end stand-in (see BackEnd): the net school: books, knowledge points, videos, collections, history, recommendations, payment orders.
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tables: "books" (bookId, bookName, bookVersionId, bookVersionName, subjectId, gradeId), "user_books" (jid, subjectId,
 * gradeId, bookVersionId, bookId: the book each user chose per subject), "kpoints" (kPointId, kPointName,
 * coursewareUrl, needPay), "kpoint_videos" (videoId, kPointId, videoName, videoImg, videoUrl, fromImg, fromUrl,
 * schoolName, teacherName, paperUrl, taskId: the test paper after the video), "video_praises", "video_progress" and
 * "video_test_answers" (jid, taskId, resourceList) per user, "lessons" (targetId,
 * targetTitle, targetHint, subjectId, gradeId, pic, teacher, teacherIntroduce, videoTime, videoUrl, fromImg, fromUrl,
 * shareUrl, outlineList, topicId for a topic's lesson, needPay), "topics" (targetId, targetTitle, subjectId, gradeId,
 * pic, teacher, topicIntroduce, teacherIntroduce, shareUrl), "collects" (jid, targetId, targetType 1 topic / 2 lesson),
 * "recommendations" (pointId, pointName, videoId, subject, type, thumb, pageUrl, videoPlayNum, exerciseNum) with
 * "recommendation_feedback" (userId, pointId, videoId, feedbackType, resourceType, reasonId),
 * "pay_orders" (orderId, jid, state "unpaid" or "paid"). Paid content (needPay 1) stays locked until the user has a
 * paid order; no payment service confirms any order here, so submitted payments are refused.
 */
final class NetSchool {

    /** Rows per page of the lesson lists (search, collection). */
    private static final int PAGE_SIZE = 10;

    private NetSchool() {
    }

    static void register() {
        BackEnd.endpoint("study/getBookList.do", NetSchool::bookList);
        BackEnd.endpoint("study/updateBookInfo.do", NetSchool::updateBook);
        BackEnd.endpoint("study/getKPointInfo.do", NetSchool::kPointInfo);
        BackEnd.endpoint("study/praiseKPointVideo.do", NetSchool::praiseVideo);
        BackEnd.endpoint("study/updateVideoProgress.do", NetSchool::videoProgress);
        BackEnd.endpoint("study/getGroupTaskInfo.do", NetSchool::videoTest);
        BackEnd.endpoint("study/pushPaperAnswer.do", NetSchool::videoTestAnswer);
        BackEnd.endpoint("user/microLessonPlay.do", NetSchool::lessonPlay);
        BackEnd.endpoint("user/topicPlay.do", NetSchool::topicPlay);
        BackEnd.endpoint("user/getVideoUrl.do", NetSchool::videoUrl);
        BackEnd.endpoint("user/search.do", NetSchool::search);
        BackEnd.endpoint("user/getCollectLessons.do", NetSchool::collectLessons);
        BackEnd.endpoint("user/addOrCancelCollect.do", NetSchool::collect);
        BackEnd.endpoint("user/clearCollect.do", NetSchool::clearCollect);
        BackEnd.endpoint("recommendation/getResource.do", NetSchool::recommendations);
        BackEnd.endpoint("microVideo/getPlayUrl.do", NetSchool::playUrl);
        BackEnd.endpoint("feedback/feedback.do", NetSchool::feedback);
        BackEnd.endpoint("alipay/submitPayInfo.do", NetSchool::submitPayInfo);
    }

    /** Whether the user holds a paid order, which opens paid points and lessons. */
    static boolean hasPaid(String jid) {
        for (Map<String, Object> order : BackEnd.table("pay_orders")) {
            if (same(order.get("jid"), jid) && "paid".equals(order.get("state"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a point or lesson row is locked for the user. */
    private static boolean locked(Map<String, Object> row, String jid) {
        return same(row.get("needPay"), 1) && !hasPaid(jid);
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** The book versions of a subject and grade, each with its books (BookBean; the teacher's lessons list them too). */
    static Object bookList(BackEnd.Request request) {
        List<Map<String, Object>> versions = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> book : BackEnd.table("books")) {
            if (!same(book.get("subjectId"), request.get("subjectId")) || !same(book.get("gradeId"), request.get("gradeId"))) {
                continue;
            }
            Map<String, Object> version = null;
            for (Map<String, Object> v : versions) {
                if (same(v.get("bookVersionId"), book.get("bookVersionId"))) {
                    version = v;
                }
            }
            if (version == null) {
                version = BackEnd.json("bookVersionId", book.get("bookVersionId"), "bookVersionName",
                        book.get("bookVersionName"), "bookList", new ArrayList<Object>());
                versions.add(version);
            }
            @SuppressWarnings("unchecked")
            List<Object> books = (List<Object>) version.get("bookList");
            books.add(BackEnd.json("bookId", String.valueOf(book.get("bookId")), "bookName", book.get("bookName")));
        }
        return BackEnd.ok(BackEnd.json("bookVersionList", versions));
    }

    /** Keeps the book the user chose for a subject. */
    private static Object updateBook(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> book = null;
        for (Map<String, Object> row : BackEnd.table("books")) {
            if (same(row.get("bookId"), request.get("bookId")) && same(row.get("bookVersionId"), request.get("bookVersionId"))) {
                book = row;
            }
        }
        if (book == null) {
            return BackEnd.fail("教材不存在");
        }
        Map<String, Object> choice = null;
        for (Map<String, Object> row : BackEnd.table("user_books")) {
            if (same(row.get("jid"), jid) && same(row.get("subjectId"), request.get("subjectId"))) {
                choice = row;
            }
        }
        if (choice == null) {
            choice = BackEnd.json("jid", jid, "subjectId", request.getInt("subjectId", 0));
            BackEnd.table("user_books").add(choice);
        }
        choice.put("gradeId", request.getInt("gradeId", 0));
        choice.put("bookVersionId", Long.parseLong(request.get("bookVersionId")));
        choice.put("bookId", String.valueOf(book.get("bookId")));
        return BackEnd.json("result", 1, "msg", "教材已更换");
    }

    /** A knowledge point's videos with the user's praise and watch state (KnowledgePointVideoBean). */
    private static Object kPointInfo(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> point = BackEnd.find("kpoints", "kPointId", request.get("kPointId"));
        if (point == null) {
            return BackEnd.fail("知识点不存在");
        }
        if (locked(point, jid)) {
            return BackEnd.fail("该知识点需要开通后学习");
        }
        List<Object> videos = new ArrayList<Object>();
        for (Map<String, Object> video : BackEnd.table("kpoint_videos")) {
            if (!same(video.get("kPointId"), point.get("kPointId"))) {
                continue;
            }
            Map<String, Object> item = BackEnd.json();
            for (String key : new String[]{"videoId", "videoName", "videoImg", "videoUrl", "fromImg", "fromUrl",
                    "schoolName", "teacherName", "paperUrl"}) {
                item.put(key, video.get(key));
            }
            item.put("praiseNum", count("video_praises", null, video.get("videoId")));
            item.put("isWatched", watched(jid, video.get("videoId")) ? 1 : 0);
            item.put("isDone", tested(jid, video.get("taskId")) ? 1 : 0);
            videos.add(item);
        }
        return BackEnd.ok(BackEnd.json("coursewareUrl", point.get("coursewareUrl"), "videoList", videos));
    }

    private static int count(String table, String jid, Object videoId) {
        int n = 0;
        for (Map<String, Object> row : BackEnd.table(table)) {
            if (same(row.get("videoId"), videoId) && (jid == null || same(row.get("jid"), jid))) {
                n++;
            }
        }
        return n;
    }

    private static boolean watched(String jid, Object videoId) {
        for (Map<String, Object> row : BackEnd.table("video_progress")) {
            if (same(row.get("jid"), jid) && same(row.get("videoId"), videoId) && Boolean.TRUE.equals(row.get("watched"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user handed in the test paper taskId (Tasks asks it too, for the test after a video task). */
    static boolean tested(String jid, Object taskId) {
        for (Map<String, Object> row : BackEnd.table("video_test_answers")) {
            if (same(row.get("jid"), jid) && same(row.get("taskId"), taskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The test paper of a knowledge point's video (VideoTestBean), which the paper page reads as a test-paper task's
     * (PaperTaskBean): its task id, whether the user handed it in, its state (1 handed in, 3 open), its page and the
     * questions that the paper page kept for it (papers: paperId the video's taskId).
     */
    private static Object videoTest(BackEnd.Request request) {
        for (Map<String, Object> video : BackEnd.table("kpoint_videos")) {
            if (same(video.get("videoId"), request.get("videoId")) && same(video.get("kPointId"), request.get("kPointId"))) {
                if (video.get("taskId") == null) {
                    return BackEnd.fail("该视频没有测试");
                }
                boolean done = tested(request.get("jid"), video.get("taskId"));
                return BackEnd.ok(BackEnd.json("taskId", String.valueOf(video.get("taskId")), "isFinish", done ? 1 : 0,
                        "taskState", done ? 1 : 3, "jspUrl", video.get("paperUrl"),
                        "questionList", Tasks.questions(BackEnd.find("papers", "paperId", video.get("taskId")))));
            }
        }
        return BackEnd.fail("视频不存在");
    }

    /** Keeps the user's answers to a video's test paper; answers the point's stars (TaskResultBean data.starNum). */
    private static Object videoTestAnswer(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> video = BackEnd.find("kpoint_videos", "taskId", request.get("taskId"));
        if (video == null) {
            return BackEnd.fail("测试不存在");
        }
        if (!tested(jid, video.get("taskId"))) {
            BackEnd.table("video_test_answers").add(BackEnd.json("jid", jid, "taskId", request.get("taskId"),
                    "resourceList", request.get("resourceList")));
        }
        return BackEnd.ok(BackEnd.json("starNum", stars(jid, video.get("kPointId"))));
    }

    /** A point's stars for the user: one per video of the point watched to its end, three at most. */
    static int stars(String jid, Object kPointId) {
        int stars = 0;
        for (Map<String, Object> video : BackEnd.table("kpoint_videos")) {
            if (same(video.get("kPointId"), kPointId) && watched(jid, video.get("videoId"))) {
                stars++;
            }
        }
        return Math.min(stars, 3);
    }

    /** One praise per user and video. */
    private static Object praiseVideo(BackEnd.Request request) {
        String jid = request.get("jid");
        if (BackEnd.find("kpoint_videos", "videoId", request.get("videoId")) == null) {
            return BackEnd.fail("视频不存在");
        }
        if (count("video_praises", jid, request.get("videoId")) > 0) {
            return BackEnd.fail("已经赞过了");
        }
        BackEnd.table("video_praises").add(BackEnd.json("jid", jid, "kPointId", request.get("kPointId"),
                "videoId", request.get("videoId")));
        return BackEnd.ok(null);
    }

    /**
     * Keeps how far the user watched a video (seconds); a video played to its end counts as watched. Answers the
     * point's stars: one per video of the point watched, three at most.
     */
    private static Object videoProgress(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> row = null;
        for (Map<String, Object> r : BackEnd.table("video_progress")) {
            if (same(r.get("jid"), jid) && same(r.get("videoId"), request.get("videoId"))) {
                row = r;
            }
        }
        if (row == null) {
            row = BackEnd.json("jid", jid, "kPointId", request.get("kPointId"), "videoId", request.get("videoId"),
                    "progress", 0, "watched", false);
            BackEnd.table("video_progress").add(row);
        }
        int now = request.getInt("nowProgress", 0);
        int duration = request.getInt("videoDuration", 0);
        row.put("progress", Math.max(now, (Integer) row.get("progress")));
        if (duration > 0 && now >= duration) {
            row.put("watched", true);
        }
        return BackEnd.ok(BackEnd.json("starNumber", stars(jid, request.get("kPointId"))));
    }

    private static boolean collected(String jid, Object targetId, int targetType) {
        for (Map<String, Object> row : BackEnd.table("collects")) {
            if (same(row.get("jid"), jid) && same(row.get("targetId"), targetId) && same(row.get("targetType"), targetType)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> lessonData(Map<String, Object> lesson, String jid) {
        Map<String, Object> data = BackEnd.json();
        for (String key : new String[]{"targetId", "targetTitle", "targetHint", "subjectId", "pic", "teacher",
                "teacherIntroduce", "shareUrl", "videoTime", "fromImg", "fromUrl", "outlineList"}) {
            data.put(key, lesson.get(key));
        }
        data.put("collected", collected(jid, lesson.get("targetId"), 2) ? 1 : 0);
        return data;
    }

    /** A single lesson, with the other lessons of its subject and grade as recommendations (LessonBean). */
    private static Object lessonPlay(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> lesson = BackEnd.find("lessons", "targetId", request.get("targetId"));
        if (lesson == null) {
            return BackEnd.fail("课程不存在");
        }
        Map<String, Object> data = lessonData(lesson, jid);
        List<Object> others = new ArrayList<Object>();
        for (Map<String, Object> other : BackEnd.table("lessons")) {
            if (other != lesson && other.get("topicId") == null && same(other.get("subjectId"), lesson.get("subjectId"))
                    && same(other.get("gradeId"), lesson.get("gradeId"))) {
                others.add(lessonData(other, jid));
            }
        }
        data.put("recommondLessonList", others);
        return BackEnd.ok(data);
    }

    /** A topic with its lessons (TopicBean). */
    private static Object topicPlay(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> topic = BackEnd.find("topics", "targetId", request.get("targetId"));
        if (topic == null) {
            return BackEnd.fail("专题不存在");
        }
        Map<String, Object> data = BackEnd.json();
        for (String key : new String[]{"targetId", "subjectId", "targetTitle", "pic", "topicIntroduce",
                "teacherIntroduce", "shareUrl"}) {
            data.put(key, topic.get(key));
        }
        data.put("collected", collected(jid, topic.get("targetId"), 1) ? 1 : 0);
        List<Object> lessons = new ArrayList<Object>();
        for (Map<String, Object> lesson : BackEnd.table("lessons")) {
            if (same(lesson.get("topicId"), topic.get("targetId"))) {
                lessons.add(lessonData(lesson, jid));
            }
        }
        data.put("lessonList", lessons);
        return BackEnd.ok(data);
    }

    /** The address of a lesson's video; a paid lesson the user has not paid for answers 0 (locked). */
    private static Object videoUrl(BackEnd.Request request) {
        Map<String, Object> lesson = BackEnd.find("lessons", "targetId", request.get("targetId"));
        if (lesson == null) {
            return BackEnd.fail("视频不存在");
        }
        if (locked(lesson, request.get("jid"))) {
            return BackEnd.fail("该课程需要开通后观看");
        }
        return BackEnd.ok(BackEnd.json("videoUrl", lesson.get("videoUrl")));
    }

    /** A lesson or topic as a list row (LessonList); targetType 1 is a topic, 2 a lesson. Missing texts are "". */
    static Map<String, Object> listRow(Map<String, Object> target, int targetType) {
        return BackEnd.json("targetId", String.valueOf(target.get("targetId")), "targetType", targetType,
                "targetTitle", text(target.get("targetTitle")),
                "subTitle", text(targetType == 1 ? target.get("topicIntroduce") : target.get("targetHint")),
                "teacher", text(target.get("teacher")), "pic", text(target.get("pic")), "gradeId", target.get("gradeId"));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * One page of a lesson list (LessonListBean): result 1 when more pages follow, 2 on the last page, 3 when the
     * page holds nothing. A request without a page number (pageNum 0) gets the whole list.
     */
    private static Object page(List<Map<String, Object>> rows, int pageNum) {
        if (pageNum == 0) {
            return BackEnd.ok(BackEnd.json("lessonList", rows));
        }
        int result = Classes.pageResult(rows.size(), pageNum, PAGE_SIZE);
        if (result == 3) {
            return BackEnd.json("result", 3, "msg", "没有更多了");
        }
        return BackEnd.json("result", result, "msg", "",
                "data", BackEnd.json("lessonList", Classes.page(rows, pageNum, PAGE_SIZE)));
    }

    /** Topics and single lessons of the user's grade whose title holds the key. */
    private static Object search(BackEnd.Request request) {
        String key = request.get("searchKey") == null ? "" : request.get("searchKey");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> topic : BackEnd.table("topics")) {
            if (same(topic.get("gradeId"), request.get("gradeId")) && String.valueOf(topic.get("targetTitle")).contains(key)) {
                rows.add(listRow(topic, 1));
            }
        }
        for (Map<String, Object> lesson : BackEnd.table("lessons")) {
            if (lesson.get("topicId") == null && same(lesson.get("gradeId"), request.get("gradeId"))
                    && String.valueOf(lesson.get("targetTitle")).contains(key)) {
                rows.add(listRow(lesson, 2));
            }
        }
        return page(rows, request.getInt("pageNum", 0));
    }

    /** The user's collected topics and lessons, newest first. */
    private static Object collectLessons(BackEnd.Request request) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> collects = BackEnd.table("collects");
        for (int i = collects.size() - 1; i >= 0; i--) {
            Map<String, Object> row = collects.get(i);
            if (!same(row.get("jid"), request.get("jid"))) {
                continue;
            }
            boolean topic = same(row.get("targetType"), 1);
            Map<String, Object> target = BackEnd.find(topic ? "topics" : "lessons", "targetId", row.get("targetId"));
            if (target != null) {
                rows.add(listRow(target, topic ? 1 : 2));
            }
        }
        return page(rows, request.getInt("pageNum", 0));
    }

    /** collect 1 adds the target to the user's collection, 0 takes it out. */
    private static Object collect(BackEnd.Request request) {
        String jid = request.get("jid");
        int targetType = request.getInt("targetType", 0);
        String targetId = request.get("targetId");
        boolean there = collected(jid, targetId, targetType);
        if (request.getInt("collect", 0) == 1) {
            if (there) {
                return BackEnd.fail("已经收藏过了");
            }
            BackEnd.table("collects").add(BackEnd.json("jid", jid, "targetId", targetId, "targetType", targetType));
            return BackEnd.json("result", 1, "msg", "收藏成功");
        }
        if (!there) {
            return BackEnd.fail("没有收藏");
        }
        for (Iterator<Map<String, Object>> it = BackEnd.table("collects").iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            if (same(row.get("jid"), jid) && same(row.get("targetId"), targetId) && same(row.get("targetType"), targetType)) {
                it.remove();
            }
        }
        return BackEnd.json("result", 1, "msg", "已取消收藏");
    }

    private static Object clearCollect(BackEnd.Request request) {
        for (Iterator<Map<String, Object>> it = BackEnd.table("collects").iterator(); it.hasNext(); ) {
            if (same(it.next().get("jid"), request.get("jid"))) {
                it.remove();
            }
        }
        return BackEnd.json("result", 1, "msg", "已清空");
    }

    /**
     * Recommended resources (RecommendBean): count of them, leaving out those the user gave feedback on; supply 1
     * asks for ones not yet given since the last full refresh (supply 0), to replace one the user passed over.
     */
    private static Object recommendations(BackEnd.Request request) {
        String user = request.get("userId");
        boolean supply = request.getInt("supply", 0) == 1;
        if (!supply) {
            for (Iterator<Map<String, Object>> it = BackEnd.table("recommendations_given").iterator(); it.hasNext(); ) {
                if (same(it.next().get("userId"), user)) {
                    it.remove();
                }
            }
        }
        List<Object> resources = new ArrayList<Object>();
        int count = request.getInt("count", 0);
        for (Map<String, Object> resource : BackEnd.table("recommendations")) {
            if (resources.size() >= count) {
                break;
            }
            boolean given = false;
            for (Map<String, Object> row : BackEnd.table("recommendations_given")) {
                given |= same(row.get("userId"), user) && row.get("resource") == resource;
            }
            for (Map<String, Object> row : BackEnd.table("recommendation_feedback")) {
                given |= same(row.get("userId"), user) && same(row.get("pointId"), resource.get("pointId"))
                        && same(row.get("videoId"), resource.get("videoId"));
            }
            if (!given) {
                resources.add(resource);
                BackEnd.table("recommendations_given").add(BackEnd.json("userId", user, "resource", resource));
            }
        }
        return BackEnd.ok(BackEnd.json("resourceList", resources));
    }

    /**
     * A recommended video may be played (result 1) when it exists and its point is open to the user; a paid point
     * the user has not paid for answers -60002 (study it in the net school).
     */
    private static Object playUrl(BackEnd.Request request) {
        Map<String, Object> video = null;
        for (Map<String, Object> row : BackEnd.table("recommendations")) {
            if (same(row.get("videoId"), request.get("videoId")) && same(row.get("pointId"), request.get("pointId"))) {
                video = row;
            }
        }
        if (video == null) {
            return BackEnd.fail("视频不存在");
        }
        Map<String, Object> point = BackEnd.find("kpoints", "kPointId", request.get("pointId"));
        if (point != null && locked(point, request.get("userId"))) {
            return BackEnd.json("result", -60002, "msg", "该知识点需要开通后学习");
        }
        return BackEnd.ok(null);
    }

    /** Keeps the user's answer to a recommendation (not yet, already learnt, not interested). */
    private static Object feedback(BackEnd.Request request) {
        BackEnd.table("recommendation_feedback").add(BackEnd.json("userId", request.get("userId"),
                "pointId", request.get("pointId"), "videoId", request.get("videoId"),
                "feedbackType", request.get("feedbackType"), "resourceType", request.get("resourceType"),
                "reasonId", request.get("reasonId")));
        return BackEnd.json("result", 1, "msg", "");
    }

    /**
     * The app's report of an Alipay payment. No payment service can confirm an order here, so the report is
     * refused and every order stays unpaid.
     */
    private static Object submitPayInfo(BackEnd.Request request) {
        return BackEnd.fail("订单未支付");
    }
}
