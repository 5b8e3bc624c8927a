// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.GroupParamContainer: a column header grouping child columns.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;

public class GroupParamContainer extends EntryParamContainer {
    private static final long serialVersionUID = 1L;
    private final List<EntryParamContainer> child = new ArrayList<>();
    private boolean groupCollapsible;

    public List<EntryParamContainer> getChild() {
        return child;
    }

    public void addChild(EntryParamContainer container) {
        child.add(container);
    }

    public boolean isGroupCollapsible() {
        return groupCollapsible;
    }

    public void setGroupCollapsible(boolean groupCollapsible) {
        this.groupCollapsible = groupCollapsible;
    }

    @Override
    public ControlAp<?> createControlAp() {
        EntryFieldGroupAp groupAp = new EntryFieldGroupAp();
        groupAp.setId(getKey());
        groupAp.setKey(getKey());
        groupAp.setName(new LocaleString(getName()));
        groupAp.setHidden(isHidden());
        groupAp.setTextAlign(getTextAlign());
        groupAp.setLock(getLock());
        groupAp.setCollapsible(groupCollapsible);
        for (EntryParamContainer container : child) {
            if (container.getEntityMetadata() == null) {
                container.setEntityMetadata(getEntityMetadata());
            }
            groupAp.getItems().add(container.createControlAp());
        }
        return groupAp;
    }

    @Override
    public void registerProperty(DynamicObjectType type) {
        for (EntryParamContainer container : child) {
            container.registerProperty(type);
        }
    }
}
