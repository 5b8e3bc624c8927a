// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData: what a version change wrote.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What a version change wrote: the new versions (with their ids and bo ids) and the versions it cut or discarded.
 */
public class VersionChangeRespData implements Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObject[] newDynamicObjects = new DynamicObject[0];
    private DynamicObject[] changedDynamicObjects = new DynamicObject[0];
    private Long eventId;

    public DynamicObject[] getNewDynamicObjects() {
        return newDynamicObjects;
    }

    public void setNewDynamicObjects(DynamicObject[] newDynamicObjects) {
        this.newDynamicObjects = newDynamicObjects;
    }

    public DynamicObject[] getChangedDynamicObjects() {
        return changedDynamicObjects;
    }

    public void setChangedDynamicObjects(DynamicObject[] changedDynamicObjects) {
        this.changedDynamicObjects = changedDynamicObjects;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
