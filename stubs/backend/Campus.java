// Part of the back-end stand-in (see BackEnd): the student's campus: study page, classmates, class dynamics, schools, previews, podcasts.
// Tables: schools (schoolId, schoolName; listed by Accounts), subjects (subjectId, subjectName, subjectIcon), the shared classes and
// class_users (a student who joins a class gets a row: classId, jid, role = the user type the app sends); the podcast
// home lists the net school's topics and lessons (see NetSchool), which also plays, collects and searches them.
// Previews go through the chapters (chapterId, chapterName, bookId) of the book the user chose (NetSchool's books,
// user_books) and their knowledge points (NetSchool's kpoints, with chapterId and kPointImg); a point's stars are its
// videos the user watched (video_progress), three at most; study_days (jid, day) keeps the days a preview was opened.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Campus {

    /** Stars from one preview level to the next. */
    private static final int STARS_PER_LEVEL = 10;

    /** Rows per page of the podcast home's lesson grid. */
    private static final int LESSON_PAGE = 10;

    private Campus() {
    }

    static void register() {
        BackEnd.endpoint("getClassListBySchool.do", Campus::classListBySchool);
        BackEnd.endpoint("addClassById.do", Campus::addClassById);
        BackEnd.endpoint("addClassByInvite.do", Campus::addClassByInvite);
        BackEnd.endpoint("getWorkInfo.do", Campus::workInfo);
        BackEnd.endpoint("getAllSubjectList.do", Campus::allSubjects);
        BackEnd.endpoint("getLessonsBySubject.do", Campus::lessonsBySubject);
        BackEnd.endpoint("study/getSubBookList.do", Campus::previewSubjects);
        BackEnd.endpoint("study/getChapterList.do", Campus::previewChapters);
        BackEnd.endpoint("study/getStatisticsList.do", Campus::previewStatistics);
    }

    /** The school's classes (of the grade, when one above 0 is given), each marked when the user is in it. */
    private static Object classListBySchool(BackEnd.Request request) {
        String jid = request.get("jid");
        int gradeId = request.getInt("gradeId", 0);
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> row : BackEnd.table("classes")) {
            if (same(row.get("schoolId"), request.get("schoolId"))
                    && (gradeId <= 0 || row.get("gradeId") == null || same(row.get("gradeId"), gradeId))) {
                Map<String, Object> item = BackEnd.json();
                item.putAll(row);
                item.put("isJoin", member(row.get("classId"), jid) != null ? 1 : 0);
                classes.add(item);
            }
        }
        return BackEnd.ok(BackEnd.json("classList", classes));
    }

    /** Joins the user to the class chosen from the school's list. */
    private static Object addClassById(BackEnd.Request request) {
        return join(BackEnd.find("classes", "classId", request.get("classId")), request);
    }

    /** Joins the user to the class whose invitation code was typed. */
    private static Object addClassByInvite(BackEnd.Request request) {
        return join(BackEnd.find("classes", "code", request.get("invite")), request);
    }

    /**
     * Adds a class_users row for the user and moves the user to the class's school; answers the school, which the
     * app stores as its own.
     */
    private static Object join(Map<String, Object> room, BackEnd.Request request) {
        String jid = request.get("jid");
        if (room == null) {
            return BackEnd.fail("班级不存在");
        }
        if (member(room.get("classId"), jid) != null) {
            return BackEnd.fail("已经在该班级中");
        }
        BackEnd.table("class_users").add(BackEnd.json("classId", room.get("classId"), "jid", jid,
                "role", request.getInt("userType", 3)));
        return Classes.joined(jid, room);
    }

    /** The study page: the user's classes by class type (0 school, 1 offline, 2 online), each with its subjects. */
    private static Object workInfo(BackEnd.Request request) {
        String jid = request.get("jid");
        List<Object> types = new ArrayList<Object>();
        for (int type = 0; type <= 2; type++) {
            List<Map<String, Object>> joined = joinedClasses(jid, type);
            if (!joined.isEmpty()) {
                types.add(BackEnd.json("classType", type, "joinState", 1, "subjectList", subjects(joined, jid)));
            }
        }
        return BackEnd.ok(BackEnd.json("classTypeList", types));
    }

    /** The classes the user is in, of one class type (a class without one is a school class, type 0). */
    private static List<Map<String, Object>> joinedClasses(String jid, int classType) {
        List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            if (same(link.get("jid"), jid)) {
                Map<String, Object> room = BackEnd.find("classes", "classId", link.get("classId"));
                Object type = room == null ? null : room.get("classType");
                if (room != null && (type == null ? 0 : Integer.parseInt(String.valueOf(type))) == classType) {
                    joined.add(room);
                }
            }
        }
        return joined;
    }

    /** The subjects taught in the classes (their subjectIds, "1,2" or a list), once each, with the user's count of tasks to do. */
    private static List<Object> subjects(List<Map<String, Object>> classes, String jid) {
        List<Object> subjects = new ArrayList<Object>();
        List<String> seen = new ArrayList<String>();
        for (Map<String, Object> room : classes) {
            for (String subjectId : String.valueOf(room.get("subjectIds")).split("[^0-9]+")) {
                Map<String, Object> subject = subjectId.isEmpty() || seen.contains(subjectId)
                        ? null : BackEnd.find("subjects", "subjectId", subjectId);
                if (subject != null) {
                    seen.add(subjectId);
                    subjects.add(BackEnd.json("subjectId", Integer.parseInt(subjectId),
                            "subjectName", subject.get("subjectName"), "subjectIcon", text(subject.get("subjectIcon")),
                            "unfinishedNum", unfinished(classes, subjectId, jid)));
                }
            }
        }
        return subjects;
    }

    /**
     * The tasks of the subject pushed (task_targets: taskId, classId, groupId) to one of the classes, or to a group of
     * one that the user is in (class_group_users), which the user has not answered (answers: taskId, jid).
     */
    private static int unfinished(List<Map<String, Object>> classes, String subjectId, String jid) {
        int count = 0;
        for (Map<String, Object> task : BackEnd.table("tasks")) {
            boolean given = false;
            for (Map<String, Object> target : BackEnd.table("task_targets")) {
                if (!same(target.get("taskId"), task.get("taskId"))
                        || target.get("groupId") != null && !inGroup(target.get("groupId"), jid)) {
                    continue;
                }
                for (Map<String, Object> room : classes) {
                    given |= same(target.get("classId"), room.get("classId"));
                }
            }
            if (same(task.get("subjectId"), subjectId) && given && Tasks.answerOf(task.get("taskId"), jid) == null) {
                count++;
            }
        }
        return count;
    }

    /** Whether the user is in the class group (class_group_users). */
    static boolean inGroup(Object groupId, Object jid) {
        for (Map<String, Object> row : BackEnd.table("class_group_users")) {
            if (same(row.get("groupId"), groupId) && same(row.get("jid"), jid)) {
                return true;
            }
        }
        return false;
    }

    /** Every subject, for the podcast home's tabs. */
    private static Object allSubjects(BackEnd.Request request) {
        List<Object> subjects = new ArrayList<Object>();
        for (Map<String, Object> subject : BackEnd.table("subjects")) {
            subjects.add(BackEnd.json("subjectId", text(subject.get("subjectId")), "subjectName", subject.get("subjectName")));
        }
        return BackEnd.ok(BackEnd.json("subjectList", subjects));
    }

    /**
     * One page (LESSON_PAGE rows) of the subject's topics (targetType 1) and single lessons (2) of the grade: result 1
     * when more pages follow, 2 on the last page, 3 when the page holds nothing.
     */
    private static Object lessonsBySubject(BackEnd.Request request) {
        List<Object> rows = new ArrayList<Object>();
        for (int targetType = 1; targetType <= 2; targetType++) {
            for (Map<String, Object> target : BackEnd.table(targetType == 1 ? "topics" : "lessons")) {
                if ((targetType == 1 || target.get("topicId") == null)
                        && same(target.get("subjectId"), request.get("subjectId"))
                        && (request.getInt("gradeId", 0) <= 0 || same(target.get("gradeId"), request.get("gradeId")))) {
                    rows.add(NetSchool.listRow(target, targetType));
                }
            }
        }
        int pageNum = request.getInt("pageNum", 1);
        int result = Classes.pageResult(rows.size(), pageNum, LESSON_PAGE);
        if (result == 3) {
            return BackEnd.json("result", 3, "msg", "");
        }
        return BackEnd.json("result", result, "msg", "",
                "data", BackEnd.json("lessonList", Classes.page(rows, pageNum, LESSON_PAGE)));
    }

    /** The subjects with books of the grade, each with the book the user chose, else its first one. */
    private static Object previewSubjects(BackEnd.Request request) {
        List<Object> subjects = new ArrayList<Object>();
        for (Map<String, Object> book : previewBooks(request.get("jid"), request.get("gradeId"))) {
            Map<String, Object> subject = BackEnd.find("subjects", "subjectId", book.get("subjectId"));
            subjects.add(BackEnd.json("subjectId", Integer.parseInt(text(book.get("subjectId"))),
                    "subjectName", subject == null ? "" : subject.get("subjectName"),
                    "bookVersionId", book.get("bookVersionId"), "bookId", book.get("bookId")));
        }
        return BackEnd.ok(BackEnd.json("subjectList", subjects));
    }

    /** Per subject with books of the grade, the book the user chose (user_books), else the subject's first one. */
    private static List<Map<String, Object>> previewBooks(String jid, Object gradeId) {
        List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
        List<String> seen = new ArrayList<String>();
        for (Map<String, Object> book : BackEnd.table("books")) {
            String subjectId = text(book.get("subjectId"));
            if (!same(book.get("gradeId"), gradeId) || seen.contains(subjectId)) {
                continue;
            }
            seen.add(subjectId);
            Map<String, Object> chosen = book;
            for (Map<String, Object> choice : BackEnd.table("user_books")) {
                Map<String, Object> other = BackEnd.find("books", "bookId", choice.get("bookId"));
                if (same(choice.get("jid"), jid) && same(choice.get("subjectId"), subjectId) && other != null) {
                    chosen = other;
                }
            }
            books.add(chosen);
        }
        return books;
    }

    /** The book's chapters with their knowledge points and the user's stars; counts today as a study day. */
    private static Object previewChapters(BackEnd.Request request) {
        String jid = request.get("jid");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        boolean counted = false;
        for (Map<String, Object> day : BackEnd.table("study_days")) {
            counted |= same(day.get("jid"), jid) && same(day.get("day"), today);
        }
        if (!counted) {
            BackEnd.table("study_days").add(BackEnd.json("jid", jid, "day", today));
        }
        List<Object> chapters = new ArrayList<Object>();
        for (Map<String, Object> chapter : BackEnd.table("chapters")) {
            if (!same(chapter.get("bookId"), request.get("bookId"))) {
                continue;
            }
            List<Object> points = new ArrayList<Object>();
            int got = 0;
            for (Map<String, Object> point : BackEnd.table("kpoints")) {
                if (same(point.get("chapterId"), chapter.get("chapterId"))) {
                    int stars = NetSchool.stars(jid, point.get("kPointId"));
                    got += stars;
                    points.add(BackEnd.json("kPointId", point.get("kPointId"), "kPointName", point.get("kPointName"),
                            "kPointImg", text(point.get("kPointImg")), "starGet", stars,
                            "isRoot", same(point.get("needPay"), 1) && !NetSchool.hasPaid(jid) ? 0 : 1));
                }
            }
            chapters.add(BackEnd.json("chapterId", chapter.get("chapterId"), "chapterName", chapter.get("chapterName"),
                    "starGet", got, "starTotal", 3 * points.size(), "kPointList", points));
        }
        return BackEnd.ok(BackEnd.json("chapterList", chapters));
    }

    /**
     * The user's preview record: study days, all stars got, the level they make (STARS_PER_LEVEL each) with the stars
     * toward the next, and per subject of the user's grade (its book as on the
     * preview page) how many points hold one, two and three stars.
     */
    private static Object previewStatistics(BackEnd.Request request) {
        String jid = request.get("jid");
        int days = 0;
        for (Map<String, Object> day : BackEnd.table("study_days")) {
            days += same(day.get("jid"), jid) ? 1 : 0;
        }
        int total = 0;
        List<Object> statistics = new ArrayList<Object>();
        Map<String, Object> user = BackEnd.find("users", "jid", jid);
        for (Map<String, Object> book : previewBooks(jid, user == null ? null : user.get("gradeId"))) {
            int[] levels = new int[4];
            for (Map<String, Object> chapter : BackEnd.table("chapters")) {
                for (Map<String, Object> point : BackEnd.table("kpoints")) {
                    if (same(chapter.get("bookId"), book.get("bookId")) && same(point.get("chapterId"), chapter.get("chapterId"))) {
                        levels[NetSchool.stars(jid, point.get("kPointId"))]++;
                    }
                }
            }
            int got = levels[1] + 2 * levels[2] + 3 * levels[3];
            int rated = levels[1] + levels[2] + levels[3];
            total += got;
            Map<String, Object> subject = BackEnd.find("subjects", "subjectId", book.get("subjectId"));
            statistics.add(BackEnd.json("subjectId", Integer.parseInt(text(book.get("subjectId"))),
                    "subjectName", subject == null ? "" : subject.get("subjectName"),
                    "estimate", rated == 0 ? "暂无评价" : String.format("平均%.1f颗星", (float) got / rated),
                    "oneStarLevel", levels[1], "twoStarLevel", levels[2], "threeStarLevel", levels[3]));
        }
        return BackEnd.ok(BackEnd.json("studyDayNum", days, "selfStarGet", total, "level", 1 + total / STARS_PER_LEVEL,
                "starGet", total % STARS_PER_LEVEL, "starTotal", STARS_PER_LEVEL,
                "statisticsList", statistics.isEmpty() ? null : statistics));
    }

    /** The user's class_users row of the class, or null. */
    static Map<String, Object> member(Object classId, String jid) {
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            if (same(link.get("classId"), classId) && same(link.get("jid"), jid)) {
                return link;
            }
        }
        return null;
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
