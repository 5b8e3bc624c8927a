// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper: turns grid build parameters into the grid's controls and registered properties.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

public final class EntryParamContainerBaseHelper {
    /** The entry a grid is built for when none is named. */
    private static final String DEFAULT_ENTRY_KEY = "entryentity";

    private EntryParamContainerBaseHelper() {
    }

    /** An empty grid of the given entry key. */
    public static EntryAp createEntryAp(String key) {
        EntryAp entryAp = new EntryAp();
        entryAp.setId(key);
        entryAp.setKey(key);
        entryAp.setName(new LocaleString(key));
        return entryAp;
    }

    /** The grid of the default entry, with one column (or column group) per parameter, in order. */
    public static EntryAp createControlAp(List<EntryParamContainer> params) {
        return createControlAp(createEntryAp(DEFAULT_ENTRY_KEY), params);
    }

    /** Adds one control per parameter, in order, to the given container (grid or panel) and returns it. */
    public static <T extends ContainerAp<?>> T createControlAp(T containerAp, List<EntryParamContainer> params) {
        for (EntryParamContainer param : params) {
            containerAp.getItems().add(param.createControlAp());
        }
        return containerAp;
    }

    /** Registers the runtime property of every parameter (group members included) on the entity type. */
    public static void registProp(List<EntryParamContainer> params, EntityType entityType) {
        for (EntryParamContainer param : params) {
            param.registerProperty(entityType);
        }
    }

    /** Adds the child under the parent group, or at the top level when there is no parent. */
    public static void addChild(List<EntryParamContainer> allContainer, GroupParamContainer parent,
        EntryParamContainer child) {
        if (parent == null) {
            allContainer.add(child);
        } else {
            parent.addChild(child);
        }
    }

    public static GroupParamContainer createGroupParamContainer(String key, String name, boolean hidden) {
        GroupParamContainer group = new GroupParamContainer();
        group.setKey(key);
        group.setName(name);
        group.setHidden(hidden);
        return group;
    }

    /** Features with copy, import and export all set to the given value. */
    public static Features createInitFeature(boolean value) {
        Features features = new Features();
        features.setCopyable(value);
        features.setImportable(value);
        features.setExportable(value);
        return features;
    }

    public static void setBaseFieldValue(FieldParamContainer container, FieldIdGenerationParam idGenParam, String name,
        String lock, String backColor, String width, boolean hidden, String textAlign, EntityMetadata entityMetadata,
        Tips tips, Features features) {
        container.setFieldIdGenerationParam(idGenParam);
        container.setName(name);
        container.setLock(lock);
        container.setBackColor(backColor);
        container.setWidth(width);
        container.setHidden(hidden);
        container.setTextAlign(textAlign);
        container.setEntityMetadata(entityMetadata);
        container.setTips(tips);
        container.setFeatures(features);
    }
}
