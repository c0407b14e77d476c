// Part of the back-end stand-in (see BackEnd): tasks: subjects, topics, answers, replies, reminders, and the teacher's task creation.
// A task a teacher pushes (table tasks) goes to classes or class groups (task_targets); the students of those classes
// (class_users) see it, grouped by the subject and lesson ("topic") it belongs to; their answers (answers) are what the
// teacher's statistics count. A video task gives a net school video (NetSchool's kpoint_videos, found for a lesson
// through kpoints, chapters and books) with the test after it; task_video_times keeps how far each student played it.
// A test paper is what the paper page keeps (papers); questions holds the questions a teacher photographs for one,
// files every upload; task_reminders the teachers' reminders to students who have not answered.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tasks {

    /** Rows per page (a video search, a task's answers). */
    private static final int PAGE_SIZE = 10;

    private Tasks() {
    }

    static void register() {
        BackEnd.endpoint("taskfileupload.jsp", Tasks::upload);
        BackEnd.endpoint("study/uploadFile.do", Tasks::upload);
        BackEnd.endpoint("pushTask.do", Tasks::pushTask);
        BackEnd.endpoint("getTaskStatistics2.do", Tasks::statistics);
        BackEnd.endpoint("getClassListByTask.do", Tasks::classesOfTask);
        BackEnd.endpoint("getSchoolInfo.do", Tasks::subjects);
        BackEnd.endpoint("getSubjectInfo.do", Tasks::topics);
        BackEnd.endpoint("getTopicTaskList.do", Tasks::topicTasks);
        BackEnd.endpoint("getStuUnFinTaskList.do", Tasks::unfinished);
        BackEnd.endpoint("getUnfinishedTaskList.do", Tasks::unfinishedOfSubject);
        BackEnd.endpoint("getStudyTaskInfo2.do", Tasks::taskInfo);
        BackEnd.endpoint("getTeacherStudyTaskInfo2.do", Tasks::taskInfo);
        BackEnd.endpoint("pushReply.do", Tasks::pushReply);
        BackEnd.endpoint("pushReplyAgain.do", Tasks::pushReplyAgain);
        BackEnd.endpoint("getReplyList2.do", Tasks::replies);
        BackEnd.endpoint("getReplyInfo2.do", Tasks::replyInfo);
        BackEnd.endpoint("getSecondaryReplyList.do", Tasks::secondaryReplies);
        BackEnd.endpoint("getVideoTaskRecommend.do", Tasks::recommendVideos);
        BackEnd.endpoint("getTaskVideo.do", Tasks::taskVideo);
        BackEnd.endpoint("searchTaskVideo.do", Tasks::searchVideos);
        BackEnd.endpoint("uploadItemByCamera.jsp", Tasks::uploadItem);
        BackEnd.endpoint("putQuestion.do", Tasks::putQuestion);
        BackEnd.endpoint("getGroupTaskInfo.do", Tasks::paperInfo);
        BackEnd.endpoint("pushPaperAnswer.do", Tasks::pushPaperAnswer);
        BackEnd.endpoint("remindHomeWork.do", Tasks::remind);
        BackEnd.endpoint("getLittleTaskInfo2.do", Tasks::videoTaskInfo);
        BackEnd.endpoint("getTeacherLittleTaskInfo2.do", Tasks::videoTaskInfo);
        BackEnd.endpoint("saveVideoTime.do", Tasks::saveVideoTime);
    }

    /** Keeps uploaded files (file1, file2, ...) and answers their addresses, in the order sent. */
    private static Object upload(BackEnd.Request request) {
        List<String> urls = keepFiles(request);
        if (urls.isEmpty()) {
            return BackEnd.fail("没有文件");
        }
        return BackEnd.json("result", 1, "msg", "", "attachUrl", urls);
    }

    /** The pictures of a camera question (file1 the question, file2 its analysis), kept like any upload. */
    private static Object uploadItem(BackEnd.Request request) {
        List<Object> urls = new ArrayList<Object>();
        for (String url : keepFiles(request)) {
            urls.add(BackEnd.json("attachUrl", url));
        }
        return urls.isEmpty() ? BackEnd.fail("没有文件") : BackEnd.ok(BackEnd.json("attachUrlList", urls));
    }

    private static List<String> keepFiles(BackEnd.Request request) {
        List<String> urls = new ArrayList<String>();
        for (int i = 1; request.files.containsKey("file" + i); i++) {
            urls.add(keepFile(request, "http://files.example/task/file.do?id=", request.files.get("file" + i)));
        }
        return urls;
    }

    /** Keeps an uploaded file (files: fileId, url, jid, itemId, bytes) at the address base + its id, which it answers. */
    static String keepFile(BackEnd.Request request, String base, byte[] bytes) {
        long id = BackEnd.newId();
        String url = base + id;
        BackEnd.table("files").add(BackEnd.json("fileId", id, "url", url, "jid", request.get("jid"),
                "itemId", request.get("itemId"), "bytes", bytes));
        return url;
    }

    /**
     * A question a teacher photographed for a lesson's paper (courseId: the lesson; itemId: its place in the paper,
     * given by the paper page): the question's and analysis' pictures (addresses of uploaded files), answer type
     * (1 one choice, 2 several, 3 written), difficulty, item type, the options and the right ones. A question sent
     * again for the same place replaces the earlier one.
     */
    private static Object putQuestion(BackEnd.Request request) {
        String itemId = request.get("itemId");
        if (itemId == null || itemId.isEmpty()) {
            return BackEnd.fail("请先选择题目");
        }
        if (BackEnd.find("files", "url", request.get("questionImg")) == null) {
            return BackEnd.fail("请上传题目图片");
        }
        int answerType = request.getInt("answerType", 0);
        String right = request.get("answerRightStr");
        if ((answerType == 1 && (right == null || right.length() != 1)) || (answerType == 2 && (right == null || right.length() < 2))) {
            return BackEnd.fail("请选择正确答案");
        }
        BackEnd.table("questions").removeIf(q -> itemId.equals(q.get("itemId")) && text(q.get("teacherJid")).equals(request.get("jid")));
        BackEnd.table("questions").add(BackEnd.json("itemId", itemId, "courseId", request.get("courseId"),
                "teacherJid", request.get("jid"), "questionImg", request.get("questionImg"), "answerImg", request.get("answerImg"),
                "answerType", answerType, "difficultyType", request.getInt("difficultyType", 0),
                "itemTypeId", request.get("itemTypeId"), "answerAllStr", request.get("answerAllStr"), "answerRightStr", right));
        return BackEnd.json("result", 1, "msg", "");
    }

    /**
     * A teacher's task for a lesson: type 1 a video (videoId), 2 a test paper (pagerId, pagerTitle), 3 a task of
     * its own (taskBody: taskTitle, taskContent, taskAnalytical, resourceList). classList names the classes, or
     * the groups of a class, with each one's startTime and endTime.
     */
    private static Object pushTask(BackEnd.Request request) {
        List<Map<String, Object>> targets = list(request.get("classList"));
        if (targets.isEmpty()) {
            return BackEnd.fail("请选择班级");
        }
        int type = request.getInt("type", 0);
        Map<String, Object> task = BackEnd.json("taskId", String.valueOf(BackEnd.newId()), "teacherJid", request.get("jid"),
                "schoolId", request.get("schoolId"), "lessonId", request.get("lessonId"), "type", type,
                "createTime", System.currentTimeMillis());
        Map<String, Object> lesson = BackEnd.find("lessons", "lessonId", request.get("lessonId"));
        Object subjectId = lesson != null ? lesson.get("subjectId") : request.get("subjectId");
        task.put("subjectId", subjectId == null ? "" : String.valueOf(subjectId));
        task.put("lessonName", lesson == null ? "" : lesson.get("lessonName"));
        if (type == 3) {
            Map<String, Object> body = map(request.get("taskBody"));
            if (body == null || body.get("taskTitle") == null || String.valueOf(body.get("taskTitle")).trim().isEmpty()) {
                return BackEnd.fail("请输入任务标题");
            }
            task.putAll(body);
        } else if (type == 1 && BackEnd.find("kpoint_videos", "videoId", request.get("videoId")) == null) {
            return BackEnd.fail("视频不存在");
        } else if (type == 1 || type == 2) {
            task.put("videoId", request.get("videoId"));
            task.put("pagerId", request.get("pagerId"));
            task.put("pagerTime", request.get("pagerTime"));
            Map<String, Object> video = BackEnd.find("kpoint_videos", "videoId", request.get("videoId"));
            task.put("taskTitle", type == 2 ? request.get("pagerTitle") : video == null ? "" : video.get("videoName"));
        } else {
            return BackEnd.fail("任务类型错误");
        }
        BackEnd.table("tasks").add(task);
        for (Map<String, Object> target : targets) {
            BackEnd.table("task_targets").add(BackEnd.json("taskId", task.get("taskId"), "classId", text(target.get("classId")),
                    "groupId", target.get("groupId") == null ? null : text(target.get("groupId")),
                    "startTime", target.get("startTime"), "endTime", target.get("endTime")));
        }
        return BackEnd.json("result", 1, "msg", "发布成功");
    }

    /** Per class the task went to: how many of its students answered and who has not, by name. */
    private static Object statistics(BackEnd.Request request) {
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> target : targetsOf(request.get("taskId"))) {
            String classId = text(target.get("classId"));
            List<Object> missing = new ArrayList<Object>();
            int finished = 0;
            for (String jid : studentsOf(target)) {
                if (answerOf(request.get("taskId"), jid) != null) {
                    finished++;
                } else {
                    Map<String, Object> user = BackEnd.find("users", "jid", jid);
                    missing.add(BackEnd.json("userName", Classes.displayName(user, jid)));
                }
            }
            Map<String, Object> row = classRow(classId);
            row.put("finishedNum", finished);
            row.put("noFinishedNum", missing.size());
            row.put("notFinGroupList", missing.isEmpty() ? new ArrayList<Object>()
                    : list1(BackEnd.json("groupName", row.get("className"), "userList", missing)));
            classes.add(row);
        }
        return BackEnd.ok(BackEnd.json("classList", classes));
    }

    /** The classes a task went to (the teacher reads the answers class by class). */
    private static Object classesOfTask(BackEnd.Request request) {
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> target : targetsOf(request.get("taskId"))) {
            classes.add(classRow(text(target.get("classId"))));
        }
        return BackEnd.ok(BackEnd.json("classList", classes));
    }

    /** The subjects of the tasks the student has, with how many are unanswered. */
    private static Object subjects(BackEnd.Request request) {
        Map<String, Map<String, Object>> subjects = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> task : tasksOf(request.get("jid"), request.getInt("belongType", 0))) {
            String subjectId = text(task.get("subjectId"));
            Map<String, Object> subject = subjects.get(subjectId);
            if (subject == null) {
                Map<String, Object> named = BackEnd.find("subjects", "subjectId", subjectId);
                subject = BackEnd.json("subjectId", subjectId, "subjectName",
                        named == null ? "" : named.get("subjectName"), "unfinishedNum", 0, "dateHint", "", "classHint", "");
                subjects.put(subjectId, subject);
            }
            if (answerOf(task.get("taskId"), request.get("jid")) == null) {
                subject.put("unfinishedNum", (Integer) subject.get("unfinishedNum") + 1);
            }
        }
        return BackEnd.ok(BackEnd.json("subjectList", new ArrayList<Object>(subjects.values())));
    }

    /** The lessons ("topics") of one subject's tasks; all on page 1 (result 2: no more), none after it (3). */
    private static Object topics(BackEnd.Request request) {
        if (request.getInt("pageNum", 1) > 1) {
            return BackEnd.json("result", 3, "msg", "");
        }
        Map<String, Map<String, Object>> topics = new LinkedHashMap<String, Map<String, Object>>();
        int unfinished = 0;
        for (Map<String, Object> task : tasksOf(request.get("jid"), request.getInt("belongType", 0))) {
            if (!text(task.get("subjectId")).equals(request.get("subjectId"))) {
                continue;
            }
            String lessonId = text(task.get("lessonId"));
            Map<String, Object> topic = topics.get(lessonId);
            if (topic == null) {
                topic = BackEnd.json("topicId", lessonId, "topicName", task.get("lessonName"), "isUnfinished", "0");
                topics.put(lessonId, topic);
            }
            if (answerOf(task.get("taskId"), request.get("jid")) == null) {
                topic.put("isUnfinished", "1");
                unfinished++;
            }
        }
        return BackEnd.json("result", 2, "msg", "", "data", BackEnd.json("unfinishedNum", String.valueOf(unfinished),
                "topicList", new ArrayList<Object>(topics.values())));
    }

    /** The student's tasks of one lesson; all on page 1 (result 2), none after it (3). */
    private static Object topicTasks(BackEnd.Request request) {
        if (request.getInt("pageNum", 1) > 1) {
            return BackEnd.json("result", 3, "msg", "");
        }
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> task : tasksOf(request.get("jid"), request.getInt("belongType", 0))) {
            if (text(task.get("lessonId")).equals(request.get("topicId"))) {
                items.add(item(task, request.get("jid")));
            }
        }
        return BackEnd.json("result", 2, "msg", "", "data", BackEnd.json("taskList", items));
    }

    /** The student's unanswered tasks of one subject, with their lesson's name; all on page 1 (result 2), none after (3). */
    private static Object unfinishedOfSubject(BackEnd.Request request) {
        if (request.getInt("pageNum", 1) > 1) {
            return BackEnd.json("result", 3, "msg", "");
        }
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> task : tasksOf(request.get("jid"), request.getInt("belongType", 0))) {
            if (text(task.get("subjectId")).equals(request.get("subjectId")) && answerOf(task.get("taskId"), request.get("jid")) == null) {
                Map<String, Object> item = item(task, request.get("jid"));
                item.put("topicName", task.get("lessonName"));
                items.add(item);
            }
        }
        return BackEnd.json("result", 2, "msg", "", "data", BackEnd.json("taskList", items));
    }

    /** The student's unanswered tasks, newest first (orderType 1) or by subject (2). */
    private static Object unfinished(BackEnd.Request request) {
        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : tasksOf(request.get("jid"), 0)) {
            if (answerOf(task.get("taskId"), request.get("jid")) == null) {
                tasks.add(task);
            }
        }
        final boolean bySubject = request.getInt("orderType", 1) == 2;
        tasks.sort((a, b) -> bySubject ? text(a.get("subjectId")).compareTo(text(b.get("subjectId")))
                : Long.compare(((Number) b.get("createTime")).longValue(), ((Number) a.get("createTime")).longValue()));
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> task : tasks) {
            Map<String, Object> item = item(task, request.get("jid"));
            item.put("taskIcon", "");
            item.put("urgentHint", "");
            items.add(item);
        }
        return BackEnd.ok(BackEnd.json("lastTaskList", items));
    }

    /** One task: its text and resources; state 1 while the user has not answered (2 after), and their answers. */
    private static Object taskInfo(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        if (task == null) {
            return BackEnd.fail("任务不存在");
        }
        List<Object> replies = new ArrayList<Object>();
        for (Map<String, Object> answer : answersOf(request.get("taskId"), request.get("classId"))) {
            if (request.get("classId") != null || String.valueOf(answer.get("jid")).equals(request.get("jid"))) {
                replies.add(reply(answer));
            }
        }
        boolean answered = answerOf(task.get("taskId"), request.get("jid")) != null;
        return BackEnd.ok(BackEnd.json("taskId", task.get("taskId"), "taskTitle", task.get("taskTitle"),
                "taskContent", task.get("taskContent"), "taskAnalytical", task.get("taskAnalytical"),
                "taskInfoType", task.get("type"), "taskState", answered ? 2 : 1,
                "resourceList", task.get("resourceList") == null ? new ArrayList<Object>() : task.get("resourceList"),
                "userReplyList", replies, "isLastPage", 1));
    }

    /**
     * An answer to a task (objectType 1: objectId is the task), with a title, text and resources (voice or up to
     * 9 pictures); any other objectType is a reply to an answer (objectId is that answer).
     */
    private static Object pushReply(BackEnd.Request request) {
        String content = request.get("content");
        List<Map<String, Object>> resources = list(request.get("resourceList"));
        if ((content == null || content.isEmpty()) && resources.isEmpty()) {
            return BackEnd.fail("请输入内容");
        }
        if (request.getInt("objectType", 1) != 1) {
            return addReply(request.get("objectId"), request);
        }
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("objectId"));
        if (task == null) {
            return BackEnd.fail("任务不存在");
        }
        if (answerOf(task.get("taskId"), request.get("jid")) != null) {
            return BackEnd.fail("已经回答过了");
        }
        String answerId = String.valueOf(BackEnd.newId());
        BackEnd.table("answers").add(BackEnd.json("answerId", answerId, "taskId", task.get("taskId"), "jid", request.get("jid"),
                "title", request.get("title"), "content", content, "resourceList", resources,
                "replyTime", System.currentTimeMillis()));
        return BackEnd.json("result", 1, "msg", "");
    }

    /** A further reply under an answer (answerId). */
    private static Object pushReplyAgain(BackEnd.Request request) {
        return addReply(request.get("answerId"), request);
    }

    private static Object addReply(String answerId, BackEnd.Request request) {
        if (BackEnd.find("answers", "answerId", answerId) == null) {
            return BackEnd.fail("回答不存在");
        }
        BackEnd.table("task_replies").add(BackEnd.json("replyId", String.valueOf(BackEnd.newId()), "answerId", answerId,
                "jid", request.get("jid"), "content", request.get("content"),
                "resourceList", list(request.get("resourceList")), "replyTime", System.currentTimeMillis()));
        return BackEnd.json("result", 1, "msg", "");
    }

    /** The answers to a task, of one class when classId is given, newest first, a page at a time. */
    private static Object replies(BackEnd.Request request) {
        List<Object> replies = new ArrayList<Object>();
        List<Map<String, Object>> answers = answersOf(request.get("taskId"), request.get("classId"));
        for (int i = answers.size() - 1; i >= 0; i--) {
            replies.add(reply(answers.get(i)));
        }
        int pageNum = request.getInt("pageNum", 1);
        return BackEnd.ok(BackEnd.json("pageNum", pageNum, "userReplyList", Classes.page(replies, pageNum, PAGE_SIZE)));
    }

    /** One answer with the replies under it. */
    private static Object replyInfo(BackEnd.Request request) {
        Map<String, Object> answer = BackEnd.find("answers", "answerId", request.get("replyId"));
        return answer == null ? BackEnd.fail("回答不存在") : BackEnd.ok(reply(answer));
    }

    /** The replies under one answer, oldest first; all on page 1. */
    private static Object secondaryReplies(BackEnd.Request request) {
        Map<String, Object> answer = BackEnd.find("answers", "answerId", request.get("replyId"));
        if (answer == null) {
            return BackEnd.fail("回答不存在");
        }
        int pageNum = request.getInt("pageNum", 1);
        Object replies = pageNum > 1 ? new ArrayList<Object>() : reply(answer).get("secondaryReplyList");
        return BackEnd.ok(BackEnd.json("pageNum", pageNum, "secondaryReplyList", replies));
    }

    // ---- video tasks, test papers, reminders ----

    /** The net school's videos (kpoint_videos) that fit a teacher's lesson: those of its subject and grade. */
    private static Object recommendVideos(BackEnd.Request request) {
        Map<String, Object> lesson = BackEnd.find("lessons", "lessonId", request.get("lessonId"));
        if (lesson == null) {
            return BackEnd.fail("课程不存在");
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> video : videosOf(lesson.get("subjectId"), lesson.get("gradeId"))) {
            rows.add(videoRow(video));
        }
        return BackEnd.ok(BackEnd.json("videoList", rows));
    }

    private static Object taskVideo(BackEnd.Request request) {
        Map<String, Object> video = BackEnd.find("kpoint_videos", "videoId", request.get("videoId"));
        return video == null ? BackEnd.fail("视频不存在") : BackEnd.ok(videoRow(video));
    }

    /**
     * The videos of a subject and grade whose name holds the key, a page at a time: result 1 when more pages follow,
     * 2 on the last page (an empty first page included), 3 past the end.
     */
    private static Object searchVideos(BackEnd.Request request) {
        String key = request.get("searchKey") == null ? "" : request.get("searchKey");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> video : videosOf(request.get("subjectId"), request.get("gradeId"))) {
            if (text(video.get("videoName")).contains(key)) {
                rows.add(videoRow(video));
            }
        }
        int pageNum = Math.max(1, request.getInt("pageNum", 1));
        int result = pageNum == 1 && rows.isEmpty() ? 2 : Classes.pageResult(rows.size(), pageNum, PAGE_SIZE);
        return BackEnd.json("result", result, "msg", result == 3 ? "没有更多了" : "",
                "data", BackEnd.json("videoList", Classes.page(rows, pageNum, PAGE_SIZE)));
    }

    /** The videos of the points (kpoints) in the chapters (chapters) of the books (books) of a subject and grade. */
    private static List<Map<String, Object>> videosOf(Object subjectId, Object gradeId) {
        List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> video : BackEnd.table("kpoint_videos")) {
            Map<String, Object> point = BackEnd.find("kpoints", "kPointId", video.get("kPointId"));
            Map<String, Object> chapter = point == null ? null : BackEnd.find("chapters", "chapterId", point.get("chapterId"));
            Map<String, Object> book = chapter == null ? null : BackEnd.find("books", "bookId", chapter.get("bookId"));
            if (book != null && text(book.get("subjectId")).equals(text(subjectId)) && text(book.get("gradeId")).equals(text(gradeId))) {
                videos.add(video);
            }
        }
        return videos;
    }

    private static Map<String, Object> videoRow(Map<String, Object> video) {
        return BackEnd.json("videoId", text(video.get("videoId")), "videoTitle", video.get("videoName"),
                "videoPic", video.get("videoImg"), "videoUrl", video.get("videoUrl"));
    }

    /**
     * A video task (type 1): its video and the page of the test paper after it. For a student, taskState 2 until the
     * video was played to its end (saveVideoTime), then 1, and 3 once the paper is handed in; videoPlayTime is how far
     * it was played; studyNoteState 1 while the student has written no answer (the study note), else the answer is
     * listed. For a teacher (classId given), state 3 and the answers of that class.
     */
    private static Object videoTaskInfo(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        if (task == null || !"1".equals(text(task.get("type")))) {
            return BackEnd.fail("任务不存在");
        }
        String jid = request.get("jid");
        String classId = request.get("classId");
        Map<String, Object> video = BackEnd.find("kpoint_videos", "videoId", task.get("videoId"));
        Map<String, Object> time = videoTime(task.get("taskId"), jid);
        List<Object> replies = new ArrayList<Object>();
        for (Map<String, Object> answer : answersOf(text(task.get("taskId")), classId)) {
            if (classId != null || text(answer.get("jid")).equals(jid)) {
                replies.add(reply(answer));
            }
        }
        int state = classId != null || paperDone(task, jid) ? 3 : time != null && Boolean.TRUE.equals(time.get("watched")) ? 1 : 2;
        return BackEnd.ok(BackEnd.json("taskId", task.get("taskId"), "taskTitle", task.get("taskTitle"),
                "fromImg", video == null ? "" : video.get("fromImg"), "fromUrl", video == null ? "" : video.get("fromUrl"),
                "videoUrl", video == null ? "" : video.get("videoUrl"), "videoPicUrl", video == null ? "" : video.get("videoImg"),
                "jspUrl", video == null ? "" : video.get("paperUrl"), "taskState", state,
                "studyNoteState", classId == null && answerOf(task.get("taskId"), jid) == null ? 1 : 0,
                "videoPlayTime", time == null ? 0 : time.get("playTime"), "userReplyList", replies, "isLastPage", 1));
    }

    /** How far a student played a video task's video (playTime, ms); "-1" tells it was played to its end. */
    private static Object saveVideoTime(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        if (task == null) {
            return BackEnd.fail("任务不存在");
        }
        Map<String, Object> time = videoTime(task.get("taskId"), request.get("jid"));
        if (time == null) {
            time = BackEnd.json("taskId", text(task.get("taskId")), "jid", request.get("jid"), "playTime", 0, "watched", false);
            BackEnd.table("task_video_times").add(time);
        }
        int played = request.getInt("playTime", 0);
        if (played == -1) {
            time.put("watched", true);
        } else {
            time.put("playTime", Math.max(played, (Integer) time.get("playTime")));
        }
        return BackEnd.json("result", 1, "msg", "");
    }

    private static Map<String, Object> videoTime(Object taskId, String jid) {
        for (Map<String, Object> row : BackEnd.table("task_video_times")) {
            if (text(row.get("taskId")).equals(text(taskId)) && text(row.get("jid")).equals(jid)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The test paper of a task (a test paper task's pagerId, or the test after a video task's video: the video's
     * taskId) as the paper page kept it (papers: paperId, jspUrl, questionList of questionId and questionType):
     * whether the user handed it in (isFinish), its state (1 handed in, 2 closed: the user's end time passed, 3 open),
     * and for a student the seconds left of its time limit (pagerTime, minutes, from the student's first opening;
     * -1 when up, 0 without a limit).
     */
    private static Object paperInfo(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        if (task == null) {
            return BackEnd.fail("任务不存在");
        }
        String jid = request.get("jid");
        Map<String, Object> paper = BackEnd.find("papers", "paperId", paperIdOf(task));
        boolean done = paperDone(task, jid);
        boolean closed = closed(task, jid);
        int limit = 0;
        int minutes = task.get("pagerTime") == null ? 0 : Integer.parseInt(text(task.get("pagerTime")));
        if (minutes > 0 && !done && !closed && targetOf(task, jid) != null) {
            Map<String, Object> start = null;
            for (Map<String, Object> row : BackEnd.table("paper_starts")) {
                if (text(row.get("taskId")).equals(text(task.get("taskId"))) && text(row.get("jid")).equals(jid)) {
                    start = row;
                }
            }
            if (start == null) {
                start = BackEnd.json("taskId", text(task.get("taskId")), "jid", jid, "time", System.currentTimeMillis());
                BackEnd.table("paper_starts").add(start);
            }
            long left = minutes * 60L - (System.currentTimeMillis() - (Long) start.get("time")) / 1000;
            limit = left > 0 ? (int) left : -1;
        }
        return BackEnd.ok(BackEnd.json("jspUrl", jspUrl(task), "isFinish", done ? 1 : 0,
                "taskState", done ? 1 : closed ? 2 : 3, "timeLimit", limit,
                "questionList", questions(paper)));
    }

    /** The questions that the paper page kept for a paper (none for a paper it never kept). */
    static Object questions(Map<String, Object> paper) {
        return paper == null || paper.get("questionList") == null ? new ArrayList<Object>() : paper.get("questionList");
    }

    /**
     * A student hands in a task's test paper (resourceList: the answers), once, and not after the end time. The test
     * after a video task's video is the video's test (video_test_answers, as the net school keeps it); any other
     * paper is the student's answer to the task.
     */
    private static Object pushPaperAnswer(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        String jid = request.get("jid");
        if (task == null || targetOf(task, jid) == null) {
            return BackEnd.fail("任务不存在");
        }
        if (paperDone(task, jid)) {
            return BackEnd.fail("已经提交过了");
        }
        if (closed(task, jid)) {
            return BackEnd.fail("任务已结束");
        }
        if ("1".equals(text(task.get("type")))) {
            if (paperIdOf(task) == null) {
                return BackEnd.fail("该视频没有测试");
            }
            BackEnd.table("video_test_answers").add(BackEnd.json("jid", jid, "taskId", paperIdOf(task),
                    "resourceList", request.get("resourceList")));
        } else {
            BackEnd.table("answers").add(BackEnd.json("answerId", String.valueOf(BackEnd.newId()), "taskId", task.get("taskId"),
                    "jid", jid, "resourceList", new ArrayList<Object>(), "paperAnswers", request.get("resourceList"),
                    "replyTime", System.currentTimeMillis()));
        }
        return BackEnd.json("result", 1, "msg", "提交成功");
    }

    /**
     * From a teacher (uType 1, 2): reminds the students of the task's classes (of classId when given) who have not
     * answered it (task_reminders: taskId, jid, fromJid, time), each also by a task message (subject 301, Notices).
     * From a student: takes back the student's answer (or handed-in paper) so that the task can be done again (the
     * "redo" of the answer dialogs).
     */
    private static Object remind(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        String jid = request.get("jid");
        if (task == null) {
            return BackEnd.fail("任务不存在");
        }
        int uType = request.getInt("uType", 3);
        if (uType == 1 || uType == 2) {
            if (!text(task.get("teacherJid")).equals(jid)) {
                return BackEnd.fail("不是你布置的任务");
            }
            int reminded = 0;
            for (Map<String, Object> target : targetsOf(task.get("taskId"))) {
                // the app sends an empty classId when it names no class
                String classId = request.get("classId");
                if (classId != null && !classId.isEmpty() && !text(target.get("classId")).equals(classId)) {
                    continue;
                }
                for (String student : studentsOf(target)) {
                    if (answerOf(task.get("taskId"), student) == null) {
                        BackEnd.table("task_reminders").add(BackEnd.json("taskId", text(task.get("taskId")), "jid", student,
                                "fromJid", jid, "time", System.currentTimeMillis()));
                        Map<String, Object> row = item(task, student);
                        Notices.send(student, 301, jid, "content", "请尽快完成任务", "taskInfo", BackEnd.json("classId",
                                text(target.get("classId")), "taskId", text(task.get("taskId")), "taskType", row.get("taskSubType"),
                                "jspUrl", row.get("jspUrl"), "picUrl", "", "taskTitle", task.get("taskTitle"),
                                "taskHint", "老师提醒你完成任务：" + task.get("taskTitle")));
                        reminded++;
                    }
                }
            }
            return BackEnd.json("result", 1, "msg", "已提醒" + reminded + "人");
        }
        boolean taken = false;
        for (Iterator<Map<String, Object>> it = BackEnd.table("answers").iterator(); it.hasNext(); ) {
            Map<String, Object> answer = it.next();
            if (text(answer.get("taskId")).equals(text(task.get("taskId"))) && text(answer.get("jid")).equals(jid)) {
                BackEnd.table("task_replies").removeIf(r -> r.get("answerId").equals(answer.get("answerId")));
                it.remove();
                taken = true;
            }
        }
        if ("1".equals(text(task.get("type")))) {
            taken |= BackEnd.table("video_test_answers").removeIf(
                    row -> text(row.get("jid")).equals(jid) && text(row.get("taskId")).equals(text(paperIdOf(task))));
        }
        return taken ? BackEnd.json("result", 1, "msg", "") : BackEnd.fail("还没有完成该任务");
    }

    /** A task's test paper: a test paper task's own (pagerId), or the test after a video task's video; null when none. */
    private static String paperIdOf(Map<String, Object> task) {
        if ("1".equals(text(task.get("type")))) {
            Map<String, Object> video = BackEnd.find("kpoint_videos", "videoId", task.get("videoId"));
            return video == null || video.get("taskId") == null ? null : text(video.get("taskId"));
        }
        return task.get("pagerId") == null ? null : text(task.get("pagerId"));
    }

    /** The page of a task's test paper (the paper's, or the test page after the video of a video task), or "". */
    static Object jspUrl(Map<String, Object> task) {
        Map<String, Object> paper = BackEnd.find("papers", "paperId", paperIdOf(task));
        Map<String, Object> video = BackEnd.find("kpoint_videos", "videoId", task.get("videoId"));
        Object url = paper != null ? paper.get("jspUrl") : video != null ? video.get("paperUrl") : null;
        return url == null ? "" : url;
    }

    private static boolean paperDone(Map<String, Object> task, String jid) {
        if ("1".equals(text(task.get("type")))) {
            String paperId = paperIdOf(task);
            return paperId != null && NetSchool.tested(jid, paperId);
        }
        return answerOf(task.get("taskId"), jid) != null;
    }

    /** Whether the end time of the class (or group) through which the task reached the user has passed. */
    private static boolean closed(Map<String, Object> task, String jid) {
        Map<String, Object> target = targetOf(task, jid);
        String end = target == null ? null : (String) target.get("endTime");
        return end != null && end.compareTo(time(System.currentTimeMillis())) < 0;
    }

    // ---- what the endpoints share ----

    private static Map<String, Object> reply(Map<String, Object> answer) {
        List<Object> secondary = new ArrayList<Object>();
        for (Map<String, Object> r : BackEnd.table("task_replies")) {
            if (r.get("answerId").equals(answer.get("answerId"))) {
                Map<String, Object> by = BackEnd.find("users", "jid", r.get("jid"));
                secondary.add(BackEnd.json("replyId", r.get("replyId"), "replyContent", r.get("content"),
                        "replyJid", r.get("jid"), "replyName", Classes.displayName(by, r.get("jid")),
                        "replyTime", time(r.get("replyTime")), "resourceList", r.get("resourceList")));
            }
        }
        return BackEnd.json("replyId", answer.get("answerId"), "replyTitle", answer.get("title"),
                "replyContent", answer.get("content"), "replyTime", time(answer.get("replyTime")),
                "replyType", replyType(answer.get("resourceList")), "resourceList", answer.get("resourceList"),
                "replyNum", secondary.size(), "secondaryReplyList", secondary, "userInfo", Classes.userInfo(answer.get("jid")));
    }

    /** An answer's type as the answer screens read it: 2 a voice (resourceType 1), 3 pictures, 0 text alone. */
    private static int replyType(Object resources) {
        List<?> list = (List<?>) resources;
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return "1".equals(text(((Map<?, ?>) list.get(0)).get("resourceType"))) ? 2 : 3;
    }

    /** A list row of a task for a student. */
    private static Map<String, Object> item(Map<String, Object> task, String jid) {
        int type = Integer.parseInt(text(task.get("type")));
        Map<String, Object> target = targetOf(task, jid);
        String end = target == null ? null : (String) target.get("endTime");
        boolean over = closed(task, jid);
        Map<String, Object> item = BackEnd.json("taskId", task.get("taskId"), "taskName", task.get("taskTitle"),
                "taskType", type, "taskSubType", type == 3 ? 1 : type == 2 ? 5 : 6,
                "isDone", answerOf(task.get("taskId"), jid) != null ? 1 : 0,
                "dateHint", over ? "已结束" : end == null ? "" : end, "scaleHint", scaleHint(task), "jspUrl", jspUrl(task));
        if (task.get("taskContent") != null) {
            item.put("taskDescribe", task.get("taskContent"));
        }
        return item;
    }

    /** How many of the students the task reached have answered it, of all of them: "done/all". */
    static String scaleHint(Map<String, Object> task) {
        int done = 0;
        int all = 0;
        for (Map<String, Object> target : targetsOf(task.get("taskId"))) {
            for (String student : studentsOf(target)) {
                all++;
                if (answerOf(task.get("taskId"), student) != null) {
                    done++;
                }
            }
        }
        return done + "/" + all;
    }

    /** The tasks that reached the student through a class or class group, oldest first, of all kinds of class. */
    private static List<Map<String, Object>> tasksOf(String jid, int belongType) {
        return tasksOf(jid, belongType, 0);
    }

    /**
     * The tasks that reached the student through a class or class group, oldest first: those of one kind of class
     * (belongType 1 in school, 2 after school), or all with 0. A class that names no kind counts as unsetAs (0: as
     * every kind).
     */
    static List<Map<String, Object>> tasksOf(String jid, int belongType, int unsetAs) {
        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : BackEnd.table("tasks")) {
            Map<String, Object> target = targetOf(task, jid);
            if (target == null) {
                continue;
            }
            Map<String, Object> row = BackEnd.find("classes", "classId", text(target.get("classId")));
            int kind = row == null || row.get("belongType") == null ? unsetAs : Integer.parseInt(text(row.get("belongType")));
            if (belongType == 0 || kind == 0 || kind == belongType) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** The class (or group of one) through which a task reached the user, or null. */
    static Map<String, Object> targetOf(Map<String, Object> task, String jid) {
        for (Map<String, Object> target : targetsOf(task.get("taskId"))) {
            if (Campus.member(target.get("classId"), jid) != null
                    && (target.get("groupId") == null || Campus.inGroup(text(target.get("groupId")), jid))) {
                return target;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> targetsOf(Object taskId) {
        List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> target : BackEnd.table("task_targets")) {
            if (text(target.get("taskId")).equals(text(taskId))) {
                targets.add(target);
            }
        }
        return targets;
    }

    /** The students (uType 3, 4) of a target's class; of its group only (class_group_users) when it names one. */
    private static List<String> studentsOf(Map<String, Object> target) {
        List<String> students = new ArrayList<String>();
        for (Map<String, Object> member : BackEnd.table("class_users")) {
            String jid = text(member.get("jid"));
            Map<String, Object> user = BackEnd.find("users", "jid", jid);
            if (!text(member.get("classId")).equals(text(target.get("classId"))) || user == null
                    || !(text(user.get("uType")).equals("3") || text(user.get("uType")).equals("4"))) {
                continue;
            }
            if (target.get("groupId") != null && !Campus.inGroup(text(target.get("groupId")), jid)) {
                continue;
            }
            students.add(jid);
        }
        return students;
    }

    /** The user's answer to a task, or null. */
    static Map<String, Object> answerOf(Object taskId, String jid) {
        for (Map<String, Object> answer : BackEnd.table("answers")) {
            if (text(answer.get("taskId")).equals(text(taskId)) && text(answer.get("jid")).equals(jid)) {
                return answer;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> answersOf(String taskId, String classId) {
        List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> answer : BackEnd.table("answers")) {
            if (text(answer.get("taskId")).equals(taskId) && (classId == null || Campus.member(classId, text(answer.get("jid"))) != null)) {
                answers.add(answer);
            }
        }
        return answers;
    }

    private static Map<String, Object> classRow(String classId) {
        Map<String, Object> row = BackEnd.find("classes", "classId", classId);
        return BackEnd.json("classId", classId, "className", row == null ? "" : row.get("className"));
    }

    private static List<Object> list1(Object item) {
        List<Object> list = new ArrayList<Object>();
        list.add(item);
        return list;
    }

    private static List<Map<String, Object>> list(String json) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<Map<String, Object>>();
        }
        List<Map<String, Object>> list = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    private static Map<String, Object> map(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** A value as text; Gson reads JSON numbers as doubles, given back here without ".0". */
    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    private static String time(Object millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) millis).longValue()));
    }
}
