// Stand-in for the platform's kd.bos.servicehelper.workflow.MessageCenterServiceHelper: sends messages by recording
// them (with an id) so they can be read back. A message without any receiver (user ids, or the phone/email lists
// in its params for SMS/email) is not sent and gets id 0.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());

    private MessageCenterServiceHelper() {
    }

    /** Sends the message; returns its id, or 0 when it has no receiver. */
    public static long sendMessage(MessageInfo messageInfo) {
        if (!hasReceiver(messageInfo)) {
            return 0L;
        }
        long id = DB.genLongId("t_msg_message");
        messageInfo.setId(id);
        SENT.add(copy(messageInfo));
        return id;
    }

    public static void batchSendMessages(List<MessageInfo> messageInfos) {
        for (MessageInfo info : messageInfos) {
            sendMessage(info);
        }
    }

    /** The messages sent so far, in order. */
    public static List<MessageInfo> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    private static boolean hasReceiver(MessageInfo info) {
        if (info.getUserIds() != null) {
            for (Long userId : info.getUserIds()) {
                if (userId != null && userId != 0L) {
                    return true;
                }
            }
        }
        if (info.getParams() != null) {
            for (String key : new String[] {"phone", "email"}) {
                Object list = info.getParams().get(key);
                if (list instanceof Collection && !((Collection<?>) list).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A snapshot: callers reuse and clear their receiver lists after sending. */
    private static MessageInfo copy(MessageInfo info) {
        MessageInfo copy = JSON.parseObject(JSON.toJSONString(info), MessageInfo.class);
        copy.setUserIds(info.getUserIds() == null ? null : new ArrayList<>(info.getUserIds()));
        if (info.getParams() != null) {
            Map<String, Object> params = new HashMap<>();
            for (Map.Entry<String, Object> e : info.getParams().entrySet()) {
                Object v = e.getValue();
                params.put(e.getKey(), v instanceof Collection ? new ArrayList<Object>((Collection<?>) v) : v);
            }
            copy.setParams(params);
        }
        copy.setMessageContent(info.getMessageContent());
        return copy;
    }
}
