// Stand-in for the platform's kd.bos.servicehelper.schedule.ScheduleServiceHelper: the scheduler's registry of tasks,
// jobs and schedules, and the run of a task as the scheduler does it.
package kd.bos.servicehelper.schedule;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public final class ScheduleServiceHelper {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Set<String> DISABLED = ConcurrentHashMap.newKeySet();

    /** The scheduler's manager: disabling records the job or schedule as off. */
    public static final ScheduleManager MANAGER = new ScheduleManager() {
        @Override
        public void disableJob(String jobId) {
            DISABLED.add("job:" + jobId);
        }

        @Override
        public void disableSchedule(String scheduleId) {
            DISABLED.add("schedule:" + scheduleId);
        }
    };

    private ScheduleServiceHelper() {
    }

    public static TaskInfo queryTask(String taskId) {
        return TASKS.get(taskId);
    }

    /** Registers a task run for a job and its schedule, sets the task's id and runs it as the scheduler does. */
    public static void dispatch(AbstractTask task, TaskInfo taskInfo, RequestContext context, Map<String, Object> params) {
        TASKS.put(taskInfo.getId(), taskInfo);
        task.setTaskId(taskInfo.getId());
        RequestContext.set(context);
        task.execute(context, params);
    }

    public static boolean isJobEnabled(String jobId) {
        return !DISABLED.contains("job:" + jobId);
    }

    public static boolean isScheduleEnabled(String scheduleId) {
        return !DISABLED.contains("schedule:" + scheduleId);
    }
}
