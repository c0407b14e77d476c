// Part of the back-end stand-in (see BackEnd): the parent's pages: the child's study summary and tasks, binding a child.
// A parent's `users` row names its child (childJid, childName, childCode) once bound. The child's tasks are those
// pushed (see Tasks: `tasks` with taskId, taskTitle, type, subjectId, createTime) to a class it is in, or to its group
// in that class (`task_targets`, `class_users`, `class_group_users`); the class's belongType (1 in school, 2 after
// school; 1 when missing) is the task's kind and `subjects` names the subject. A task is done when an `answers` row
// has its taskId and the child's jid (replyTime; score once marked).
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Parents {

    /** The count that tells the app to hide an entry: the child is in no class of that kind. */
    private static final int NO_CLASS = -501;

    private Parents() {
    }

    static void register() {
        BackEnd.endpoint("getParentHomePage.do", Parents::homePage);
        BackEnd.endpoint("user/checkBindChild.do", Parents::checkBindChild);
        BackEnd.endpoint("user/bindChild.do", Parents::bindChild);
        BackEnd.endpoint("getChildStudyState.do", Parents::studyState);
        BackEnd.endpoint("getUnFinTaskListBySub.do", Parents::unfinishedBySubject);
        BackEnd.endpoint("getChildStudySelfState.do", Parents::selfStudyState);
    }

    /** Whether the parent has bound a child, its name, a hint on its week, and its unfinished task counts. */
    private static Object homePage(BackEnd.Request request) {
        Map<String, Object> parent = BackEnd.find("users", "jid", request.get("jid"));
        if (parent == null) {
            return BackEnd.fail("用户不存在");
        }
        String childJid = text(parent.get("childJid"));
        if (childJid == null) {
            return BackEnd.ok(BackEnd.json("isBindChild", 0));
        }
        long[] week = period(1, System.currentTimeMillis());
        int doneThisWeek = 0;
        for (Map<String, Object> task : Tasks.tasksOf(childJid, 0, 1)) {
            Map<String, Object> answer = Tasks.answerOf(task.get("taskId"), childJid);
            if (answer != null && within(answer.get("replyTime"), week)) {
                doneThisWeek++;
            }
        }
        return BackEnd.ok(BackEnd.json(
                "isBindChild", 1,
                "childName", parent.get("childName"),
                "childInfoHint", parent.get("childName") + "本周完成了" + doneThisWeek + "个任务",
                "schUnFinTaskNum", unfinishedCount(childJid, 1),
                "webUnFinTaskNum", unfinishedCount(childJid, 2)));
    }

    /** The child's unfinished tasks of one kind, or NO_CLASS when it is in no class of that kind. */
    private static int unfinishedCount(String childJid, int belongType) {
        boolean inClass = false;
        for (String classId : classesOf(childJid)) {
            Map<String, Object> classRow = BackEnd.find("classes", "classId", classId);
            inClass |= classRow != null && belongType(classRow) == belongType;
        }
        int count = 0;
        for (Map<String, Object> task : Tasks.tasksOf(childJid, belongType, 1)) {
            if (Tasks.answerOf(task.get("taskId"), childJid) == null) {
                count++;
            }
        }
        return inClass || count > 0 ? count : NO_CLASS;
    }

    /**
     * The student whose invite code (its childCode) is given: result 1 when it may be bound,
     * 2 with a question when another parent has bound it already, 0 when there is none.
     */
    private static Object checkBindChild(BackEnd.Request request) {
        Map<String, Object> child = studentByCode(request.get("inviteCode"));
        if (child == null) {
            return BackEnd.fail("没有找到该邀请码的学生");
        }
        for (Map<String, Object> user : BackEnd.table("users")) {
            if (child.get("jid").equals(user.get("childJid")) && !String.valueOf(user.get("jid")).equals(request.get("jid"))) {
                return BackEnd.json("result", 2, "msg", text(child.get("realName")) + "已被其他家长绑定，是否继续绑定？");
            }
        }
        return BackEnd.ok(BackEnd.json("childJid", child.get("jid"), "childName", child.get("realName")));
    }

    /** Binds the student of the invite code to the parent. */
    private static Object bindChild(BackEnd.Request request) {
        Map<String, Object> parent = BackEnd.find("users", "jid", request.get("jid"));
        if (parent == null || bind(parent, null, request.get("inviteCode")) != null) {
            return BackEnd.fail("没有找到该邀请码的学生");
        }
        return BackEnd.json("result", 1, "msg", "绑定成功",
                "data", BackEnd.json("childJid", parent.get("childJid"), "childName", parent.get("childName")));
    }

    /**
     * Binds parent to the student whose invite code (childCode) this is, and whose name is childName when given
     * (registering and completing a parent's profile bind this way too); answers the error, or null.
     */
    static String bind(Map<String, Object> parent, String childName, String inviteCode) {
        Map<String, Object> child = studentByCode(inviteCode);
        if (child == null) {
            return "邀请码错误";
        }
        if (childName != null && !childName.equals(child.get("realName"))) {
            return "孩子姓名与邀请码不符";
        }
        parent.put("childJid", child.get("jid"));
        parent.put("childName", child.get("realName"));
        parent.put("childCode", inviteCode);
        parent.put("childBind", 1);
        return null;
    }

    /** The student (uType 3 or 4) whose invite code this is; a parent who bound it keeps the same code. */
    static Map<String, Object> studentByCode(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        for (Map<String, Object> user : BackEnd.table("users")) {
            int uType = number(user.get("uType"));
            if ((uType == 3 || uType == 4) && code.equals(text(user.get("childCode")))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The study report of a student (a parent's jid stands for its child) for one week (dateType 1) or month (2):
     * without tag, the periods from its first task to now and the report of the last; with tag, that period's.
     * Each subject's row holds the ids the report reads: 2 subject, 3 done/all, 4-11 tasks by type, 12 and 13 the
     * daily done and given counts, 14-16 tests (all, done, average score), 17-20 other tasks (all, done, not
     * done, average score), 21 the average score, 22 the rank among classmates by tasks done.
     */
    private static Object studyState(BackEnd.Request request) {
        String studentJid = studentOf(request.get("jid"));
        if (studentJid == null) {
            return BackEnd.fail("还没有绑定孩子");
        }
        int belongType = request.getInt("schoolType", 1);
        int dateType = request.getInt("dateType", 1);
        List<Map<String, Object>> tasks = Tasks.tasksOf(studentJid, belongType, 1);
        List<Object> dates = new ArrayList<Object>();
        long first = Long.MAX_VALUE;
        for (Map<String, Object> task : tasks) {
            first = Math.min(first, millis(task.get("createTime")));
        }
        long[] shown = null;
        if (request.get("tag") != null) {
            shown = periodOfTag(dateType, request.get("tag"));
        } else if (!tasks.isEmpty()) {
            long now = System.currentTimeMillis();
            for (long[] p = period(dateType, first); p[0] <= now; p = period(dateType, p[1])) {
                dates.add(dateStr(dateType, p, tasks));
                shown = p;
            }
        }
        List<Object> states = new ArrayList<Object>();
        if (shown != null) {
            Map<String, List<Map<String, Object>>> bySubject = new LinkedHashMap<String, List<Map<String, Object>>>();
            for (Map<String, Object> task : tasks) {
                if (within(task.get("createTime"), shown)) {
                    String subject = subjectName(task);
                    if (!bySubject.containsKey(subject)) {
                        bySubject.put(subject, new ArrayList<Map<String, Object>>());
                    }
                    bySubject.get(subject).add(task);
                }
            }
            for (Map.Entry<String, List<Map<String, Object>>> subject : bySubject.entrySet()) {
                states.add(BackEnd.json("valueInfoList", subjectReport(studentJid, subject.getKey(), subject.getValue(), shown)));
            }
        }
        return BackEnd.ok(BackEnd.json("dateStrList", dates, "stateInfoList", states));
    }

    private static List<Object> subjectReport(String studentJid, String subject, List<Map<String, Object>> tasks, long[] period) {
        int done = 0;
        int[] byType = new int[8];
        int days = (int) ((period[1] - period[0]) / 86400000L);
        int[] givenByDay = new int[days];
        int[] doneByDay = new int[days];
        int tests = 0, testsDone = 0, others = 0, othersDone = 0, scored = 0, scoreSum = 0, testScored = 0,
                testScoreSum = 0, otherScored = 0, otherScoreSum = 0;
        for (Map<String, Object> task : tasks) {
            byType[Math.max(0, Math.min(7, number(task.get("type")) - 1))]++;
            givenByDay[dayIndex(task.get("createTime"), period, days)]++;
            boolean test = number(task.get("type")) == 2;
            Map<String, Object> answer = Tasks.answerOf(task.get("taskId"), studentJid);
            if (test) {
                tests++;
            } else {
                others++;
            }
            if (answer == null) {
                continue;
            }
            done++;
            if (within(answer.get("replyTime"), period)) {
                doneByDay[dayIndex(answer.get("replyTime"), period, days)]++;
            }
            if (test) {
                testsDone++;
            } else {
                othersDone++;
            }
            if (answer.get("score") != null) {
                int score = number(answer.get("score"));
                scored++;
                scoreSum += score;
                if (test) {
                    testScored++;
                    testScoreSum += score;
                } else {
                    otherScored++;
                    otherScoreSum += score;
                }
            }
        }
        List<Object> values = new ArrayList<Object>();
        values.add(value(2, subject));
        values.add(value(3, done + "/" + tasks.size()));
        for (int i = 0; i < 8; i++) {
            values.add(value(4 + i, byType[i]));
        }
        values.add(value(12, done == 0 ? "0" : join(doneByDay)));
        values.add(value(13, join(givenByDay)));
        values.add(value(14, tests));
        values.add(value(15, testsDone));
        values.add(value(16, average(testScoreSum, testScored)));
        values.add(value(17, others));
        values.add(value(18, othersDone));
        values.add(value(19, others - othersDone));
        values.add(value(20, average(otherScoreSum, otherScored)));
        values.add(value(21, average(scoreSum, scored)));
        values.add(value(22, rank(studentJid, tasks, done)));
        return values;
    }

    /** 1 + the classmates (students in any class of the student) who did more of these tasks. */
    private static int rank(String studentJid, List<Map<String, Object>> tasks, int done) {
        Set<String> classmates = new HashSet<String>();
        for (String classId : classesOf(studentJid)) {
            for (Map<String, Object> member : BackEnd.table("class_users")) {
                Map<String, Object> user = BackEnd.find("users", "jid", text(member.get("jid")));
                int uType = user == null ? 0 : number(user.get("uType"));
                if (classId.equals(text(member.get("classId"))) && !studentJid.equals(text(member.get("jid")))
                        && (uType == 3 || uType == 4)) {
                    classmates.add(text(member.get("jid")));
                }
            }
        }
        int rank = 1;
        for (String classmate : classmates) {
            int theirs = 0;
            for (Map<String, Object> task : tasks) {
                theirs += Tasks.answerOf(task.get("taskId"), classmate) == null ? 0 : 1;
            }
            rank += theirs > done ? 1 : 0;
        }
        return rank;
    }

    /** The child's unfinished tasks of one kind (belongType), grouped by subject. */
    private static Object unfinishedBySubject(BackEnd.Request request) {
        String studentJid = studentOf(request.get("jid"));
        if (studentJid == null) {
            return BackEnd.fail("还没有绑定孩子");
        }
        Map<String, List<Object>> bySubject = new LinkedHashMap<String, List<Object>>();
        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.CHINA);
        for (Map<String, Object> task : Tasks.tasksOf(studentJid, request.getInt("belongType", 1), 1)) {
            if (Tasks.answerOf(task.get("taskId"), studentJid) != null) {
                continue;
            }
            String subject = subjectName(task);
            if (!bySubject.containsKey(subject)) {
                bySubject.put(subject, new ArrayList<Object>());
            }
            bySubject.get(subject).add(BackEnd.json(
                    "taskId", text(task.get("taskId")),
                    "taskName", task.get("taskTitle"),
                    "taskType", number(task.get("type")),
                    "taskDescribe", task.get("taskContent"),
                    "classId", text(Tasks.targetOf(task, studentJid).get("classId")),
                    "undeal", 1,
                    "dateHint", day.format(millis(task.get("createTime")))));
        }
        List<Object> subjects = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> subject : bySubject.entrySet()) {
            subjects.add(BackEnd.json("subName", subject.getKey(), "taskList", subject.getValue()));
        }
        return BackEnd.ok(BackEnd.json("subTaskList", subjects));
    }

    /**
     * The child's own study on the net (a parent's jid stands for its child) for one week (dateType 1) or month (2):
     * without tag, the periods from its first study day to now and the values of the last; with tag, that period's.
     * The values the page reads by id: 1 study days (Campus's study_days), 2 net-school videos opened and 8 watched
     * to their end (video_progress), 3 tests handed in after a video (video_test_answers), 5-7 those tests rated
     * good, fair and poor (4 is not read), 9 textbook explanations, 10-12 live lessons (watched, questions
     * asked, praises got), 13-14 help asked and answered, 15-18 dictations (times, words, right, wrong), 19-21
     * textbook reading (times, texts, sentences), 22 tasks done in a team (the child's class group), or -1 when
     * it is in no class group.
     * Video and test rows count in the period of their "time" where they keep one, else in every period; nothing
     * here rates tests or records explanations, live lessons, help, dictation or reading: those are 0.
     */
    private static Object selfStudyState(BackEnd.Request request) {
        String studentJid = studentOf(request.get("jid"));
        if (studentJid == null) {
            return BackEnd.fail("还没有绑定孩子");
        }
        int dateType = request.getInt("dateType", 1);
        List<Long> days = new ArrayList<Long>();
        for (Map<String, Object> day : BackEnd.table("study_days")) {
            if (studentJid.equals(text(day.get("jid")))) {
                days.add(millis(day.get("day")));
            }
        }
        long[] shown = null;
        List<Object> dates = new ArrayList<Object>();
        if (request.get("tag") != null) {
            shown = periodOfTag(dateType, request.get("tag"));
        } else if (!days.isEmpty()) {
            long now = System.currentTimeMillis();
            for (long[] p = period(dateType, Collections.min(days)); p[0] <= now; p = period(dateType, p[1])) {
                Map<String, Object> date = dateStr(dateType, p, new ArrayList<Map<String, Object>>());
                date.put("isEmpty", countWithin(days, p) == 0 ? 1 : 0);
                dates.add(date);
                shown = p;
            }
        }
        Map<String, Object> data = BackEnd.json("valueInfoList", new ArrayList<Object>());
        if (request.get("tag") == null) {
            data.put("dateStrList", dates);
        }
        if (shown == null) {
            return BackEnd.ok(data);
        }
        int opened = 0, watched = 0, tests = 0;
        for (Map<String, Object> row : BackEnd.table("video_progress")) {
            if (studentJid.equals(text(row.get("jid"))) && (row.get("time") == null || within(row.get("time"), shown))) {
                opened++;
                watched += Boolean.TRUE.equals(row.get("watched")) ? 1 : 0;
            }
        }
        for (Map<String, Object> row : BackEnd.table("video_test_answers")) {
            if (studentJid.equals(text(row.get("jid"))) && (row.get("time") == null || within(row.get("time"), shown))) {
                tests++;
            }
        }
        int team = -1;
        for (Map<String, Object> row : BackEnd.table("class_group_users")) {
            team = studentJid.equals(text(row.get("jid"))) ? 0 : team;
        }
        for (Map<String, Object> task : Tasks.tasksOf(studentJid, 0, 1)) {
            Map<String, Object> answer = Tasks.answerOf(task.get("taskId"), studentJid);
            if (team >= 0 && text(Tasks.targetOf(task, studentJid).get("groupId")) != null && answer != null
                    && within(answer.get("replyTime"), shown)) {
                team++;
            }
        }
        int[] values = new int[23];
        values[1] = countWithin(days, shown);
        values[2] = opened;
        values[3] = tests;
        values[8] = watched;
        values[22] = team;
        List<Object> list = new ArrayList<Object>();
        for (int id = 1; id < values.length; id++) {
            if (id != 4) {
                list.add(value(id, values[id]));
            }
        }
        data.put("valueInfoList", list);
        return BackEnd.ok(data);
    }

    private static int countWithin(List<Long> times, long[] period) {
        int count = 0;
        for (long time : times) {
            count += within(time, period) ? 1 : 0;
        }
        return count;
    }

    /** The student a jid stands for: a parent's bound child, or the student itself. */
    private static String studentOf(String jid) {
        Map<String, Object> user = BackEnd.find("users", "jid", jid);
        if (user != null && number(user.get("uType")) == 6) {
            return text(user.get("childJid"));
        }
        return jid;
    }

    /** The class ids a user is in. */
    static List<String> classesOf(String jid) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> member : BackEnd.table("class_users")) {
            if (String.valueOf(jid).equals(text(member.get("jid")))) {
                ids.add(text(member.get("classId")));
            }
        }
        return ids;
    }

    private static String subjectName(Map<String, Object> task) {
        Map<String, Object> subject = BackEnd.find("subjects", "subjectId", text(task.get("subjectId")));
        return subject == null ? "" : String.valueOf(subject.get("subjectName"));
    }

    /** A class's kind: 1 in school (also when it names none), 2 after school. */
    static int belongType(Map<String, Object> row) {
        return row.get("belongType") == null ? 1 : number(row.get("belongType"));
    }

    /** The week (from Monday, dateType 1) or month (2) that holds the time, as [start, end) in millis. */
    private static long[] period(int dateType, long time) {
        Calendar start = Calendar.getInstance(Locale.CHINA);
        start.setTimeInMillis(time);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        if (dateType == 2) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.MONTH, 1);
        } else {
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.DAY_OF_MONTH, 7);
        }
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    private static long[] periodOfTag(int dateType, String tag) {
        try {
            return period(dateType, new SimpleDateFormat(dateType == 2 ? "yyyy-MM" : "yyyy-MM-dd", Locale.CHINA).parse(tag).getTime());
        } catch (ParseException e) {
            return period(dateType, System.currentTimeMillis());
        }
    }

    private static Map<String, Object> dateStr(int dateType, long[] period, List<Map<String, Object>> tasks) {
        boolean empty = true;
        for (Map<String, Object> task : tasks) {
            empty &= !within(task.get("createTime"), period);
        }
        Map<String, Object> date = BackEnd.json("isEmpty", empty ? 1 : 0);
        if (dateType == 2) {
            date.put("dateStr1", new SimpleDateFormat("yyyy.MM", Locale.CHINA).format(period[0]));
            date.put("tag", new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(period[0]));
        } else {
            SimpleDateFormat day = new SimpleDateFormat("MM.dd", Locale.CHINA);
            date.put("dateStr1", day.format(period[0]));
            date.put("dateStr2", day.format(period[1] - 1));
            date.put("tag", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(period[0]));
        }
        return date;
    }

    private static boolean within(Object time, long[] period) {
        long t = millis(time);
        return t >= period[0] && t < period[1];
    }

    private static int dayIndex(Object time, long[] period, int days) {
        return (int) Math.max(0, Math.min(days - 1, (millis(time) - period[0]) / 86400000L));
    }

    /** A time kept as millis or as "yyyy-MM-dd HH:mm:ss" (or its date alone); 0 when missing. */
    static long millis(Object time) {
        if (time instanceof Number) {
            return ((Number) time).longValue();
        }
        String text = text(time);
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).parse(text).getTime();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }

    private static Map<String, Object> value(int id, Object value) {
        return value instanceof String ? BackEnd.json("id", id, "strValue", value) : BackEnd.json("id", id, "intValue", value);
    }

    private static String average(int sum, int count) {
        return count == 0 ? "-" : String.valueOf(sum / count);
    }

    private static String join(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }

    static String text(Object value) {
        if (value == null) {
            return null;
        }
        String text = value instanceof Double && (Double) value == Math.floor((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
        return text.length() == 0 || text.equals("null") ? null : text;
    }

    static int number(Object value) {
        String text = text(value);
        try {
            return text == null ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
