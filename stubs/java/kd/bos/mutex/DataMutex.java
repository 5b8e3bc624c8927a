// Stand-in for the platform's kd.bos.mutex.DataMutex: data locks by entity and object id within this process;
// while one holder has an object locked, a second request for it is refused.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    protected DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String entityId, String id) {
        return entityId + "#" + id;
    }

    /** The holder of the lock on the object (userid, entitykey, dataobjid, groupid, operationkey), or an empty map. */
    public Map<String, String> getLockInfo(String id, String groupId, String entityId) {
        Map<String, String> info = LOCKS.get(key(entityId, id));
        return info == null ? new HashMap<>() : new HashMap<>(info);
    }

    /** Locks the object for the current user; refused (false) while anyone holds it. */
    public boolean require(String id, String groupId, String entityId, String operationKey) {
        Map<String, String> info = new HashMap<>();
        info.put("userid", String.valueOf(RequestContext.get().getCurrUserId()));
        info.put("entitykey", entityId);
        info.put("dataobjid", id);
        info.put("groupid", groupId);
        info.put("operationkey", operationKey);
        return LOCKS.putIfAbsent(key(entityId, id), info) == null;
    }

    /** Releases the lock that was taken on the object for the operation. */
    public boolean release(String id, String entityId, String operationKey) {
        String key = key(entityId, id);
        Map<String, String> info = LOCKS.get(key);
        if (info == null || operationKey != null && !operationKey.equals(info.get("operationkey"))) {
            return false;
        }
        return LOCKS.remove(key, info);
    }

    @Override
    public void close() throws IOException {
    }
}
