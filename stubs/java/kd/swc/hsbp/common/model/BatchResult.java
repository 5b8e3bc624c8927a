// Stand-in for the platform's kd.swc.hsbp.common.model.BatchResult: the result of a batch: data, a batch message and a message per business object id.
package kd.swc.hsbp.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BatchResult<T> extends BaseResult<List<T>> {
    private static final long serialVersionUID = 1L;
    private final Map<Long, Message> bizMessages = new LinkedHashMap<>();

    public BatchResult() {
        super(new ArrayList<>(), null);
    }

    public BatchResult(List<T> data, Message message) {
        super(data == null ? new ArrayList<>() : data, message);
    }

    /** The message of one business object, or null. */
    public Message bizMsg(Long id) {
        return bizMessages.get(id);
    }

    /** Sets the message of one business object; null clears it. */
    public void bizMsg(Long id, Message message) {
        if (message == null) {
            bizMessages.remove(id);
        } else {
            bizMessages.put(id, message);
        }
    }

    public Map<Long, Message> getBizMessages() {
        return bizMessages;
    }

    /** Adds the other batch's data and per-object messages; its batch message wins when it is more severe. */
    public void merge(BatchResult<T> result) {
        if (result == null) {
            return;
        }
        if (result.getData() != null) {
            if (getData() == null) {
                setData(new ArrayList<>());
            }
            getData().addAll(result.getData());
        }
        bizMessages.putAll(result.bizMessages);
        Message other = result.getMessage();
        if (other != null && (getMessage() == null || other.getStatus() > getMessage().getStatus())) {
            setMessage(other);
        }
    }
}
