// Stand-in for the platform's kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper: the salary cloud's entity helper over the stand-in store.
package kd.swc.hsbp.business.servicehelper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SWCDataServiceHelper extends HRBaseServiceHelper {
    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }
}
