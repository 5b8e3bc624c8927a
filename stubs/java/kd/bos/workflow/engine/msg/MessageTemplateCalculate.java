// Stand-in for the platform's kd.bos.workflow.engine.msg.MessageTemplateCalculate: fills a message's content from its
// message template (msg_template in the store, by number): each ${path} or {path} in the template's content is
// replaced by the given variable, else by that property path of the message's business object.
package kd.bos.workflow.engine.msg;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageTemplateCalculate {
    private static final Pattern VARIABLE = Pattern.compile("\\$?\\{([A-Za-z0-9_.]+)\\}");

    private MessageTemplateCalculate() {
    }

    /**
     * Sets the message content (and the title, when the message has none) from the template. The business object
     * is loaded from the store by the message's entity and business data id when not given. No template: nothing set.
     */
    public static void updateToDoMsgContent(DynamicObject bizObject, MessageInfo messageInfo, Map<String, Object> variables) {
        if (messageInfo.getTemplateNumber() == null) {
            return;
        }
        List<DynamicObject> templates = EntityStore.load("msg_template",
            new QFilter[] {new QFilter("number", "=", messageInfo.getTemplateNumber())}, null, 1);
        if (templates.isEmpty()) {
            return;
        }
        DynamicObject template = templates.get(0);
        DynamicObject data = bizObject;
        if (data == null && messageInfo.getEntityNumber() != null && messageInfo.getBizDataId() != null) {
            data = EntityStore.loadById(messageInfo.getEntityNumber(), messageInfo.getBizDataId());
        }
        Map<String, Object> vars = variables == null ? Collections.<String, Object>emptyMap() : variables;
        messageInfo.setMessageContent(new LocaleString(fill(template.getString("content"), data, vars)));
        if (messageInfo.getTitle() == null) {
            messageInfo.setTitle(fill(template.getString("title"), data, vars));
        }
    }

    private static String fill(String text, DynamicObject data, Map<String, Object> variables) {
        if (text == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String path = m.group(1);
            Object value = variables.containsKey(path) ? variables.get(path) : valueOf(data, path);
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : String.valueOf(value)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static Object valueOf(DynamicObject data, String path) {
        if (data == null) {
            return null;
        }
        try {
            for (Object v : EntityStore.values(data, path, Collections.<String, DynamicObject>emptyMap())) {
                if (v instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) v;
                    return ref.containsProperty("name") ? ref.getString("name") : ref.getPkValue();
                }
                if (v != null) {
                    return v;
                }
            }
        } catch (RuntimeException e) {
            // a path the business object does not declare stays as written
        }
        return null;
    }
}
