// Part of the back-end stand-in (see BackEnd): tasks: subjects, topics, answers, replies, reminders, and the teacher's task creation.
// A task a teacher pushes (table tasks) goes to classes or class groups (task_targets); the students of those classes
// (class_users) see it, grouped by the subject and lesson ("topic") it belongs to; their answers (answers) are what the
// teacher's statistics count.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tasks {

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
    }

    /** Keeps uploaded files (file1, file2, ...) and answers their addresses, in the order sent. */
    private static Object upload(BackEnd.Request request) {
        List<String> urls = new ArrayList<String>();
        for (int i = 1; request.files.containsKey("file" + i); i++) {
            long id = BackEnd.newId();
            BackEnd.table("files").add(BackEnd.json("fileId", id, "jid", request.get("jid"),
                    "bytes", request.files.get("file" + i)));
            urls.add("http://files.example/task/" + id);
        }
        if (urls.isEmpty()) {
            return BackEnd.fail("没有文件");
        }
        return BackEnd.json("result", 1, "msg", "", "attachUrl", urls);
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
        } else if (type == 1 || type == 2) {
            task.put("videoId", request.get("videoId"));
            task.put("pagerId", request.get("pagerId"));
            task.put("pagerTime", request.get("pagerTime"));
            Map<String, Object> video = BackEnd.find("videos", "videoId", request.get("videoId"));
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
                    missing.add(BackEnd.json("userName", user == null ? jid : user.get("realName")));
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

    /** The answers to a task, of one class when classId is given, newest first. */
    private static Object replies(BackEnd.Request request) {
        List<Object> replies = new ArrayList<Object>();
        List<Map<String, Object>> answers = answersOf(request.get("taskId"), request.get("classId"));
        for (int i = answers.size() - 1; i >= 0; i--) {
            replies.add(reply(answers.get(i)));
        }
        return BackEnd.ok(BackEnd.json("pageNum", request.getInt("pageNum", 1), "userReplyList", replies));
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

    // ---- what the endpoints share ----

    private static Map<String, Object> reply(Map<String, Object> answer) {
        Map<String, Object> user = BackEnd.find("users", "jid", answer.get("jid"));
        List<Object> secondary = new ArrayList<Object>();
        for (Map<String, Object> r : BackEnd.table("task_replies")) {
            if (r.get("answerId").equals(answer.get("answerId"))) {
                Map<String, Object> by = BackEnd.find("users", "jid", r.get("jid"));
                secondary.add(BackEnd.json("replyId", r.get("replyId"), "replyContent", r.get("content"),
                        "replyJid", r.get("jid"), "replyName", by == null ? "" : by.get("realName"),
                        "replyTime", time(r.get("replyTime")), "resourceList", r.get("resourceList")));
            }
        }
        return BackEnd.json("replyId", answer.get("answerId"), "replyTitle", answer.get("title"),
                "replyContent", answer.get("content"), "replyTime", time(answer.get("replyTime")),
                "resourceList", answer.get("resourceList"), "replyNum", secondary.size(), "secondaryReplyList", secondary,
                "userInfo", BackEnd.json("userId", answer.get("jid"), "userName", user == null ? "" : user.get("realName"),
                        "userPhoto", user == null ? "" : user.get("photo"), "userType", user == null ? 0 : user.get("uType")));
    }

    /** A list row of a task for a student. */
    private static Map<String, Object> item(Map<String, Object> task, String jid) {
        int type = Integer.parseInt(text(task.get("type")));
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
        Map<String, Object> target = targetOf(task, jid);
        String end = target == null ? null : (String) target.get("endTime");
        boolean over = end != null && end.compareTo(time(System.currentTimeMillis())) < 0;
        Map<String, Object> item = BackEnd.json("taskId", task.get("taskId"), "taskName", task.get("taskTitle"),
                "taskType", type, "taskSubType", type == 3 ? 1 : type == 2 ? 5 : 7,
                "isDone", answerOf(task.get("taskId"), jid) != null ? 1 : 0,
                "dateHint", over ? "已结束" : end == null ? "" : end, "scaleHint", done + "/" + all, "jspUrl", "");
        if (task.get("taskContent") != null) {
            item.put("taskDescribe", task.get("taskContent"));
        }
        return item;
    }

    /** The tasks that reached the student through a class or class group, oldest first. */
    private static List<Map<String, Object>> tasksOf(String jid, int belongType) {
        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : BackEnd.table("tasks")) {
            Map<String, Object> target = targetOf(task, jid);
            if (target == null) {
                continue;
            }
            Map<String, Object> row = BackEnd.find("classes", "classId", target.get("classId"));
            if (belongType != 0 && row != null && row.get("belongType") != null
                    && !text(row.get("belongType")).equals(String.valueOf(belongType))) {
                continue;
            }
            tasks.add(task);
        }
        return tasks;
    }

    private static Map<String, Object> targetOf(Map<String, Object> task, String jid) {
        for (Map<String, Object> target : targetsOf(task.get("taskId"))) {
            if (studentsOf(target).contains(jid)) {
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
            if (!text(member.get("classId")).equals(target.get("classId")) || user == null
                    || !(text(user.get("uType")).equals("3") || text(user.get("uType")).equals("4"))) {
                continue;
            }
            if (target.get("groupId") != null && !inGroup(text(target.get("groupId")), jid)) {
                continue;
            }
            students.add(jid);
        }
        return students;
    }

    private static boolean inGroup(String groupId, String jid) {
        for (Map<String, Object> row : BackEnd.table("class_group_users")) {
            if (text(row.get("groupId")).equals(groupId) && text(row.get("jid")).equals(jid)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> answerOf(Object taskId, String jid) {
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
            if (text(answer.get("taskId")).equals(taskId) && (classId == null || inClass(classId, text(answer.get("jid"))))) {
                answers.add(answer);
            }
        }
        return answers;
    }

    private static boolean inClass(String classId, String jid) {
        for (Map<String, Object> member : BackEnd.table("class_users")) {
            if (text(member.get("classId")).equals(classId) && text(member.get("jid")).equals(jid)) {
                return true;
            }
        }
        return false;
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
