// Stand-in internal: the metadata service's import template layout of a form (MetadataService.getExportWriter),
// computed from the entity's definition: one ExportWriterFormat for the entity, its entries in next.
package kd.bos.web.actions.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public final class ExportFormats {
    private ExportFormats() {
    }

    /** The layouts of the form's entity, as the JSON text the metadata service answers with. */
    public static String exportWriterJson(String formId) {
        List<ExportWriterFormat> formats = new ArrayList<>();
        formats.add(of(EntityMetadataCache.getDataEntityType(formId)));
        return JSON.toJSONString(formats);
    }

    private static ExportWriterFormat of(EntityType type) {
        ExportWriterFormat format = new ExportWriterFormat();
        format.entity = type.getName();
        format.name = type.getDisplayName() == null ? type.getName() : type.getDisplayName().toString();
        List<ExportWriterFormat> entries = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty dp = (DynamicProperty) p;
            if (p instanceof EntryProp) {
                entries.add(of((EntityType) ((EntryProp) p).getItemType()));
                continue;
            }
            if (dp.isPrimaryKey() || "seq".equals(p.getName())) {
                continue;
            }
            format.properties.put(p.getName(), describe(dp));
        }
        format.next = entries.isEmpty() ? null : entries;
        return format;
    }

    private static Map<String, Object> describe(DynamicProperty p) {
        Map<String, Object> prop = new LinkedHashMap<>();
        prop.put("name", p.getDisplayName() == null ? p.getName() : p.getDisplayName().toString());
        boolean mustInput = p instanceof FieldProp && ((FieldProp) p).isMustInput()
            || p instanceof BasedataProp && ((BasedataProp) p).isMustInput()
            || p instanceof MulBasedataProp && ((MulBasedataProp) p).isMustInput();
        prop.put("mustInput", mustInput);
        if (p instanceof MulBasedataProp) {
            prop.put("type", "mulbasedata");
            prop.put("entity", ((MulBasedataProp) p).getBaseEntityId());
        } else if (p instanceof BasedataProp) {
            prop.put("type", "basedata");
            prop.put("entity", ((BasedataProp) p).getBaseEntityId());
        } else if (p instanceof DecimalProp) {
            prop.put("type", "decimal");
            Map<String, Object> decimal = new LinkedHashMap<>();
            decimal.put("precision", ((DecimalProp) p).getScale());
            prop.put("DecimalFormat", decimal);
        } else if (p instanceof DateTimeProp) {
            prop.put("type", p instanceof DateProp ? "date" : "datetime");
            Map<String, Object> date = new LinkedHashMap<>();
            date.put("pattern", p instanceof DateProp ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
            prop.put("DateFormat", date);
        } else if (p instanceof ComboProp) {
            prop.put("type", "combo");
            List<String> items = new ArrayList<>();
            for (ValueMapItem item : ((ComboProp) p).getComboItems()) {
                items.add(item.getValue());
            }
            prop.put("items", items);
        } else if (p instanceof BooleanProp) {
            prop.put("type", "boolean");
        } else {
            Class<?> javaType = p.getPropertyType();
            prop.put("type", javaType == Long.class || javaType == Integer.class ? "integer" : "text");
        }
        return prop;
    }
}
