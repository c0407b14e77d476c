// Part of the back-end stand-in (see BackEnd): accounts and signing in. An account row keeps what the app sent
// on registering (the password as the app sends it, DES-encrypted) and the profile the login answer carries.
// Tables: users (shared), tokens (token, jid: issued by an outside app that launches this one), phone_codes (the
// codes texted to phones), schools (schoolId, schoolName).
package backend;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.v2.api.DesCipher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Accounts {

    private Accounts() {
    }

    static void register() {
        BackEnd.endpoint("login.do", Accounts::login);
        BackEnd.endpoint("loginByToken.do", Accounts::loginByToken);
        BackEnd.endpoint("otherLogin.do", Accounts::otherLogin);
        BackEnd.endpoint("getPhoneValidateCodeForEttApp.do", Accounts::sendPhoneCode);
        BackEnd.endpoint("registeredStudent.do", request -> registered(request, 3));
        BackEnd.endpoint("registeredTeacher.do", request -> registered(request, 1));
        BackEnd.endpoint("registeredParent.do", request -> registered(request, 6));
        BackEnd.endpoint("getSchoolList.do", Accounts::schoolList);
        BackEnd.endpoint("completeStudent.do", Accounts::complete);
        BackEnd.endpoint("completeOtherStudent.do", Accounts::complete);
        BackEnd.endpoint("completeTeacher.do", Accounts::complete);
        BackEnd.endpoint("completeParent.do", Accounts::complete);
        BackEnd.endpoint("completeOtherParent.do", Accounts::complete);
        BackEnd.endpoint("getPasswordValidate.do", Accounts::passwordValidate);
        BackEnd.endpoint("changePwd.do", Accounts::changePwd);
        BackEnd.endpoint("changePwdByOldPwd.do", Accounts::changePwdByOldPwd);
        BackEnd.endpoint("updateUserPhone.do", Accounts::updateUserPhone);
    }

    /**
     * uName (an account's user name or phone) and pwd must match an account. With uType the account of that type
     * signs in; without it, one account signs in, and several (one user with several identities) are listed for the
     * app to choose from (result 2).
     */
    private static Object login(BackEnd.Request request) {
        List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : BackEnd.table("users")) {
            if ((String.valueOf(user.get("userName")).equals(request.get("uName"))
                    || user.get("phone") != null && user.get("phone").equals(request.get("uName")))
                    && String.valueOf(user.get("pwd")).equals(request.get("pwd"))
                    && (request.get("uType") == null || String.valueOf(user.get("uType")).equals(request.get("uType")))) {
                matches.add(user);
            }
        }
        if (matches.isEmpty()) {
            return BackEnd.fail("账号或密码错误");
        }
        if (matches.size() == 1) {
            return BackEnd.ok(loginData(matches.get(0)));
        }
        return BackEnd.json("result", 2, "msg", "", "data", BackEnd.json("identityList", identities(matches)));
    }

    /** An outside app launches this one with a token it issued for an account (table "tokens": token, jid). */
    private static Object loginByToken(BackEnd.Request request) {
        Map<String, Object> token = BackEnd.find("tokens", "token", request.get("token"));
        Map<String, Object> user = token == null ? null : BackEnd.find("users", "jid", token.get("jid"));
        return user == null ? BackEnd.fail("登录已失效，请重新登录") : BackEnd.ok(loginData(user));
    }

    /**
     * Sign-in through QQ (oType 1), WeChat (2) or Weibo (3): tokenNum is the open id there. Without uType, the one
     * account of that open id signs in; none or several ask the app to choose an identity (result 2). With uType,
     * that identity signs in, created on first use with the nickname as its name; it completes its profile next.
     */
    private static Object otherLogin(BackEnd.Request request) {
        String openId = request.get("tokenNum");
        if (openId == null || openId.length() == 0) {
            return BackEnd.fail("授权失败");
        }
        List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : BackEnd.table("users")) {
            if (openId.equals(user.get("openId")) && String.valueOf(user.get("oType")).equals(request.get("oType"))
                    && (request.get("uType") == null || String.valueOf(user.get("uType")).equals(request.get("uType")))) {
                matches.add(user);
            }
        }
        if (matches.size() == 1) {
            return BackEnd.ok(loginData(matches.get(0)));
        }
        if (request.get("uType") == null) {
            return BackEnd.json("result", 2, "msg", "", "data", BackEnd.json("identityList", identities(matches)));
        }
        Map<String, Object> user = newAccount(request.getInt("uType", 3), request.get("nickName"));
        user.put("openId", openId);
        user.put("oType", request.get("oType"));
        BackEnd.table("users").add(user);
        return BackEnd.ok(loginData(user));
    }

    /**
     * Texts a 6-digit code to phoneNum (kept in table "phone_codes": phone, code, typeId, uType; no text is sent).
     * typeId 1 registers an identity (uType) and 2 binds a phone to it: the phone must not hold one of that type
     * yet. typeId 3 recovers a password: the phone must hold an account.
     */
    private static Object sendPhoneCode(BackEnd.Request request) {
        String phone = request.get("phoneNum");
        String typeId = request.get("typeId");
        if (phone == null || phone.length() != 11) {
            return BackEnd.fail("请输入正确的手机号");
        }
        List<Map<String, Object>> holders = accountsOfPhone(phone);
        if ("3".equals(typeId) && holders.isEmpty()) {
            return BackEnd.fail("该手机号未绑定账号");
        }
        if ("1".equals(typeId) || "2".equals(typeId)) {
            for (Map<String, Object> user : holders) {
                if (sameIdentity(user.get("uType"), request.getInt("uType", 0))) {
                    return BackEnd.fail("1".equals(typeId) ? "该手机号已注册" : "该手机号已绑定其他账号");
                }
            }
        }
        Iterator<Map<String, Object>> old = BackEnd.table("phone_codes").iterator();
        while (old.hasNext()) {
            Map<String, Object> row = old.next();
            if (phone.equals(row.get("phone")) && String.valueOf(typeId).equals(row.get("typeId"))) {
                old.remove();
            }
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        BackEnd.table("phone_codes").add(BackEnd.json("phone", phone, "code", code, "typeId", String.valueOf(typeId),
                "uType", request.get("uType"), "verified", false));
        return BackEnd.ok(BackEnd.json());
    }

    /**
     * Registers an identity of uType with the phone, the texted code (typeId 1) and a password. The account signs
     * in by its phone until it chooses a user name (completeXxx). Teachers may name a school (schoolId); parents
     * give their child's name and the child's invite code, which binds the child. Only a registration that succeeds
     * spends the code.
     */
    private static Object registered(BackEnd.Request request, int uType) {
        String phone = request.get("phoneNum");
        for (Map<String, Object> user : accountsOfPhone(phone)) {
            if (sameIdentity(user.get("uType"), uType)) {
                return BackEnd.fail("该手机号已注册");
            }
        }
        Map<String, Object> code = findCode(phone, "1", request.get("volidateCode"));
        if (code == null) {
            return BackEnd.fail("验证码错误");
        }
        Map<String, Object> user = newAccount(uType, request.get("trueName"));
        user.put("userName", phone);
        user.put("phone", phone);
        user.put("pwd", request.get("password"));
        if (uType == 3) {
            user.put("childCode", String.valueOf(BackEnd.newId()));
        } else if (uType == 1 && request.get("schoolId") != null) {
            Map<String, Object> school = BackEnd.find("schools", "schoolId", request.get("schoolId"));
            if (school == null) {
                return BackEnd.fail("学校不存在");
            }
            user.put("schoolId", school.get("schoolId"));
            user.put("schoolName", school.get("schoolName"));
        } else if (uType == 6) {
            String error = Parents.bind(user, request.get("childName"), request.get("inviteCode"));
            if (error != null) {
                return BackEnd.fail(error);
            }
        }
        BackEnd.table("phone_codes").remove(code);
        BackEnd.table("users").add(user);
        return BackEnd.ok(BackEnd.json("jid", user.get("jid")));
    }

    /** The schools one can choose on registering (table "schools": schoolId, schoolName). */
    private static Object schoolList(BackEnd.Request request) {
        List<Object> schools = new ArrayList<Object>();
        for (Map<String, Object> school : BackEnd.table("schools")) {
            schools.add(BackEnd.json("schoolId", String.valueOf(school.get("schoolId")), "schoolName", school.get("schoolName")));
        }
        return BackEnd.ok(BackEnd.json("schoolList", schools));
    }

    /**
     * Completes the profile of account jid: userName (the name it signs in with from now on; no other person's
     * account may hold it), and what the caller sends of trueName, cityId, gradeId, schoolName, childName and
     * inviteCode (a parent's child).
     */
    private static Object complete(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        String userName = request.get("userName");
        if (userName == null || userName.trim().length() == 0) {
            return BackEnd.fail("请输入用户名");
        }
        for (Map<String, Object> other : BackEnd.table("users")) {
            if (other != user && userName.equals(other.get("userName"))
                    && (user.get("phone") == null || !user.get("phone").equals(other.get("phone")))) {
                return BackEnd.fail("用户名已存在");
            }
        }
        if (request.get("inviteCode") != null) {
            String error = Parents.bind(user, request.get("childName"), request.get("inviteCode"));
            if (error != null) {
                return BackEnd.fail(error);
            }
        }
        if (request.get("schoolName") != null) {
            Map<String, Object> school = BackEnd.find("schools", "schoolName", request.get("schoolName"));
            if (school != null) {
                user.put("schoolId", school.get("schoolId"));
                user.put("schoolName", school.get("schoolName"));
            }
        }
        if (request.get("trueName") != null && request.get("trueName").length() > 0) {
            user.put("realName", request.get("trueName"));
        }
        if (request.getInt("cityId", 0) != 0) {
            String city = Mine.name("SELECT CITY_NAME FROM city_info WHERE CITY_ID = ?",
                    request.get("cityId"));
            if (city == null) {
                return BackEnd.fail("没有这个城市");
            }
            user.put("cityId", request.get("cityId"));
            user.put("city", city);
        }
        if (request.getInt("gradeId", 0) != 0) {
            user.put("gradeId", request.getInt("gradeId", 0));
        }
        user.put("userName", userName);
        user.put("shouldComplete", 0);
        return BackEnd.ok(BackEnd.json());
    }

    /** Checks a password-recovery code (typeId 3) and lists the identities the phone holds to choose from. */
    private static Object passwordValidate(BackEnd.Request request) {
        String phone = request.get("phoneNum");
        Map<String, Object> code = findCode(phone, "3", request.get("validateCode"));
        if (code == null) {
            return BackEnd.fail("验证码错误");
        }
        code.put("verified", true);
        return BackEnd.ok(BackEnd.json("typeList", identities(accountsOfPhone(phone))));
    }

    /** Sets the password of account jid, once its phone has passed a recovery code; the code is then spent. */
    private static Object changePwd(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        Map<String, Object> code = null;
        for (Map<String, Object> row : BackEnd.table("phone_codes")) {
            if (user != null && row.get("phone").equals(user.get("phone")) && "3".equals(row.get("typeId"))
                    && Boolean.TRUE.equals(row.get("verified"))) {
                code = row;
            }
        }
        if (code == null) {
            return BackEnd.fail("请先验证手机号");
        }
        String password = request.get("password");
        if (password == null || password.length() == 0) {
            return BackEnd.fail("请输入新密码");
        }
        BackEnd.table("phone_codes").remove(code);
        user.put("pwd", password);
        return BackEnd.ok(BackEnd.json());
    }

    /**
     * Changes the password of account jid: pwd (the old one) and newPwd come as typed, so they are encrypted as
     * the login encrypts them, with the key the app and the server share.
     */
    private static Object changePwdByOldPwd(BackEnd.Request request) throws Exception {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        String newPwd = request.get("newPwd");
        if (newPwd == null || newPwd.length() == 0) {
            return BackEnd.fail("请输入新密码");
        }
        DesCipher cipher = new DesCipher(C2HW_Application.getInstance().getString(R.string.web_pwd_key));
        if (!cipher.encryptToHex(String.valueOf(request.get("pwd"))).equals(user.get("pwd"))) {
            return BackEnd.fail("原密码错误");
        }
        user.put("pwd", cipher.encryptToHex(newPwd));
        return BackEnd.json("result", 1, "msg", "密码修改成功");
    }

    /** Binds phoneNum to account jid with the code texted for binding (typeId 2). */
    private static Object updateUserPhone(BackEnd.Request request) {
        Map<String, Object> user = BackEnd.find("users", "jid", request.get("jid"));
        String phone = request.get("phoneNum");
        if (user == null) {
            return BackEnd.fail("用户不存在");
        }
        for (Map<String, Object> other : accountsOfPhone(phone)) {
            if (other != user && sameIdentity(other.get("uType"), user.get("uType"))) {
                return BackEnd.fail("该手机号已绑定其他账号");
            }
        }
        if (useCode(phone, "2", request.get("volidateCode")) == null) {
            return BackEnd.fail("验证码错误");
        }
        user.put("phone", phone);
        return BackEnd.json("result", 1, "msg", "绑定成功");
    }

    /** A new account of uType named name, to complete its profile; its chat password is made here. */
    private static Map<String, Object> newAccount(int uType, String name) {
        return BackEnd.json("jid", String.valueOf(BackEnd.newId()), "uType", uType, "realName", name,
                "tigasePwd", UUID.randomUUID().toString().substring(0, 8), "shouldComplete", 1);
    }

    /** The identities (type, jid) of the accounts, for the app to choose one from. */
    private static List<Object> identities(List<Map<String, Object>> users) {
        List<Object> identities = new ArrayList<Object>();
        for (Map<String, Object> user : users) {
            identities.add(BackEnd.json("type", user.get("uType"), "jid", user.get("jid")));
        }
        return identities;
    }

    private static List<Map<String, Object>> accountsOfPhone(String phone) {
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : BackEnd.table("users")) {
            if (phone != null && phone.equals(user.get("phone"))) {
                users.add(user);
            }
        }
        return users;
    }

    /** Teacher (1, 2), student (3, 4) and parent (6) identities. */
    private static boolean sameIdentity(Object uType, Object other) {
        return (typeOf(uType) + 1) / 2 == (typeOf(other) + 1) / 2;
    }

    private static int typeOf(Object uType) {
        return uType instanceof Number ? ((Number) uType).intValue() : Integer.parseInt(String.valueOf(uType));
    }

    private static Map<String, Object> findCode(String phone, String typeId, String code) {
        for (Map<String, Object> row : BackEnd.table("phone_codes")) {
            if (row.get("phone").equals(phone) && row.get("typeId").equals(typeId) && row.get("code").equals(code)) {
                return row;
            }
        }
        return null;
    }

    /** The texted code, spent by this use; null when phone has no such code. */
    private static Map<String, Object> useCode(String phone, String typeId, String code) {
        Map<String, Object> row = findCode(phone, typeId, code);
        if (row != null) {
            BackEnd.table("phone_codes").remove(row);
        }
        return row;
    }

    /** The login answer's data: the account's row without its password. */
    static Map<String, Object> loginData(Map<String, Object> user) {
        Map<String, Object> data = BackEnd.json();
        data.putAll(user);
        data.remove("pwd");
        return data;
    }
}
