// Stand-in for the platform's kd.bos.servicehelper.workflow.WorkflowServiceHelper: the workflow processes of bills,
// by business key (the bill id). Submitting a bill through OperationServiceHelper starts one, auditing completes it,
// abandoning ends it; the state of each can be read back.
package kd.bos.servicehelper.workflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkflowServiceHelper {
    public static final String RUNNING = "running";
    public static final String COMPLETED = "completed";
    public static final String ABANDONED = "abandoned";

    private static final Map<String, String> PROCESSES = new ConcurrentHashMap<>();

    private WorkflowServiceHelper() {
    }

    /** Starts a process for the bill (the host does this when a bill is submitted). */
    public static void startProcess(String businessKey) {
        PROCESSES.put(businessKey, RUNNING);
    }

    /** Completes the running process of the bill (the host does this when a bill is audited). */
    public static void completeProcess(String businessKey) {
        PROCESSES.replace(businessKey, RUNNING, COMPLETED);
    }

    /** Whether a process of the bill is running. */
    public static boolean inProcess(String businessKey) {
        return RUNNING.equals(PROCESSES.get(businessKey));
    }

    /** Abandons the running process of the bill. */
    public static void abandonByBusienssKey(String businessKey) {
        if (!PROCESSES.replace(businessKey, RUNNING, ABANDONED)) {
            throw new IllegalStateException("No running process for business key " + businessKey);
        }
    }

    /** The state of the bill's last process (running, completed, abandoned), or null when it never had one. */
    public static String getProcessState(String businessKey) {
        return PROCESSES.get(businessKey);
    }
}
