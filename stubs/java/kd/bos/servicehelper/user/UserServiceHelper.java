// Stand-in for the platform's kd.bos.servicehelper.user.UserServiceHelper: users read from bos_user in the store.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    /** The user's id, number, name, username, phone and email; an empty map when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject user = EntityStore.loadById("bos_user", userId);
        if (user == null) {
            return info;
        }
        info.put("id", user.getPkValue());
        for (String field : new String[] {"number", "name", "username", "phone", "email"}) {
            info.put(field, user.getString(field));
        }
        return info;
    }
}
