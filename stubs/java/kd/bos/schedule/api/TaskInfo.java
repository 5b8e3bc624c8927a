// Stand-in for the platform's kd.bos.schedule.api.TaskInfo: a run of a scheduled job, with its job and schedule.
package kd.bos.schedule.api;

import java.io.Serializable;

public class TaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String jobId;
    private String scheduleId;

    public TaskInfo() {
    }

    public TaskInfo(String id, String jobId, String scheduleId) {
        this.id = id;
        this.jobId = jobId;
        this.scheduleId = scheduleId;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
