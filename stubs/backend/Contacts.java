// Part of the back-end stand-in (see BackEnd): contacts, friends and groups. People are the rows of the shared
// `users` table. `friends` (jid, friendJid, alias, groupId) holds who added whom: a row is one user following
// another, so the fans of a user are the rows with that user as friendJid. `friend_groups` (jid, groupId,
// groupName) names each user's friend groups, `blocks` (jid, blockJid) who blocked whom, `groups` (groupId,
// groupName, groupLogo, ownerJid, members) the chat groups; classes, their members and class groups are the
// tables Classes describes (classes, class_users, class_groups, class_group_users).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class Contacts {

    /** Fans sent per page. */
    private static final int PAGE_SIZE = 20;

    private Contacts() {
    }

    static void register() {
        BackEnd.endpoint("friend.do", Contacts::friendList);
        BackEnd.endpoint("getFansList.do", Contacts::fansList);
        BackEnd.endpoint("getUserList.do", Contacts::searchUsers);
        BackEnd.endpoint("userInfo.do", Contacts::userInfo);
        BackEnd.endpoint("user/getUserInfo.do", Contacts::chatUserInfo);
        BackEnd.endpoint("addFriend.do", Contacts::addFriend);
        BackEnd.endpoint("delFriend.do", Contacts::deleteFriend);
        BackEnd.endpoint("alias.do", Contacts::alias);
        BackEnd.endpoint("block.do", Contacts::block);
        BackEnd.endpoint("cancleblock.do", Contacts::unblock);
        BackEnd.endpoint("getClassInfo.do", Contacts::classInfo);
        BackEnd.endpoint("getClassUserList.do", Contacts::classUsers);
        BackEnd.endpoint("groupList.do", Contacts::groupList);
    }

    /** The user's friends by friend group, and the number of the user's fans. */
    private static Object friendList(BackEnd.Request request) {
        String jid = request.get("jid");
        List<Object> groups = new ArrayList<Object>();
        for (Map<String, Object> group : BackEnd.table("friend_groups")) {
            if (!jid.equals(String.valueOf(group.get("jid")))) {
                continue;
            }
            List<Object> users = new ArrayList<Object>();
            for (Map<String, Object> friend : BackEnd.table("friends")) {
                if (jid.equals(String.valueOf(friend.get("jid")))
                        && String.valueOf(group.get("groupId")).equals(String.valueOf(friend.get("groupId")))) {
                    Map<String, Object> user = BackEnd.find("users", "jid", friend.get("friendJid"));
                    if (user != null) {
                        users.add(userData(jid, user));
                    }
                }
            }
            groups.add(BackEnd.json("groupId", String.valueOf(group.get("groupId")),
                    "groupName", group.get("groupName"), "userList", users));
        }
        return BackEnd.ok(BackEnd.json("fansNum", fans(jid).size(), "groupList", groups));
    }

    /**
     * One page of the users who added the user (pageNum from 1). Result 1: a full page, more may follow; 2: the
     * last page; 3: nothing on this page.
     */
    private static Object fansList(BackEnd.Request request) {
        String jid = request.get("jid");
        List<Map<String, Object>> fans = fans(jid);
        int pageNum = request.getInt("pageNum", 1);
        List<Object> users = new ArrayList<Object>();
        for (Map<String, Object> fan : Classes.page(fans, pageNum, PAGE_SIZE)) {
            users.add(userData(jid, fan));
        }
        return BackEnd.json("result", Classes.pageResult(fans.size(), pageNum, PAGE_SIZE), "msg", "",
                "data", BackEnd.json("userList", users));
    }

    /** Users whose jid is the keyword or whose account or name holds it. */
    private static Object searchUsers(BackEnd.Request request) {
        String jid = request.get("jid");
        String keyword = request.get("keyword") == null ? "" : request.get("keyword").trim();
        List<Object> users = new ArrayList<Object>();
        for (Map<String, Object> user : BackEnd.table("users")) {
            if (keyword.length() > 0 && (keyword.equals(String.valueOf(user.get("jid")))
                    || contains(user.get("userName"), keyword) || contains(user.get("realName"), keyword))) {
                users.add(userData(jid, user));
            }
        }
        return BackEnd.ok(BackEnd.json("userList", users));
    }

    /** A user's profile as seen by userJid: with userJid's alias for the user and the relation flags. */
    private static Object userInfo(BackEnd.Request request) {
        String jid = request.get("userJid");
        String friendJid = request.get("friendJid");
        Map<String, Object> user = BackEnd.find("users", "jid", friendJid);
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        Map<String, Object> friend = friend(jid, friendJid);
        return BackEnd.ok(BackEnd.json(
                "uName", friend == null ? null : friend.get("alias"),
                "nickName", Classes.displayName(user, user.get("jid")),
                "uPhoto", user.get("photo"),
                "sex", user.get("sex"),
                "userType", user.get("uType"),
                "gradeId", user.get("gradeId"),
                "subjectStr", user.get("subjectStr"),
                "province", user.get("province"),
                "city", user.get("city"),
                "schoolName", user.get("schoolName"),
                "queueName", user.get("queueName"),
                "phone", user.get("phone"),
                "childName", user.get("childName"),
                "isOtherUser", user.get("isOtherUser"),
                "isFriend", friend == null ? 0 : 1,
                "block", blocked(jid, friendJid) ? 1 : 0,
                "isBlocked", blocked(friendJid, jid) ? 1 : 0));
    }

    /** Adds friendId to the user's friends, in the user's first friend group (made when the user has none). */
    private static Object addFriend(BackEnd.Request request) {
        String jid = request.get("jid");
        String friendJid = request.get("friendId");
        if (BackEnd.find("users", "jid", friendJid) == null) {
            return BackEnd.fail("用户不存在");
        }
        if (jid.equals(friendJid)) {
            return BackEnd.fail("不能添加自己为好友");
        }
        if (friend(jid, friendJid) != null) {
            return BackEnd.fail("已经是好友");
        }
        Map<String, Object> group = null;
        for (Map<String, Object> row : BackEnd.table("friend_groups")) {
            if (jid.equals(String.valueOf(row.get("jid")))) {
                group = row;
                break;
            }
        }
        if (group == null) {
            group = BackEnd.json("jid", jid, "groupId", String.valueOf(BackEnd.newId()), "groupName", "我的好友");
            BackEnd.table("friend_groups").add(group);
        }
        BackEnd.table("friends").add(BackEnd.json("jid", jid, "friendJid", friendJid, "alias", null,
                "groupId", group.get("groupId")));
        return BackEnd.ok(null);
    }

    private static Object deleteFriend(BackEnd.Request request) {
        Map<String, Object> friend = friend(request.get("jid"), request.get("friendId"));
        if (friend == null) {
            return BackEnd.fail("不是好友");
        }
        BackEnd.table("friends").remove(friend);
        return BackEnd.ok(null);
    }

    /** Sets the user's alias for a friend; without friendNick the alias is cleared. */
    private static Object alias(BackEnd.Request request) {
        Map<String, Object> friend = friend(request.get("jid"), request.get("friendId"));
        if (friend == null) {
            return BackEnd.fail("不是好友");
        }
        String alias = request.get("friendNick");
        friend.put("alias", alias == null || alias.length() == 0 ? null : alias);
        return BackEnd.json("result", 1, "msg", "修改成功");
    }

    private static Object block(BackEnd.Request request) {
        String jid = request.get("jid");
        String blockJid = request.get("blockUserId");
        if (BackEnd.find("users", "jid", blockJid) == null) {
            return BackEnd.fail("用户不存在");
        }
        if (!blocked(jid, blockJid)) {
            BackEnd.table("blocks").add(BackEnd.json("jid", jid, "blockJid", blockJid));
        }
        return BackEnd.ok(null);
    }

    private static Object unblock(BackEnd.Request request) {
        String jid = request.get("jid");
        String blockJid = request.get("cancleBlockUserId");
        List<Map<String, Object>> blocks = BackEnd.table("blocks");
        for (int i = blocks.size() - 1; i >= 0; i--) {
            if (jid.equals(String.valueOf(blocks.get(i).get("jid")))
                    && String.valueOf(blockJid).equals(String.valueOf(blocks.get(i).get("blockJid")))) {
                blocks.remove(i);
            }
        }
        return BackEnd.ok(null);
    }

    /**
     * The classes the user is a member of (class_users, teachers too), by class type (the class row's classType,
     * 0 the school's own classes); isRealClass 1 keeps type 0 only. The stand-in keeps no past classes.
     */
    private static Object classInfo(BackEnd.Request request) {
        String jid = request.get("jid");
        boolean realOnly = request.getInt("isRealClass", 0) == 1;
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : BackEnd.table("classes")) {
            String classId = String.valueOf(row.get("classId"));
            int classType = number(row.get("classType"));
            if ((realOnly && classType != 0) || Campus.member(classId, jid) == null) {
                continue;
            }
            Map<String, Object> type = null;
            for (Map<String, Object> t : types) {
                if (number(t.get("classType")) == classType) {
                    type = t;
                }
            }
            if (type == null) {
                type = BackEnd.json("classType", classType, "nowClassList", new ArrayList<Object>(),
                        "oldClassList", new ArrayList<Object>());
                types.add(type);
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) type.get("nowClassList");
            list.add(BackEnd.json("classId", classId, "className", row.get("className"),
                    "studentNum", Classes.members(classId, 3, 4).size()));
        }
        return BackEnd.ok(BackEnd.json("classTypeList", types));
    }

    /**
     * The members of a class (its class_users rows, teachers too) by class group: each group the teachers made
     * (class_groups that are not a subject's default, with their class_group_users) and group "0" for the members
     * in none; as seen by the user, with the user's aliases and friend flags.
     */
    private static Object classUsers(BackEnd.Request request) {
        String jid = request.get("jid");
        String classId = request.get("classId");
        if (BackEnd.find("classes", "classId", classId) == null) {
            return BackEnd.fail("班级不存在");
        }
        List<Object> groups = new ArrayList<Object>();
        List<String> placed = new ArrayList<String>();
        for (Map<String, Object> group : BackEnd.table("class_groups")) {
            if (!classId.equals(String.valueOf(group.get("classId"))) || Boolean.TRUE.equals(group.get("isDefault"))) {
                continue;
            }
            List<Object> users = new ArrayList<Object>();
            for (Map<String, Object> link : BackEnd.table("class_group_users")) {
                Map<String, Object> member = String.valueOf(group.get("groupId")).equals(String.valueOf(link.get("groupId")))
                        ? Campus.member(classId, String.valueOf(link.get("jid"))) : null;
                if (member != null && BackEnd.find("users", "jid", member.get("jid")) != null) {
                    users.add(memberData(jid, member));
                    placed.add(String.valueOf(member.get("jid")));
                }
            }
            Map<String, Object> subject = BackEnd.find("subjects", "subjectId", group.get("subjectId"));
            groups.add(BackEnd.json("groupId", String.valueOf(group.get("groupId")), "groupName", group.get("groupName"),
                    "subjectName", subject == null ? null : subject.get("subjectName"), "userList", users));
        }
        List<Object> others = new ArrayList<Object>();
        for (Map<String, Object> member : BackEnd.table("class_users")) {
            if (classId.equals(String.valueOf(member.get("classId"))) && !placed.contains(String.valueOf(member.get("jid")))
                    && BackEnd.find("users", "jid", member.get("jid")) != null) {
                others.add(memberData(jid, member));
            }
        }
        groups.add(0, BackEnd.json("groupId", "0", "userList", others));
        return BackEnd.ok(BackEnd.json("groupList", groups));
    }

    /** A class member as UserData, seen by jid, with the member's subjects and whether they are the class master. */
    private static Map<String, Object> memberData(String jid, Map<String, Object> member) {
        Map<String, Object> data = userData(jid, BackEnd.find("users", "jid", member.get("jid")));
        data.put("subjectStr", member.get("subjectStr"));
        data.put("isMaster", number(member.get("isMaster")));
        return data;
    }

    /** The chat groups the user owns (createGroups) and the ones the user is a member of (joinGroups). */
    private static Object groupList(BackEnd.Request request) {
        String jid = request.get("jid");
        List<Object> created = new ArrayList<Object>();
        List<Object> joined = new ArrayList<Object>();
        for (Map<String, Object> group : BackEnd.table("groups")) {
            Map<String, Object> data = BackEnd.json("groupId", String.valueOf(group.get("groupId")),
                    "groupName", group.get("groupName"), "groupLogo", group.get("groupLogo"));
            if (jid.equals(String.valueOf(group.get("ownerJid")))) {
                created.add(data);
            } else if (jids(group.get("members")).contains(jid)) {
                joined.add(data);
            }
        }
        return BackEnd.ok(BackEnd.json("createGroups", created, "joinGroups", joined));
    }

    /** The user friendId as the chat shows a sender (UserData), seen by jid. */
    private static Object chatUserInfo(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("friendId"));
        return user == null ? BackEnd.fail("用户不存在") : BackEnd.ok(userData(request.get("jid"), user));
    }

    /** A user as the app's UserData reads it, seen by jid: jid's alias as the name, and the relation flags. */
    static Map<String, Object> userData(String jid, Map<String, Object> user) {
        String userJid = String.valueOf(user.get("jid"));
        Map<String, Object> friend = friend(jid, userJid);
        boolean both = friend != null && friend(userJid, jid) != null;
        return BackEnd.json(
                "userId", userJid,
                "userName", friend != null && friend.get("alias") != null ? friend.get("alias") : Classes.displayName(user, user.get("jid")),
                "userPhoto", user.get("photo"),
                "userType", user.get("uType"),
                "subjectStr", user.get("subjectStr"),
                "isReadyUser", user.get("isReadyUser"),
                "isBoth", both ? 1 : 0,
                "block", blocked(jid, userJid) ? 1 : 0,
                "isBlocked", blocked(userJid, jid) ? 1 : 0);
    }

    /** The users who added jid as a friend. */
    private static List<Map<String, Object>> fans(String jid) {
        List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> friend : BackEnd.table("friends")) {
            if (jid.equals(String.valueOf(friend.get("friendJid")))) {
                Map<String, Object> user = BackEnd.find("users", "jid", friend.get("jid"));
                if (user != null) {
                    fans.add(user);
                }
            }
        }
        return fans;
    }

    /** jid's row of friendJid in friends (jid follows friendJid), or null. */
    static Map<String, Object> friend(String jid, String friendJid) {
        for (Map<String, Object> friend : BackEnd.table("friends")) {
            if (String.valueOf(jid).equals(String.valueOf(friend.get("jid")))
                    && String.valueOf(friendJid).equals(String.valueOf(friend.get("friendJid")))) {
                return friend;
            }
        }
        return null;
    }

    private static boolean blocked(String jid, String blockJid) {
        for (Map<String, Object> block : BackEnd.table("blocks")) {
            if (String.valueOf(jid).equals(String.valueOf(block.get("jid")))
                    && String.valueOf(blockJid).equals(String.valueOf(block.get("blockJid")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Object text, String part) {
        return text != null && String.valueOf(text).contains(part);
    }

    private static int number(Object value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Member jids, kept as a list or as comma-separated text. */
    private static List<String> jids(Object members) {
        List<String> jids = new ArrayList<String>();
        if (members instanceof Collection) {
            for (Object member : (Collection<?>) members) {
                jids.add(String.valueOf(member));
            }
        } else if (members != null) {
            jids.addAll(Arrays.asList(String.valueOf(members).split("\\s*,\\s*")));
        }
        return jids;
    }
}
