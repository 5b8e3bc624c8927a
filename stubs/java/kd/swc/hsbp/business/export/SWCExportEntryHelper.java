// Stand-in for the platform's kd.swc.hsbp.business.export.SWCExportEntryHelper: the columns of an entry grid as an export sheet header.
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnContainer.EntryColumnTypeEnum;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/**
 * Reads the columns an entry grid shows at run time (the grid layout last sent to the view, else the entry's fields)
 * and turns them into the header of an export sheet. A column is given as a map: "key", "header" (text), "type"
 * ("field" or "group") and, for a group, "children".
 */
public final class SWCExportEntryHelper {
    public static final String KEY = "key";
    public static final String HEADER = "header";
    public static final String TYPE = "type";
    public static final String CHILDREN = "children";
    public static final String FIELD = "field";
    public static final String GROUP = "group";

    private SWCExportEntryHelper() {
    }

    /** The columns of the entry's grid on the view, in order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> readRuntimeEntryColumn(IFormView view, String entryKey) {
        Control grid = view.getControl(entryKey);
        if (grid != null && grid.getMetadata().get("items") instanceof List) {
            return fromLayout((List<Map<String, Object>>) grid.getMetadata().get("items"));
        }
        List<Map<String, Object>> columns = new ArrayList<>();
        IDataEntityProperty entry = view.getModel().getProperty(entryKey);
        if (!(entry instanceof DynamicCollectionProperty)) {
            return columns;
        }
        DynamicObjectType rowType = ((DynamicCollectionProperty) entry).getItemType();
        for (IDataEntityProperty p : rowType.getProperties()) {
            if (p == rowType.getPrimaryKey() || "seq".equals(p.getName()) || p instanceof DynamicCollectionProperty) {
                continue;
            }
            columns.add(column(p.getName(), p.getDisplayName() == null ? p.getName() : p.getDisplayName().getLocaleValue(),
                FIELD, null));
        }
        return columns;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fromLayout(List<Map<String, Object>> items) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (Boolean.TRUE.equals(item.get("hidden")) || Boolean.FALSE.equals(item.get("visible"))) {
                continue;
            }
            Object name = item.get("name");
            if (item.get("items") instanceof List) {
                columns.add(column((String) item.get("key"), name == null ? null : name.toString(), GROUP,
                    fromLayout((List<Map<String, Object>>) item.get("items"))));
            } else {
                Object key = item.get("fieldKey") != null ? item.get("fieldKey") : item.get("key");
                columns.add(column(key == null ? null : key.toString(), name == null ? null : name.toString(), FIELD, null));
            }
        }
        return columns;
    }

    private static Map<String, Object> column(String key, String header, String type, List<Map<String, Object>> children) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put(KEY, key);
        column.put(HEADER, header == null ? key : header);
        column.put(TYPE, type);
        if (children != null) {
            column.put(CHILDREN, children);
        }
        return column;
    }

    /** The columns as containers, with the header depth. */
    public static EntryColumnWrapper convertToEntryColumnInfo(List<Map<String, Object>> columns) {
        List<EntryColumnContainer> containers = toContainers(columns);
        return new EntryColumnWrapper(containers, depth(containers));
    }

    @SuppressWarnings("unchecked")
    private static List<EntryColumnContainer> toContainers(List<Map<String, Object>> columns) {
        List<EntryColumnContainer> containers = new ArrayList<>();
        if (columns == null) {
            return containers;
        }
        for (Map<String, Object> column : columns) {
            Object header = column.get(HEADER);
            LocaleString caption = header instanceof LocaleString ? (LocaleString) header
                : new LocaleString(header == null ? "" : header.toString());
            boolean group = GROUP.equals(column.get(TYPE)) || column.get(CHILDREN) instanceof List;
            EntryColumnContainer container = new EntryColumnContainer((String) column.get(KEY), caption,
                group ? EntryColumnTypeEnum.ENTRY_GROUP.getCode() : EntryColumnTypeEnum.ENTRY_FILED.getCode());
            if (group) {
                container.setChild(toContainers((List<Map<String, Object>>) column.get(CHILDREN)));
            }
            containers.add(container);
        }
        return containers;
    }

    private static int depth(List<EntryColumnContainer> containers) {
        int depth = 0;
        for (EntryColumnContainer c : containers) {
            int d = c.getType() == EntryColumnTypeEnum.ENTRY_GROUP.getCode() ? 1 + depth(c.getChild()) : 1;
            depth = Math.max(depth, d);
        }
        return depth;
    }

    /** Removes the columns whose keys are ignored, at any level, and the groups left empty. */
    public static void removeIgnoreColumn(List<EntryColumnContainer> containers, Set<String> ignoreKeys) {
        if (containers == null) {
            return;
        }
        for (Iterator<EntryColumnContainer> it = containers.iterator(); it.hasNext();) {
            EntryColumnContainer c = it.next();
            if (ignoreKeys != null && ignoreKeys.contains(c.getKey())) {
                it.remove();
            } else if (c.getType() == EntryColumnTypeEnum.ENTRY_GROUP.getCode()) {
                removeIgnoreColumn(c.getChild(), ignoreKeys);
                if (c.getChild().isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /** The field columns in order, key to (key, caption). */
    public static Map<String, KeyValue> getEntryFieldCaptions(List<EntryColumnContainer> containers) {
        Map<String, KeyValue> captions = new LinkedHashMap<>();
        collectCaptions(containers, captions);
        return captions;
    }

    private static void collectCaptions(List<EntryColumnContainer> containers, Map<String, KeyValue> captions) {
        for (EntryColumnContainer c : containers) {
            if (c.getType() == EntryColumnTypeEnum.ENTRY_GROUP.getCode()) {
                collectCaptions(c.getChild(), captions);
            } else {
                captions.put(c.getKey(), new KeyValue(c.getKey(), c.getHeader()));
            }
        }
    }

    /**
     * Writes the captions into the header array from the given row and column: a field's caption in its own column at its level,
     * a group's caption in every column it spans at its level. Returns the number of columns written.
     */
    public static int fillSheetHeadArray(List<EntryColumnContainer> containers, String[][] headArray, int row, int col) {
        int column = col;
        for (EntryColumnContainer c : containers) {
            String caption = c.getHeader() == null ? c.getKey() : c.getHeader().getLocaleValue();
            if (c.getType() == EntryColumnTypeEnum.ENTRY_GROUP.getCode()) {
                int width = fillSheetHeadArray(c.getChild(), headArray, row + 1, column);
                for (int i = column; i < column + width; i++) {
                    set(headArray, row, i, caption);
                }
                column += width;
            } else {
                set(headArray, row, column, caption);
                column++;
            }
        }
        return column - col;
    }

    private static void set(String[][] headArray, int row, int col, String value) {
        if (row < headArray.length && col < headArray[row].length) {
            headArray[row][col] = value;
        }
    }
}
