// Stand-in host: does the platform's part for one hosted entry point. Boots the stand-in, sets a RequestContext, seeds
// onboarding bills, candidate salary applications and activities through the store, runs the scheduled task
// CandsetsalOfferIdUpdaTask as the scheduler does, and prints the rows it updated.
package kd.bos.host;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.task.CandsetsalOfferIdUpdaTask;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class Start {
    private Start() {
    }

    private static DynamicObject save(String entity, DynamicObject object) {
        new SWCDataServiceHelper(entity).saveOne(object);
        return object;
    }

    private static DynamicObject empty(String entity) {
        return new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
    }

    public static void main(String[] args) {
        RequestContext context = new RequestContext();
        context.setCurrUserId(1L);
        context.setUserName("host");
        RequestContext.set(context);

        DynamicObject candidate = empty("hcf_candidate");
        candidate.set("number", "C-001");
        candidate.set("datasource", "0");
        save("hcf_candidate", candidate);
        DynamicObject onbrdinfo = empty("hom_onbrdinfo");
        onbrdinfo.set("billno", "ONB-001");
        onbrdinfo.set("offerid", 4242L);
        onbrdinfo.set("candidate", candidate);
        save("hom_onbrdinfo", onbrdinfo);

        DynamicObject appl = empty("hcdm_candsetsalappl");
        appl.set("billno", "CSA-001");
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("onbrdinfo", onbrdinfo);
        person.set("offercode", "OFFER-001");
        save("hcdm_candsetsalappl", appl);
        DynamicObject act = empty("hcdm_candsetsalact");
        act.set("onbrdinfoid", onbrdinfo.getPkValue());
        act.getDynamicObjectCollection("entryentity").addNew().set("offernumber", "OFFER-001");
        save("hcdm_candsetsalact", act);

        TaskInfo task = new TaskInfo("task-1", "job-1", "schedule-1");
        ScheduleServiceHelper.dispatch(new CandsetsalOfferIdUpdaTask(), task, context, new HashMap<>());

        for (DynamicObject row : new SWCDataServiceHelper("hcdm_candsetsalappl")
            .queryOne(appl.getPkValue()).getDynamicObjectCollection("candsetsalperson")) {
            System.out.println("hcdm_candsetsalappl " + appl.getString("billno") + " person row " + row.getPkValue()
                + ": offercode " + row.getString("offercode") + ", offerid " + row.getLong("offerid"));
        }
        for (DynamicObject row : new SWCDataServiceHelper("hcdm_candsetsalact")
            .queryOne(act.getPkValue()).getDynamicObjectCollection("entryentity")) {
            System.out.println("hcdm_candsetsalact " + act.getPkValue() + " entry row " + row.getPkValue()
                + ": offernumber " + row.getString("offernumber") + ", offerid " + row.getLong("offerid"));
        }
        System.out.println("job enabled: " + ScheduleServiceHelper.isJobEnabled(task.getJobId())
            + ", schedule enabled: " + ScheduleServiceHelper.isScheduleEnabled(task.getScheduleId()));
    }
}
