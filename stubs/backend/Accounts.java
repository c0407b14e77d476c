// Part of the back-end stand-in (see BackEnd): accounts and signing in. An account row keeps what the app sent
// on registering (the password as the app sends it, DES-encrypted) and the profile the login answer carries.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {

    private Accounts() {
    }

    static void register() {
        BackEnd.endpoint("login.do", Accounts::login);
    }

    /**
     * uName and pwd must match an account. With uType the account of that type signs in; without it, one account
     * signs in, and several (one user with several identities) are listed for the app to choose from (result 2).
     */
    private static Object login(BackEnd.Request request) {
        List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : BackEnd.table("users")) {
            if (String.valueOf(user.get("userName")).equals(request.get("uName"))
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
        List<Object> identities = new ArrayList<Object>();
        for (Map<String, Object> user : matches) {
            identities.add(BackEnd.json("type", user.get("uType"), "jid", user.get("jid")));
        }
        return BackEnd.json("result", 2, "msg", "", "data", BackEnd.json("identityList", identities));
    }

    /** The login answer's data: the account's row without its password. */
    static Map<String, Object> loginData(Map<String, Object> user) {
        Map<String, Object> data = BackEnd.json();
        data.putAll(user);
        data.remove("pwd");
        return data;
    }
}
