// Stand-in for the platform's kd.hr.hbp.common.util.HRInteDateTimeUtil: formats a field's date value as the field's type asks (date or date and time).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;

public final class HRInteDateTimeUtil {
    private HRInteDateTimeUtil() {
    }

    /** The date as yyyy-MM-dd for a date field, as yyyy-MM-dd HH:mm:ss for a date-and-time field. */
    public static String formatDate(String entityName, String fieldName, Date date) {
        if (date == null) {
            return "";
        }
        String pattern = "yyyy-MM-dd";
        if (EntityMetadataCache.isDefined(entityName)) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
            IDataEntityProperty property = type.findProperty(fieldName);
            if (property != null && !(property instanceof DateProp) && Date.class.equals(property.getPropertyType())) {
                pattern = "yyyy-MM-dd HH:mm:ss";
            }
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
