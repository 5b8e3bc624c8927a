// Stand-in for the platform's kd.bos.schedule.api.ScheduleManager: turns jobs and schedules off.
package kd.bos.schedule.api;

public interface ScheduleManager {
    void disableJob(String jobId);

    void disableSchedule(String scheduleId);
}
