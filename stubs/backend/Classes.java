// Part of the back-end stand-in (see BackEnd): the teacher's classes, class groups, members and scores, lessons, books, activities and notices.
// Tables: the shared classes (classId, className, schoolId, gradeId, subjectIds = the subjects its teachers teach,
// code = invitation code, teacherJid = the class master, classType) and class_users (classId, jid, role = the
// member's user type; a teacher's row also holds subjectStr and isMaster); class_groups (groupId, classId,
// subjectId, groupName, isDefault) and class_group_users (groupId, jid). Lessons: books (bookId, bookName,
// bookVersionId, bookVersionName, subjectId, gradeId) and book_lessons (bookId, lessonId, lessonName) are the
// catalogue; teacher_books (jid, subjectId, gradeId, bookId) the book a teacher chose; lessons (lessonId, lessonName,
// subjectId, gradeId, teacherJid, schoolId, lessonInfo, shareType, createTime) and lesson_classes (lessonId,
// classId, startTime, endTime) what teachers create. Scores count a student's answered tasks (tasks, task_targets,
// answers). Activities are the posts of belong 3 in shows (see Shows); notices (noticeId, schoolId, noticeTitle,
// content, userName, time) come from the school, notice_reads (jid, time) tell when a user last listed them.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Classes {

    private static final int PAGE_SIZE = 10;
    private static final String FILES = "http://files.example/imfiles/";

    private Classes() {
    }

    static void register() {
        BackEnd.endpoint("createClass.do", Classes::createClass);
        BackEnd.endpoint("user/getClassList.do", Classes::classList);
        BackEnd.endpoint("managerClass.do", Classes::joinClass);
        BackEnd.endpoint("managerClassMember.do", Classes::manageMember);
        BackEnd.endpoint("getTeacherClassUserList.do", Classes::classUsers);
        BackEnd.endpoint("getClassGroupList.do", Classes::groupList);
        BackEnd.endpoint("getClassGroupInfo.do", Classes::groupInfo);
        BackEnd.endpoint("createClassGroup.do", Classes::createGroup);
        BackEnd.endpoint("changeClassGroupName.do", Classes::renameGroup);
        BackEnd.endpoint("delClassGroup.do", Classes::deleteGroup);
        BackEnd.endpoint("changeClassGroupUser.do", Classes::moveGroupUsers);
        BackEnd.endpoint("getTeacherSubjectList.do", Classes::teacherSubjects);
        BackEnd.endpoint("getTeacherHomePageInfo.do", Classes::teacherHome);
        BackEnd.endpoint("im2.0/getBookList.do", NetSchool::bookList);
        BackEnd.endpoint("im2.0/getBookInfo.do", Classes::bookInfo);
        BackEnd.endpoint("im2.0/getLessonList.do", Classes::lessonList);
        BackEnd.endpoint("im2.0/createLesson.do", Classes::createLesson);
        BackEnd.endpoint("im2.0/detLesson.do", Classes::deleteLesson);
        BackEnd.endpoint("im2.0/getLessonState.do", Classes::lessonState);
        BackEnd.endpoint("im2.0/shareLesson.do", Classes::shareLesson);
        BackEnd.endpoint("im2.0/getTeacherTaskList.do", Classes::lessonTasks);
        BackEnd.endpoint("im2.0/delTask.do", Classes::deleteTask);
        BackEnd.endpoint("getPointList.do", Classes::pointList);
        BackEnd.endpoint("getPointInfo.do", Classes::pointInfo);
        BackEnd.endpoint("getLessonPointList.do", Classes::lessonPointList);
        BackEnd.endpoint("getLessonPointInfo.do", Classes::lessonPointInfo);
        BackEnd.endpoint("shaiDynamic/getActivityList.do", Classes::activityList);
        BackEnd.endpoint("shaiDynamic/getActivityInfo.do", Classes::activityInfo);
        BackEnd.endpoint("im2.0/getNoticeList.do", Classes::noticeList);
        BackEnd.endpoint("notice/noticeInfo.do", Classes::noticePage);
    }

    // ---- classes and members

    /** A teacher creates a class of the school and grade, teaching the subjects, and becomes its master. */
    private static Object createClass(BackEnd.Request request) {
        String jid = request.get("jid");
        String name = request.get("className") == null ? "" : request.get("className").trim();
        if (name.isEmpty()) {
            return BackEnd.fail("请输入班级名称");
        }
        for (Map<String, Object> room : BackEnd.table("classes")) {
            if (same(room.get("schoolId"), request.get("schoolId")) && same(room.get("gradeId"), request.get("gradeId"))
                    && same(room.get("className"), name)) {
                return BackEnd.fail("该年级已有名为" + name + "的班级");
            }
        }
        String classId = String.valueOf(BackEnd.newId());
        String code;
        do {
            code = String.valueOf(100000 + (int) (Math.random() * 900000));
        } while (BackEnd.find("classes", "code", code) != null);
        BackEnd.table("classes").add(BackEnd.json("classId", classId, "className", name,
                "schoolId", request.get("schoolId"), "gradeId", request.getInt("gradeId", 0),
                "subjectIds", request.get("subjectStr"), "code", code, "teacherJid", jid, "classType", 0));
        BackEnd.table("class_users").add(BackEnd.json("classId", classId, "jid", jid, "role", userType(jid, 1),
                "subjectStr", request.get("subjectStr"), "isMaster", 1));
        joinedSchool(jid, request.get("schoolId"));
        Map<String, Object> answer = BackEnd.ok(BackEnd.json("classId", classId, "invitationCode", code));
        answer.put("msg", "创建成功");
        return answer;
    }

    /**
     * The classes the user is in: classList for the teacher's class manager, nowClassList (with studentNum) and
     * an empty oldClassList for the classmates page.
     */
    private static Object classList(BackEnd.Request request) {
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            Map<String, Object> room = same(link.get("jid"), request.get("jid"))
                    ? BackEnd.find("classes", "classId", link.get("classId")) : null;
            if (room != null) {
                Map<String, Object> item = BackEnd.json();
                item.putAll(room);
                item.put("studentNum", members(room.get("classId"), 3, 4).size());
                classes.add(item);
            }
        }
        return BackEnd.ok(BackEnd.json("canCreate", 1, "classList", classes, "nowClassList", classes,
                "oldClassList", new ArrayList<Object>()));
    }

    /**
     * A teacher joins a class, found by its invitation code or chosen from the school's list (schoolId and
     * classId), teaching the subjects (subjectStr); answers the class's school, which the app stores as its own.
     */
    private static Object joinClass(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Object> room = request.get("invitationCode") != null
                ? BackEnd.find("classes", "code", request.get("invitationCode").trim())
                : BackEnd.find("classes", "classId", request.get("classId"));
        if (room == null) {
            return BackEnd.fail(request.get("invitationCode") != null ? "班级码不存在" : "班级不存在");
        }
        if (Campus.member(room.get("classId"), jid) != null) {
            return BackEnd.fail("你已在" + room.get("className") + "中");
        }
        BackEnd.table("class_users").add(BackEnd.json("classId", room.get("classId"), "jid", jid,
                "role", userType(jid, 1), "subjectStr", request.get("subjectStr"), "isMaster", 0));
        updateSubjects(room);
        return joined(jid, room);
    }

    /** The answer to joining a class (a student's or a teacher's): the class and its school, now the user's. */
    static Map<String, Object> joined(String jid, Map<String, Object> room) {
        Object schoolName = joinedSchool(jid, room.get("schoolId"));
        Map<String, Object> answer = BackEnd.ok(BackEnd.json("schoolId", room.get("schoolId"), "schoolName", schoolName,
                "classId", room.get("classId"), "className", room.get("className")));
        answer.put("msg", "成功加入" + room.get("className"));
        return answer;
    }

    /**
     * The class master manages a member (changeUid): isDel 1 takes the member out of the class, 2 out of every
     * class of the school; isDel 0 sets a teacher's subjects (subjectStr), and isMaster 1 for another teacher
     * hands the master over to that teacher.
     */
    private static Object manageMember(BackEnd.Request request) {
        String jid = request.get("jid");
        String classId = request.get("classId");
        Map<String, Object> room = BackEnd.find("classes", "classId", classId);
        Map<String, Object> master = Campus.member(classId, jid);
        if (room == null) {
            return BackEnd.fail("班级不存在");
        }
        Map<String, Object> member = Campus.member(classId, request.get("changeUid"));
        if (member == null) {
            return BackEnd.fail("该成员不在班级中");
        }
        boolean self = same(jid, request.get("changeUid"));
        if (!self && (master == null || !same(master.get("isMaster"), 1))) {
            return BackEnd.fail("只有班主任可以管理班级成员");
        }
        int isDel = request.getInt("isDel", 0);
        if (isDel == 0) {
            String subjects = request.get("subjectStr");
            if (subjects == null || subjects.trim().isEmpty()) {
                return BackEnd.fail("请选择任教学科");
            }
            member.put("subjectStr", subjects);
            if (!self && request.getInt("isMaster", 0) == 1) {
                master.put("isMaster", 0);
                member.put("isMaster", 1);
                room.put("teacherJid", member.get("jid"));
            }
            updateSubjects(room);
            return done("修改成功");
        }
        if (self) {
            return BackEnd.fail("不能将自己移出班级");
        }
        for (Iterator<Map<String, Object>> it = BackEnd.table("class_users").iterator(); it.hasNext(); ) {
            Map<String, Object> link = it.next();
            Map<String, Object> other = BackEnd.find("classes", "classId", link.get("classId"));
            if (same(link.get("jid"), member.get("jid")) && (same(link.get("classId"), classId)
                    || isDel == 2 && other != null && same(other.get("schoolId"), room.get("schoolId")))) {
                it.remove();
                leaveGroups(link.get("classId"), link.get("jid"));
            }
        }
        updateSubjects(room);
        return done("已移出班级");
    }

    /** The class's invitation code and its teachers (with their subjects and the master), students and parents. */
    private static Object classUsers(BackEnd.Request request) {
        Map<String, Object> room = BackEnd.find("classes", "classId", request.get("classId"));
        if (room == null) {
            return BackEnd.fail("班级不存在");
        }
        return BackEnd.ok(BackEnd.json("invitationCode", room.get("code"),
                "teacherList", userList(members(room.get("classId"), 1, 2)),
                "studentList", userList(members(room.get("classId"), 3, 4)),
                "partentList", userList(members(room.get("classId"), 6))));
    }

    // ---- class groups: each class and subject has a default group, which takes in the students in no other group
    // whenever the groups are read (its members are rows too, so that tasks sent to it reach them)

    /** The groups of the class for the subject, the default group first, each with its count of students. */
    private static Object groupList(BackEnd.Request request) {
        String classId = request.get("classId");
        String subjectId = request.get("subjectId");
        if (BackEnd.find("classes", "classId", classId) == null) {
            return BackEnd.fail("班级不存在");
        }
        syncDefault(classId, subjectId);
        List<Object> groups = new ArrayList<Object>();
        for (Map<String, Object> group : BackEnd.table("class_groups")) {
            if (same(group.get("classId"), classId) && same(group.get("subjectId"), subjectId)) {
                groups.add(BackEnd.json("groupId", group.get("groupId"), "groupName", group.get("groupName"),
                        "groupUserNum", groupUsers(group).size()));
            }
        }
        return BackEnd.ok(BackEnd.json("classGroupList", groups));
    }

    /** The students of a group. */
    private static Object groupInfo(BackEnd.Request request) {
        Map<String, Object> group = BackEnd.find("class_groups", "groupId", request.get("groupId"));
        if (group == null || !same(group.get("classId"), request.get("classId"))) {
            return BackEnd.fail("分组不存在");
        }
        syncDefault(group.get("classId"), group.get("subjectId"));
        List<Object> users = new ArrayList<Object>();
        for (String jid : groupUsers(group)) {
            Map<String, Object> user = BackEnd.find("users", "jid", jid);
            users.add(BackEnd.json("sxUserId", jid, "userName", displayName(user, jid),
                    "userPhoto", user == null ? "" : text(user.get("photo"))));
        }
        return BackEnd.ok(BackEnd.json("userList", users));
    }

    /** A new empty group of the class for the subject; names are unique within the class and subject. */
    private static Object createGroup(BackEnd.Request request) {
        String classId = request.get("classId");
        String subjectId = request.get("subjectId");
        if (BackEnd.find("classes", "classId", classId) == null) {
            return BackEnd.fail("班级不存在");
        }
        String error = checkGroupName(classId, subjectId, request.get("groupName"), null);
        if (error != null) {
            return BackEnd.fail(error);
        }
        syncDefault(classId, subjectId);
        BackEnd.table("class_groups").add(BackEnd.json("groupId", String.valueOf(BackEnd.newId()), "classId", classId,
                "subjectId", subjectId, "groupName", request.get("groupName").trim(), "isDefault", false));
        return done("创建成功");
    }

    private static Object renameGroup(BackEnd.Request request) {
        Map<String, Object> group = BackEnd.find("class_groups", "groupId", request.get("groupId"));
        if (group == null) {
            return BackEnd.fail("分组不存在");
        }
        String error = checkGroupName(group.get("classId"), group.get("subjectId"), request.get("groupName"), group);
        if (error != null) {
            return BackEnd.fail(error);
        }
        group.put("groupName", request.get("groupName").trim());
        return done("修改成功");
    }

    /** Deletes a group; its students go back to the default group, which can't be deleted. */
    private static Object deleteGroup(BackEnd.Request request) {
        Map<String, Object> group = BackEnd.find("class_groups", "groupId", request.get("groupId"));
        if (group == null) {
            return BackEnd.fail("分组不存在");
        }
        if (Boolean.TRUE.equals(group.get("isDefault"))) {
            return BackEnd.fail("默认分组不能删除");
        }
        BackEnd.table("class_groups").remove(group);
        for (Iterator<Map<String, Object>> it = BackEnd.table("class_group_users").iterator(); it.hasNext(); ) {
            if (same(it.next().get("groupId"), group.get("groupId"))) {
                it.remove();
            }
        }
        syncDefault(group.get("classId"), group.get("subjectId"));
        return done("删除成功");
    }

    /** Moves the students (userListStr, comma separated) from one group of the class and subject to another. */
    private static Object moveGroupUsers(BackEnd.Request request) {
        Map<String, Object> from = BackEnd.find("class_groups", "groupId", request.get("fromGroupId"));
        Map<String, Object> to = BackEnd.find("class_groups", "groupId", request.get("toGroupId"));
        if (from == null || to == null || !same(from.get("classId"), to.get("classId"))
                || !same(from.get("subjectId"), to.get("subjectId"))) {
            return BackEnd.fail("分组不存在");
        }
        List<String> inFrom = groupUsers(from);
        String list = request.get("userListStr") == null ? "" : request.get("userListStr");
        for (String jid : list.split(",")) {
            if (!inFrom.contains(jid.trim())) {
                return BackEnd.fail("所选学生不在该分组中");
            }
        }
        for (String jid : list.split(",")) {
            leaveGroups(from.get("classId"), jid.trim(), from.get("subjectId"));
            BackEnd.table("class_group_users").add(BackEnd.json("groupId", to.get("groupId"), "jid", jid.trim()));
        }
        return done("调整成功");
    }

    private static String checkGroupName(Object classId, Object subjectId, String name, Map<String, Object> self) {
        if (name == null || name.trim().isEmpty()) {
            return "请输入分组名称";
        }
        for (Map<String, Object> group : BackEnd.table("class_groups")) {
            if (group != self && same(group.get("classId"), classId) && same(group.get("subjectId"), subjectId)
                    && same(group.get("groupName"), name.trim())) {
                return "已有名为" + name.trim() + "的分组";
            }
        }
        return null;
    }

    /** The default group of the class and subject, made when first asked for. */
    private static Map<String, Object> defaultGroup(Object classId, Object subjectId) {
        for (Map<String, Object> group : BackEnd.table("class_groups")) {
            if (same(group.get("classId"), classId) && same(group.get("subjectId"), subjectId)
                    && Boolean.TRUE.equals(group.get("isDefault"))) {
                return group;
            }
        }
        Map<String, Object> group = BackEnd.json("groupId", String.valueOf(BackEnd.newId()), "classId", classId,
                "subjectId", subjectId, "groupName", "未分组", "isDefault", true);
        BackEnd.table("class_groups").add(group);
        return group;
    }

    /** The students placed in a group. */
    private static List<String> groupUsers(Map<String, Object> group) {
        List<String> users = new ArrayList<String>();
        for (Map<String, Object> link : BackEnd.table("class_group_users")) {
            if (same(link.get("groupId"), group.get("groupId"))) {
                users.add(String.valueOf(link.get("jid")));
            }
        }
        return users;
    }

    /** Puts the class's students that are in no group of the subject into its default group. */
    private static void syncDefault(Object classId, Object subjectId) {
        Map<String, Object> fallback = defaultGroup(classId, subjectId);
        for (Map<String, Object> student : members(classId, 3, 4)) {
            boolean placed = false;
            for (Map<String, Object> link : BackEnd.table("class_group_users")) {
                Map<String, Object> group = BackEnd.find("class_groups", "groupId", link.get("groupId"));
                placed |= same(link.get("jid"), student.get("jid")) && group != null
                        && same(group.get("classId"), classId) && same(group.get("subjectId"), subjectId);
            }
            if (!placed) {
                BackEnd.table("class_group_users").add(BackEnd.json("groupId", fallback.get("groupId"), "jid", student.get("jid")));
            }
        }
    }

    /** Takes the user out of the groups of the class (of one subject when given). */
    private static void leaveGroups(Object classId, Object jid, Object... subjectId) {
        for (Iterator<Map<String, Object>> it = BackEnd.table("class_group_users").iterator(); it.hasNext(); ) {
            Map<String, Object> link = it.next();
            Map<String, Object> group = BackEnd.find("class_groups", "groupId", link.get("groupId"));
            if (same(link.get("jid"), jid) && group != null && same(group.get("classId"), classId)
                    && (subjectId.length == 0 || same(group.get("subjectId"), subjectId[0]))) {
                it.remove();
            }
        }
    }

    // ---- the teacher's subjects, books and lessons

    /** The teacher's subjects by grade, each with its classes and the book chosen for it (materialId). */
    private static Object teacherSubjects(BackEnd.Request request) {
        String jid = request.get("jid");
        Map<String, Map<String, Object>> subjects = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            Map<String, Object> room = same(link.get("jid"), jid) && (same(link.get("role"), 1) || same(link.get("role"), 2))
                    ? BackEnd.find("classes", "classId", link.get("classId")) : null;
            for (String id : room == null ? new String[0] : text(link.get("subjectStr")).split("[^0-9]+")) {
                if (id.isEmpty()) {
                    continue;
                }
                String key = id + "/" + room.get("gradeId");
                Map<String, Object> subject = subjects.get(key);
                if (subject == null) {
                    Map<String, Object> book = chosenBook(jid, id, room.get("gradeId"));
                    subject = BackEnd.json("subjectId", Integer.parseInt(id), "gradetId", number(room.get("gradeId")),
                            "materialId", book == null ? null : text(book.get("bookId")), "classList", new ArrayList<Object>());
                    subjects.put(key, subject);
                }
                ((List<Object>) subject.get("classList")).add(classData(room, id));
            }
        }
        return BackEnd.ok(BackEnd.json("subjectList", new ArrayList<Object>(subjects.values())));
    }

    /** The teacher's home: whether the school has a notice the teacher has not listed yet, and the last tasks pushed. */
    private static Object teacherHome(BackEnd.Request request) {
        String jid = request.get("jid");
        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : BackEnd.table("tasks")) {
            if (same(task.get("teacherJid"), jid)) {
                tasks.add(0, task);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < tasks.size() && i < 5; i++) {
            items.add(taskItem(tasks.get(i)));
        }
        Map<String, Object> read = BackEnd.find("notice_reads", "jid", jid);
        int newNotice = 0;
        for (Map<String, Object> notice : notices(request.get("schoolId"))) {
            if (read == null || numberOf(notice.get("time")) > numberOf(read.get("time"))) {
                newNotice = 1;
            }
        }
        return BackEnd.ok(BackEnd.json("hasNewNotice", newNotice, "lastTaskList", items));
    }

    /** type 1: the teacher chooses the book for the subject and grade; type 2: the book's lessons. */
    private static Object bookInfo(BackEnd.Request request) {
        Map<String, Object> book = BackEnd.find("books", "bookId", request.get("bookId"));
        if (book == null) {
            return BackEnd.fail("教材不存在");
        }
        if (request.getInt("type", 2) == 1) {
            Map<String, Object> chosen = chosenBook(request.get("jid"), request.get("subjectId"), request.get("gradeId"));
            if (chosen == null) {
                BackEnd.table("teacher_books").add(BackEnd.json("jid", request.get("jid"), "subjectId", request.get("subjectId"),
                        "gradeId", request.get("gradeId"), "bookId", text(book.get("bookId"))));
            } else {
                chosen.put("bookId", text(book.get("bookId")));
            }
            return done("设置成功");
        }
        List<Object> lessons = new ArrayList<Object>();
        for (Map<String, Object> lesson : BackEnd.table("book_lessons")) {
            if (same(lesson.get("bookId"), book.get("bookId"))) {
                lessons.add(BackEnd.json("lessonId", text(lesson.get("lessonId")), "lessonName", lesson.get("lessonName")));
            }
        }
        return BackEnd.ok(BackEnd.json("bookId", text(book.get("bookId")), "lessonList", lessons));
    }

    /** The teacher's lessons of the subject and grade, newest first, a page at a time. */
    private static Object lessonList(BackEnd.Request request) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> lesson : BackEnd.table("lessons")) {
            if (same(lesson.get("teacherJid"), request.get("jid")) && same(lesson.get("subjectId"), request.get("subjectId"))
                    && same(lesson.get("gradeId"), request.get("gradeId"))) {
                rows.add(0, lesson);
            }
        }
        int pageNum = Math.max(1, request.getInt("pageNum", 1));
        List<Object> lessons = new ArrayList<Object>();
        for (Map<String, Object> lesson : page(rows, pageNum)) {
            lessons.add(BackEnd.json("lessonId", lesson.get("lessonId"), "lessonName", lesson.get("lessonName")));
        }
        return paged(rows.size(), pageNum, BackEnd.json("pageNum", pageNum, "lessonList", lessons));
    }

    /**
     * A new lesson of the subject and grade, named (lessonName) or after a lesson of the book (lessonId), for the
     * classes with their times (classList: [{classId, startTime, endTime}]); answers it as a topic.
     */
    private static Object createLesson(BackEnd.Request request) {
        String name = request.get("lessonName");
        if (request.get("lessonId") != null) {
            Map<String, Object> bookLesson = BackEnd.find("book_lessons", "lessonId", request.get("lessonId"));
            if (bookLesson == null) {
                return BackEnd.fail("课程不存在");
            }
            name = text(bookLesson.get("lessonName"));
        }
        if (name == null || name.trim().isEmpty()) {
            return BackEnd.fail("请输入课程名称");
        }
        List<Map<String, Object>> times = new com.google.gson.Gson().fromJson(text(request.get("classList")),
                new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (times == null || times.isEmpty()) {
            return BackEnd.fail("请选择班级");
        }
        for (Map<String, Object> time : times) {
            if (Campus.member(time.get("classId"), request.get("jid")) == null) {
                return BackEnd.fail("你不在所选班级中");
            }
        }
        String lessonId = String.valueOf(BackEnd.newId());
        BackEnd.table("lessons").add(BackEnd.json("lessonId", lessonId, "lessonName", name.trim(),
                "subjectId", request.get("subjectId"), "gradeId", request.get("gradeId"), "teacherJid", request.get("jid"),
                "schoolId", request.get("schoolId"), "lessonInfo", request.get("lessonInfo"), "shareType", 3,
                "createTime", System.currentTimeMillis()));
        for (Map<String, Object> time : times) {
            BackEnd.table("lesson_classes").add(BackEnd.json("lessonId", lessonId, "classId", text(time.get("classId")),
                    "startTime", time.get("startTime"), "endTime", time.get("endTime")));
        }
        Map<String, Object> answer = BackEnd.ok(BackEnd.json("topicId", lessonId, "topicName", name.trim()));
        answer.put("msg", "创建成功");
        return answer;
    }

    private static Object deleteLesson(BackEnd.Request request) {
        Map<String, Object> lesson = ownLesson(request);
        if (lesson == null) {
            return BackEnd.fail("课程不存在");
        }
        BackEnd.table("lessons").remove(lesson);
        for (Iterator<Map<String, Object>> it = BackEnd.table("lesson_classes").iterator(); it.hasNext(); ) {
            if (same(it.next().get("lessonId"), lesson.get("lessonId"))) {
                it.remove();
            }
        }
        return done("删除成功");
    }

    /** Who may see the lesson's scores: 1 everyone, 2 the school, 3 the teacher only. */
    private static Object lessonState(BackEnd.Request request) {
        Map<String, Object> lesson = ownLesson(request);
        return lesson == null ? BackEnd.fail("课程不存在") : BackEnd.ok(BackEnd.json("shareType", lesson.get("shareType")));
    }

    private static Object shareLesson(BackEnd.Request request) {
        Map<String, Object> lesson = ownLesson(request);
        int type = request.getInt("shareType", 0);
        if (lesson == null) {
            return BackEnd.fail("课程不存在");
        }
        if (type < 1 || type > 3) {
            return BackEnd.fail("分享范围错误");
        }
        lesson.put("shareType", type);
        return done("设置成功");
    }

    /** The lesson's classes and its tasks (topicId is the lesson), newest first, a page at a time. */
    private static Object lessonTasks(BackEnd.Request request) {
        String lessonId = request.get("topicId");
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> link : BackEnd.table("lesson_classes")) {
            Map<String, Object> room = same(link.get("lessonId"), lessonId) ? BackEnd.find("classes", "classId", link.get("classId")) : null;
            if (room != null) {
                classes.add(classData(room));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : BackEnd.table("tasks")) {
            if (same(task.get("lessonId"), lessonId)) {
                rows.add(0, task);
            }
        }
        int pageNum = Math.max(1, request.getInt("pageNum", 1));
        List<Object> tasks = new ArrayList<Object>();
        for (Map<String, Object> task : page(rows, pageNum)) {
            tasks.add(taskItem(task));
        }
        return BackEnd.json("result", pageNum * PAGE_SIZE < rows.size() ? 1 : 2, "msg", "",
                "data", BackEnd.json("pageNum", pageNum, "classList", classes, "taskList", tasks));
    }

    /** The teacher deletes a task of theirs; its students no longer get it. */
    private static Object deleteTask(BackEnd.Request request) {
        Map<String, Object> task = BackEnd.find("tasks", "taskId", request.get("taskId"));
        if (task == null || !same(task.get("teacherJid"), request.get("jid"))) {
            return BackEnd.fail("任务不存在");
        }
        BackEnd.table("tasks").remove(task);
        for (Iterator<Map<String, Object>> it = BackEnd.table("task_targets").iterator(); it.hasNext(); ) {
            if (same(it.next().get("taskId"), task.get("taskId"))) {
                it.remove();
            }
        }
        return done("删除成功");
    }

    // ---- scores: a student's points are the tasks of the subject (and lesson) given to the class that they answered

    /** The teacher's classes of the grade with the subjects taught there, and the first one's ranking. */
    private static Object pointList(BackEnd.Request request) {
        List<Object> classes = new ArrayList<Object>();
        String firstClass = null;
        String firstSubject = null;
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            Map<String, Object> room = same(link.get("jid"), request.get("jid")) ? BackEnd.find("classes", "classId", link.get("classId")) : null;
            if (room == null || !same(room.get("gradeId"), request.get("gradeId")) || text(link.get("subjectStr")).isEmpty()) {
                continue;
            }
            List<Object> subjects = new ArrayList<Object>();
            for (String id : text(link.get("subjectStr")).split("[^0-9]+")) {
                if (!id.isEmpty()) {
                    subjects.add(same(id, request.get("subjectId")) ? 0 : subjects.size(), BackEnd.json("subjectId", Integer.parseInt(id)));
                }
            }
            Map<String, Object> item = classData(room);
            item.put("subjectList", subjects);
            classes.add(item);
            if (firstClass == null) {
                firstClass = text(room.get("classId"));
                firstSubject = text(((Map<?, ?>) subjects.get(0)).get("subjectId"));
            }
        }
        return BackEnd.ok(BackEnd.json("classList", classes,
                "rankInfoList", firstClass == null ? new ArrayList<Object>() : ranking(firstClass, firstSubject, null, false)));
    }

    /** The ranking of the class in the subject: of every student (isGroup 0) or group by group (isGroup 1). */
    private static Object pointInfo(BackEnd.Request request) {
        return BackEnd.ok(BackEnd.json("groupNum", groupCount(request.get("classId"), request.get("subjectId")),
                "rankInfoList", ranking(request.get("classId"), request.get("subjectId"), null, request.getInt("isGroup", 0) == 1)));
    }

    /** The lesson's classes and the first one's ranking by group, counting the lesson's tasks only. */
    private static Object lessonPointList(BackEnd.Request request) {
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> link : BackEnd.table("lesson_classes")) {
            Map<String, Object> room = same(link.get("lessonId"), request.get("lessonId")) ? BackEnd.find("classes", "classId", link.get("classId")) : null;
            if (room != null) {
                classes.add(classData(room));
            }
        }
        return BackEnd.ok(BackEnd.json("classList", classes, "rankInfoList", classes.isEmpty() ? new ArrayList<Object>()
                : ranking(((Map<?, ?>) classes.get(0)).get("classId"), request.get("subjectId"), request.get("lessonId"), true)));
    }

    /** The ranking of the class in the lesson (lessonId): of every student or group by group. */
    private static Object lessonPointInfo(BackEnd.Request request) {
        return BackEnd.ok(BackEnd.json("groupNum", groupCount(request.get("classId"), request.get("subjectId")),
                "rankInfoList", ranking(request.get("classId"), request.get("subjectId"), request.get("lessonId"),
                        request.getInt("isGroup", 0) == 1)));
    }

    /** RankData rows: one for the whole class, or one per group of the class and subject that has students. */
    private static List<Object> ranking(Object classId, Object subjectId, Object lessonId, boolean byGroup) {
        List<Object> ranks = new ArrayList<Object>();
        Map<String, Object> room = BackEnd.find("classes", "classId", classId);
        if (room == null) {
            return ranks;
        }
        if (!byGroup) {
            List<String> students = new ArrayList<String>();
            for (Map<String, Object> student : members(classId, 3, 4)) {
                students.add(text(student.get("jid")));
            }
            ranks.add(rank(text(room.get("className")), students, classId, subjectId, lessonId));
            return ranks;
        }
        syncDefault(classId, subjectId);
        for (Map<String, Object> group : new ArrayList<Map<String, Object>>(BackEnd.table("class_groups"))) {
            if (same(group.get("classId"), classId) && same(group.get("subjectId"), subjectId) && !groupUsers(group).isEmpty()) {
                ranks.add(rank(text(group.get("groupName")), groupUsers(group), classId, subjectId, lessonId));
            }
        }
        return ranks;
    }

    /** The students by points, most first; equal points share a rank. */
    private static Map<String, Object> rank(String name, List<String> students, Object classId, Object subjectId, Object lessonId) {
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (String jid : students) {
            Map<String, Object> user = BackEnd.find("users", "jid", jid);
            users.add(BackEnd.json("userName", displayName(user, jid), "photo", user == null ? "" : text(user.get("photo")),
                    "rankPoint", points(jid, classId, subjectId, lessonId), "groupName", name));
        }
        users.sort((a, b) -> (Integer) b.get("rankPoint") - (Integer) a.get("rankPoint"));
        for (int i = 0; i < users.size(); i++) {
            users.get(i).put("rankNum", i > 0 && users.get(i).get("rankPoint").equals(users.get(i - 1).get("rankPoint"))
                    ? users.get(i - 1).get("rankNum") : i + 1);
        }
        return BackEnd.json("groupName", name, "groupNum", groupCount(classId, subjectId), "userRankList", users);
    }

    private static int points(String jid, Object classId, Object subjectId, Object lessonId) {
        int points = 0;
        for (Map<String, Object> task : BackEnd.table("tasks")) {
            if (!same(task.get("subjectId"), subjectId) || lessonId != null && !same(task.get("lessonId"), lessonId)) {
                continue;
            }
            boolean given = false;
            for (Map<String, Object> target : BackEnd.table("task_targets")) {
                given |= same(target.get("taskId"), task.get("taskId")) && same(target.get("classId"), classId);
            }
            if (given && Tasks.answerOf(task.get("taskId"), jid) != null) {
                points++;
            }
        }
        return points;
    }

    private static int groupCount(Object classId, Object subjectId) {
        int count = 0;
        for (Map<String, Object> group : BackEnd.table("class_groups")) {
            if (same(group.get("classId"), classId) && same(group.get("subjectId"), subjectId) && !Boolean.TRUE.equals(group.get("isDefault"))) {
                count++;
            }
        }
        return count;
    }

    // ---- activities (posts of belong 3 in shows, for the classes in classStr) and notices

    /**
     * The activities the user may see, newest first, a page at a time, and the user's classes (for a new one). An
     * activity reaches its author, the teachers of its classes, their students unless only parents are asked
     * (lookType 1) and their parents unless only students are (lookType 2).
     */
    private static Object activityList(BackEnd.Request request) {
        String jid = request.get("jid");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> show : BackEnd.table("shows")) {
            if (same(show.get("belong"), 3) && sees(show, jid)) {
                rows.add(0, show);
            }
        }
        List<Object> classes = new ArrayList<Object>();
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            Map<String, Object> room = same(link.get("jid"), jid) ? BackEnd.find("classes", "classId", link.get("classId")) : null;
            if (room != null) {
                classes.add(classData(room));
            }
        }
        int pageNum = Math.max(1, request.getInt("pageNum", 1));
        List<Object> activities = new ArrayList<Object>();
        for (Map<String, Object> show : page(rows, pageNum)) {
            activities.add(BackEnd.json("activityId", show.get("showId"), "activitTitle", show.get("title"),
                    "activityTime", format(show.get("time")), "activityPic", picture(show), "activityType", show.get("type")));
        }
        return paged(rows.size(), pageNum, BackEnd.json("pageNum", pageNum, "classList", classes, "activityList", activities));
    }

    /** One activity with its replies, oldest first, a page at a time; parents may reply when type is 1. */
    private static Object activityInfo(BackEnd.Request request) {
        Map<String, Object> show = BackEnd.find("shows", "showId", request.get("activityId"));
        if (show == null || !same(show.get("belong"), 3) || !sees(show, request.get("jid"))) {
            return BackEnd.fail("该活动已被删除");
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> reply : BackEnd.table("show_replies")) {
            if (same(reply.get("showId"), show.get("showId"))) {
                rows.add(reply);
            }
        }
        int pageNum = Math.max(1, request.getInt("pageNum", 1));
        List<Object> replies = new ArrayList<Object>();
        for (Map<String, Object> reply : page(rows, pageNum)) {
            replies.add(Shows.secondaryReply(reply));
        }
        Map<String, Object> data = BackEnd.json("replyId", show.get("showId"), "replyTitle", show.get("title"),
                "replyContent", show.get("content"), "replyImg", picture(show), "replyTime", format(show.get("time")),
                "replyNum", rows.size(), "canReply", same(show.get("type"), 1) ? 1 : 0, "userInfo", userInfo(show.get("jid")),
                "secondaryReplyList", replies, "isLastPage", pageNum * PAGE_SIZE < rows.size() ? 0 : 1);
        return paged(rows.size(), pageNum, data);
    }

    /** The notices of the user's school, newest first, a page at a time; listing them marks them read. */
    private static Object noticeList(BackEnd.Request request) {
        List<Map<String, Object>> rows = notices(request.get("schoolId"));
        Map<String, Object> read = BackEnd.find("notice_reads", "jid", request.get("jid"));
        if (read == null) {
            BackEnd.table("notice_reads").add(BackEnd.json("jid", request.get("jid"), "time", System.currentTimeMillis()));
        } else {
            read.put("time", System.currentTimeMillis());
        }
        int pageNum = Math.max(1, request.getInt("pageNum", 1));
        List<Object> notices = new ArrayList<Object>();
        for (Map<String, Object> notice : page(rows, pageNum)) {
            notices.add(BackEnd.json("noticeTitle", notice.get("noticeTitle"), "noticeTime", format(notice.get("time")),
                    "userName", notice.get("userName"),
                    "noticeUrl", "http://school.fenvolio.com/ett-app-service/notice/noticeInfo.do?noticeId=" + notice.get("noticeId")));
        }
        return paged(rows.size(), pageNum, BackEnd.json("pageNum", pageNum, "noticeList", notices));
    }

    /** A notice's page, which the app shows in a web view. */
    private static Object noticePage(BackEnd.Request request) {
        Map<String, Object> notice = BackEnd.find("notices", "noticeId", request.get("noticeId"));
        if (notice == null) {
            return BackEnd.fail("通知不存在");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + html(notice.get("noticeTitle")) + "</title></head><body><h3>"
                + html(notice.get("noticeTitle")) + "</h3><p>" + html(notice.get("userName")) + " " + format(notice.get("time"))
                + "</p><div>" + html(notice.get("content")) + "</div></body></html>";
    }

    private static List<Map<String, Object>> notices(Object schoolId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> notice : BackEnd.table("notices")) {
            if (same(notice.get("schoolId"), schoolId)) {
                rows.add(0, notice);
            }
        }
        return rows;
    }

    private static boolean sees(Map<String, Object> show, String jid) {
        if (same(show.get("jid"), jid)) {
            return true;
        }
        for (String classId : text(show.get("classStr")).split(",")) {
            Map<String, Object> link = Campus.member(classId.trim(), jid);
            int role = link == null ? 0 : number(link.get("role"));
            int look = number(show.get("lookType"));
            if (role == 1 || role == 2 || (role == 3 || role == 4) && look != 1 || role == 6 && look != 2) {
                return true;
            }
        }
        return false;
    }

    private static String picture(Map<String, Object> show) {
        String url = text(show.get("resourceUrl"));
        return url.isEmpty() || url.startsWith("http") ? url : FILES + url;
    }

    private static String html(Object value) {
        return text(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers

    /** The class_users rows of the class whose role is one of the user types. */
    static List<Map<String, Object>> members(Object classId, int... roles) {
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            if (same(link.get("classId"), classId)) {
                for (int role : roles) {
                    if (same(link.get("role"), role)) {
                        members.add(link);
                    }
                }
            }
        }
        return members;
    }

    /** The members as the app's UserData: userId, userName, userPhoto, userType, and a teacher's subjectStr and isMaster. */
    private static List<Object> userList(List<Map<String, Object>> members) {
        List<Object> users = new ArrayList<Object>();
        for (Map<String, Object> link : members) {
            Map<String, Object> user = BackEnd.find("users", "jid", link.get("jid"));
            users.add(BackEnd.json("userId", String.valueOf(link.get("jid")), "userName", displayName(user, link.get("jid")),
                    "userPhoto", user == null ? "" : text(user.get("photo")), "userType", link.get("role"),
                    "subjectStr", text(link.get("subjectStr")), "isMaster", link.get("isMaster") == null ? 0 : link.get("isMaster")));
        }
        return users;
    }

    /** The class's subjectIds: every subject one of its teachers teaches, in order. */
    private static void updateSubjects(Map<String, Object> room) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map<String, Object> teacher : members(room.get("classId"), 1, 2)) {
            for (String id : text(teacher.get("subjectStr")).split("[^0-9]+")) {
                if (!id.isEmpty() && !ids.contains(Integer.valueOf(id))) {
                    ids.add(Integer.valueOf(id));
                }
            }
        }
        Integer[] sorted = ids.toArray(new Integer[0]);
        Arrays.sort(sorted);
        StringBuilder text = new StringBuilder();
        for (Integer id : sorted) {
            text.append(text.length() == 0 ? "" : ",").append(id);
        }
        room.put("subjectIds", text.toString());
    }

    /** Marks the user as in a class of the school; answers the school's name. */
    private static Object joinedSchool(String jid, Object schoolId) {
        Map<String, Object> school = BackEnd.find("schools", "schoolId", schoolId);
        Object schoolName = school == null ? "" : school.get("schoolName");
        Map<String, Object> user = BackEnd.find("users", "jid", jid);
        if (user != null) {
            user.put("schoolId", schoolId);
            user.put("schoolName", schoolName);
            user.put("hasClass", 1);
        }
        return schoolName;
    }

    private static int userType(String jid, int otherwise) {
        Map<String, Object> user = BackEnd.find("users", "jid", jid);
        return user == null || user.get("uType") == null ? otherwise : Integer.parseInt(String.valueOf(user.get("uType")));
    }

    /** A user's name: the real name, else the account name (the jid when there is no such user). */
    static Object displayName(Map<String, Object> user, Object jid) {
        if (user == null) {
            return String.valueOf(jid);
        }
        String real = text(user.get("realName"));
        return real.isEmpty() ? text(user.get("userName")) : real;
    }

    private static Map<String, Object> done(String msg) {
        Map<String, Object> answer = BackEnd.ok(BackEnd.json());
        answer.put("msg", msg);
        return answer;
    }

    /** The book the teacher chose for the subject and grade, or null. */
    private static Map<String, Object> chosenBook(String jid, Object subjectId, Object gradeId) {
        for (Map<String, Object> row : BackEnd.table("teacher_books")) {
            if (same(row.get("jid"), jid) && same(row.get("subjectId"), subjectId) && same(row.get("gradeId"), gradeId)) {
                return row;
            }
        }
        return null;
    }

    /** The lesson of the request's lessonId when the requesting teacher made it, or null. */
    private static Map<String, Object> ownLesson(BackEnd.Request request) {
        Map<String, Object> lesson = BackEnd.find("lessons", "lessonId", request.get("lessonId"));
        return lesson != null && same(lesson.get("teacherJid"), request.get("jid")) ? lesson : null;
    }

    /** A class as the app's ClassData reads it, with its groups (of one subject when given). */
    private static Map<String, Object> classData(Map<String, Object> room, Object... subjectId) {
        List<Object> groups = new ArrayList<Object>();
        for (Map<String, Object> group : BackEnd.table("class_groups")) {
            if (same(group.get("classId"), room.get("classId")) && (subjectId.length == 0 || same(group.get("subjectId"), subjectId[0]))) {
                groups.add(BackEnd.json("groupId", group.get("groupId"), "groupName", group.get("groupName")));
            }
        }
        return BackEnd.json("classId", text(room.get("classId")), "className", room.get("className"),
                "gradeId", number(room.get("gradeId")), "classType", number(room.get("classType")), "groupList", groups);
    }

    /** A task as a teacher's list shows it: answered of sent, and when it ends. */
    private static Map<String, Object> taskItem(Map<String, Object> task) {
        int type = number(task.get("type"));
        String end = "";
        for (Map<String, Object> target : BackEnd.table("task_targets")) {
            if (same(target.get("taskId"), task.get("taskId"))) {
                end = text(target.get("endTime"));
            }
        }
        return BackEnd.json("taskId", task.get("taskId"), "taskName", task.get("taskTitle"), "taskType", type,
                "taskSubType", type == 3 ? 1 : type == 2 ? 5 : 7, "scaleHint", Tasks.scaleHint(task), "dateHint", end,
                "jspUrl", Tasks.jspUrl(task));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int pageNum) {
        return page(rows, pageNum, PAGE_SIZE);
    }

    /** The rows of a page (size a page, pages from 1; the areas' lists page with this). */
    static <T> List<T> page(List<T> rows, int pageNum, int size) {
        int from = (Math.max(pageNum, 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** The result of a page of count rows: 1 (more pages follow), 2 (the last page) or 3 (nothing on this page). */
    static int pageResult(int count, int pageNum, int size) {
        int from = (Math.max(pageNum, 1) - 1) * size;
        return from >= count ? 3 : from + size < count ? 1 : 2;
    }

    private static Map<String, Object> paged(int count, int pageNum, Map<String, Object> data) {
        int result = pageResult(count, pageNum, PAGE_SIZE);
        return BackEnd.json("result", result, "msg", result == 3 ? "没有更多了" : "", "data", data);
    }

    /** An account as the app's UserData reads it. */
    static Map<String, Object> userInfo(Object jid) {
        Map<String, Object> user = BackEnd.find("users", "jid", jid);
        return BackEnd.json("userId", text(jid), "userName", displayName(user, jid),
                "userPhoto", user == null ? "" : text(user.get("photo")), "userType", user == null ? 0 : number(user.get("uType")));
    }

    private static String format(Object millis) {
        return millis == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(numberOf(millis)));
    }

    private static int number(Object value) {
        return (int) numberOf(value);
    }

    private static long numberOf(Object value) {
        return value == null || text(value).isEmpty() ? 0 : (long) Double.parseDouble(text(value));
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
