// Stand-in for the platform's kd.bos.entity.datamodel.events.BizDataEventArgs: lets a plug-in supply the new data object of a form.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BizDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private Object dataEntity;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
