// Part of the back-end stand-in (see BackEnd): the user's own pages: profile, photo, settings, bill, statistics, update check.
// The profile is the user's `users` row (realName, sex, province, city, photo), which userInfo.do (Contacts) answers.
// Photos are kept with the other uploads in `files` (see Tasks) and served by photo.do, every other upload by file.do;
// releases of the app in `app_versions` (appId, deviceType, version, forceType, title, message, apk bytes), whose
// package apk.do serves.
package backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Mine {

    private Mine() {
    }

    static void register() {
        BackEnd.endpoint("user/changeSex.do", Mine::changeSex);
        BackEnd.endpoint("user/updateUserName.do", Mine::updateUserName);
        BackEnd.endpoint("updateUserCity.do", Mine::updateUserCity);
        BackEnd.endpoint("uploadUserPhoto.do", Mine::uploadUserPhoto);
        BackEnd.endpoint("photo.do", Mine::photo);
        BackEnd.endpoint("file.do", Mine::photo);
        BackEnd.endpoint("saveTokens.do", Mine::saveTokens);
        BackEnd.endpoint("delTokens.do", Mine::deleteTokens);
        BackEnd.endpoint("user/getSkinList.do", Mine::skinList);
        BackEnd.endpoint("getPlayPointList.do", Mine::playPointList);
        BackEnd.endpoint("setPlayPoint.do", Mine::setPlayPoint);
        BackEnd.endpoint("getPayOrderInfo.do", Mine::payOrders);
        BackEnd.endpoint("getClassesType.do", Mine::classesType);
        BackEnd.endpoint("checkAppVersion.do", Mine::checkAppVersion);
        BackEnd.endpoint("apk.do", Mine::apk);
    }

    private static Object changeSex(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        user.put("sex", request.getInt("sex", 0));
        return BackEnd.json("result", 1, "msg", "修改成功");
    }

    private static Object updateUserName(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        String name = request.get("userName");
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        if (name == null || name.trim().length() == 0) {
            return BackEnd.fail("名字不能为空");
        }
        user.put("realName", name.trim());
        return BackEnd.json("result", 1, "msg", "修改成功");
    }

    /** Keeps the ids and the names of the province and city, from the same city table the app ships. */
    private static Object updateUserCity(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        String province = name("SELECT PROVINCE_NAME FROM province_info WHERE PROVINCE_ID = ?", request.get("provinceId"));
        String city = name("SELECT CITY_NAME FROM city_info WHERE CITY_ID = ? AND PROVINCE_ID = ?", request.get("cityId"),
                request.get("provinceId"));
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        if (province == null || city == null) {
            return BackEnd.fail("没有这个城市");
        }
        user.put("provinceId", request.get("provinceId"));
        user.put("cityId", request.get("cityId"));
        user.put("province", province);
        user.put("city", city);
        return BackEnd.json("result", 1, "msg", "修改成功");
    }

    /** The first value a query finds in the city table the app ships (citys.sqlite), or null. */
    static String name(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File("src/main/assets/citys.sqlite").getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.rawQuery(sql, args);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    /** Keeps the uploaded photo and makes it the user's: its address is photo.do with the photo's id. */
    private static Object uploadUserPhoto(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        byte[] bytes = request.files.get("photo");
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        if (bytes == null || bytes.length == 0) {
            return BackEnd.fail("没有收到照片");
        }
        String url = Tasks.keepFile(request, "http://img.example/app-common-service/photo.do?id=", bytes) + ".jpg";
        user.put("photo", url);
        return BackEnd.json("result", 1, "msg", "上传成功", "data", BackEnd.json("userPhoto", url));
    }

    /** A kept photo or file by id ("12.jpg", or "12_480_480.jpg" for the large one, which is the same picture here). */
    private static Object photo(BackEnd.Request request) {
        String id = String.valueOf(request.get("id")).replaceAll("\\D.*", "");
        Map<String, Object> photo = BackEnd.find("files", "fileId", id);
        return photo == null ? BackEnd.fail("没有这张照片") : photo.get("bytes");
    }

    /** A device that receives the user's pushes. */
    private static Object saveTokens(BackEnd.Request request) {
        deleteTokens(request);
        BackEnd.table("device_tokens").add(BackEnd.json("jid", request.get("jid"), "appId", request.get("appId"),
                "deviceToken", request.get("deviceToken"), "deviceType", request.get("deviceType")));
        return BackEnd.ok(null);
    }

    /** On log out: the device no longer receives the user's pushes. */
    private static Object deleteTokens(BackEnd.Request request) {
        List<Map<String, Object>> tokens = BackEnd.table("device_tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (String.valueOf(tokens.get(i).get("jid")).equals(request.get("jid"))
                    && String.valueOf(tokens.get(i).get("deviceToken")).equals(String.valueOf(request.get("deviceToken")))) {
                tokens.remove(i);
            }
        }
        return BackEnd.ok(null);
    }

    /** The skins on offer (`skins`: skinUrl, skinName, skinPic). */
    private static Object skinList(BackEnd.Request request) {
        List<Object> skins = new ArrayList<Object>();
        for (Map<String, Object> skin : BackEnd.table("skins")) {
            skins.add(BackEnd.json("skinUrl", skin.get("skinUrl"), "skinName", skin.get("skinName"), "skinPic", skin.get("skinPic")));
        }
        return BackEnd.ok(BackEnd.json("skinList", skins));
    }

    /** The school's play points (`play_points`: pointId, pointName, schoolId), the user's choice marked. */
    private static Object playPointList(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        Object chosen = user == null ? null : user.get("playPointId");
        List<Object> points = new ArrayList<Object>();
        for (Map<String, Object> point : BackEnd.table("play_points")) {
            if (String.valueOf(point.get("schoolId")).equals(request.get("schoolId"))) {
                points.add(BackEnd.json("pointId", String.valueOf(point.get("pointId")), "pointName", point.get("pointName"),
                        "isChoice", String.valueOf(point.get("pointId")).equals(String.valueOf(chosen)) ? 1 : 0));
            }
        }
        return BackEnd.ok(BackEnd.json("playPointList", points));
    }

    private static Object setPlayPoint(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        Map<String, Object> point = BackEnd.find("play_points", "pointId", request.get("pointId"));
        if (user == null || point == null) {
            return BackEnd.fail("没有这个玩点");
        }
        user.put("playPointId", point.get("pointId"));
        return BackEnd.json("result", 1, "msg", "设置成功");
    }

    /**
     * The user's orders, newest first: the `pay_orders` rows (see NetSchool: orderId, jid, state "unpaid" or "paid",
     * with orderName, orderMsg, orderTime, orderPayPrice, orderFrom, orderIcon where kept); paid is orderPayState 1.
     */
    private static Object payOrders(BackEnd.Request request) {
        List<Object> orders = new ArrayList<Object>();
        for (Map<String, Object> order : BackEnd.table("pay_orders")) {
            if (String.valueOf(order.get("jid")).equals(request.get("jid"))) {
                orders.add(0, BackEnd.json("orderId", order.get("orderId"), "orderFrom", order.get("orderFrom"),
                        "orderIcon", order.get("orderIcon"), "orderName", order.get("orderName"), "orderMsg", order.get("orderMsg"),
                        "orderTime", order.get("orderTime"), "orderPayPrice", order.get("orderPayPrice"),
                        "orderPayState", "paid".equals(order.get("state")) ? 1 : 0));
            }
        }
        return BackEnd.ok(BackEnd.json("payOrderList", orders));
    }

    /** Which kinds of class the student is in: school (belongType 1) and after-school (2). */
    private static Object classesType(BackEnd.Request request) {
        int school = 0, afterSchool = 0;
        for (String classId : Parents.classesOf(request.get("jid"))) {
            Map<String, Object> classRow = BackEnd.find("classes", "classId", classId);
            int type = classRow == null ? 1 : Parents.belongType(classRow);
            school |= type == 1 ? 1 : 0;
            afterSchool |= type == 2 ? 1 : 0;
        }
        return BackEnd.ok(BackEnd.json("hasSchoolLearn", school, "hasAfterschoolClass", afterSchool));
    }

    /**
     * Compares the app's version with the releases of the app: forceType 0 when none is newer, else the newest's
     * package, 2 when any newer release is forced and 1 when all are optional.
     */
    private static Object checkAppVersion(BackEnd.Request request) {
        String version = request.get("version");
        Map<String, Object> newest = null;
        int forceType = 0;
        for (Map<String, Object> release : BackEnd.table("app_versions")) {
            if (!String.valueOf(release.get("appId")).equals(request.get("appId"))
                    || !String.valueOf(release.get("deviceType")).equals(request.get("deviceType"))
                    || compare(String.valueOf(release.get("version")), version) <= 0) {
                continue;
            }
            forceType = Math.max(forceType, Parents.number(release.get("forceType")) == 2 ? 2 : 1);
            if (newest == null || compare(String.valueOf(release.get("version")), String.valueOf(newest.get("version"))) > 0) {
                newest = release;
            }
        }
        if (newest == null) {
            return BackEnd.ok(BackEnd.json("forceType", 0));
        }
        return BackEnd.ok(BackEnd.json("forceType", forceType,
                "url", "http://files.example/app-common-service/apk.do?version=" + newest.get("version"),
                "title", newest.get("title"), "message", newest.get("message")));
    }

    /** The package of a release. */
    private static Object apk(BackEnd.Request request) {
        Map<String, Object> release = BackEnd.find("app_versions", "version", request.get("version"));
        return release == null ? BackEnd.fail("没有这个版本") : release.get("apk");
    }

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Parents.number(x[i]) : 0;
            int v = i < y.length ? Parents.number(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }
}
