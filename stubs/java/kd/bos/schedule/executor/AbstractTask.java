// Stand-in for the platform's kd.bos.schedule.executor.AbstractTask: a scheduled task; the host sets its task id and calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    protected String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
