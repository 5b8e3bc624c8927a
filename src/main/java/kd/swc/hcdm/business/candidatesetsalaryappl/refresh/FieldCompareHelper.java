/*
 * Compares an old and a new field value by field kind and records any difference in a
 * FieldChangeInfo. Each method first maps null to a neutral value (zero, empty text, an empty id
 * set, a fixed date or id 0), then compares. Only on a difference does it set the change flag and
 * the display strings for both sides. No method clears the flag or touches changeInfo when values
 * match, so a FieldChangeInfo reused across calls keeps what an earlier call recorded. A value of
 * the wrong runtime type fails its cast with ClassCastException.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.export.ChangeInfoExportTask;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.FieldChangeInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDateUtils;

import org.apache.commons.lang3.StringUtils;

public class FieldCompareHelper {

    protected final static Log logger = LogFactory.getLog(ChangeInfoExportTask.class);

    /**
     * Null counts as 0, so null against 0 is no change, and a null side is shown as "0"; a
     * non-Integer value fails the cast.
     */
    public static void compareIntegerProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo){
        Integer oldShowValue = oldVal == null ? 0 : (Integer) oldVal;
        Integer newShowValue = newVal == null ? 0 : (Integer) newVal;
        if(oldShowValue.compareTo(newShowValue)!=0){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue.toString());
            changeInfo.setNewValue(newShowValue.toString());
        }
    }

    public static void compareDecimalProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo){
        BigDecimal oldShowValue = oldVal == null ? BigDecimal.ZERO : (BigDecimal) oldVal;
        BigDecimal newShowValue = newVal == null ? BigDecimal.ZERO : (BigDecimal) newVal;
        // compareTo ignores scale: 1.0 against 1.00 is no change, while toString keeps the scale
        // in the displayed text.
        if(oldShowValue.compareTo(newShowValue)!=0){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue.toString());
            changeInfo.setNewValue(newShowValue.toString());
        }
    }

    /**
     * Compares toString text, with null as empty, so null against "" is no change; values of
     * different types with the same text also count as equal.
     */
    public static void compareCommon(Object oldVal, Object newVal, FieldChangeInfo changeInfo){
        String oldShowValue = oldVal == null ? "" : oldVal.toString();
        String newShowValue = newVal == null ? "" : newVal.toString();
        if(!StringUtils.equals(oldShowValue, newShowValue)){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue);
            changeInfo.setNewValue(newShowValue);
        }
    }

    /**
     * Compares base data collections by their id sets, so order and duplicates are ignored: ids
     * [1,2] against [2,1,1] is no change.
     */
    public static void compareMulBasedataProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo){
        Set<Long> oldIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> newIds = Sets.newHashSetWithExpectedSize(16);
        StringBuilder oldShowValueStr = new StringBuilder();
        StringBuilder newShowValueStr = new StringBuilder();

        if(oldVal != null){
            for(DynamicObject dyn : (DynamicObjectCollection) oldVal){
                oldIds.add(dyn.getLong("id"));
                // Names are joined with no separator, so entries A and B display as AB.
                oldShowValueStr = oldShowValueStr.append(dyn.getString("name"));
            }
        }

        if(newVal != null){
            for(DynamicObject dyn : (DynamicObjectCollection) newVal){
                newIds.add(dyn.getLong("id"));
                newShowValueStr = newShowValueStr.append(dyn.getString("name"));
            }
        }

        // Equal size plus containsAll proves the sets equal: old {1,2} against new {1,3} has equal
        // size but lacks 3, so it is a change.
        if(oldIds.size()!=newIds.size() || !oldIds.containsAll(newIds)){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValueStr.toString());
            changeInfo.setNewValue(newShowValueStr.toString());
        }
    }

    public static void compareTimeProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo){
        try {
            // A null date is replaced with the fixed date 1900-01-01, so null against that date is
            // not a change; a null date is shown as an empty string.
            Date oldDate = oldVal == null ? SWCDateTimeUtils.parseDate("1900-01-01") : (Date) oldVal;
            Date newDate = newVal == null ? SWCDateTimeUtils.parseDate("1900-01-01") : (Date) newVal;
            if(!SWCDateUtils.isEqual(oldDate,newDate)){
                changeInfo.setChange(true);
                changeInfo.setOldValue(oldVal == null ? "" : SWCDateTimeUtils.format(oldDate, "yyyy-MM-dd"));
                changeInfo.setNewValue(newVal == null ? "" : SWCDateTimeUtils.format(newDate, "yyyy-MM-dd"));
            }
        } catch (ParseException e) {
            // A failure parsing the fixed default date is logged and rethrown as a KDBizException
            // with an empty error code.
            logger.error("compareTimeProp error:", e);
            throw new KDBizException(e, new ErrorCode("", "compareTimeProp error:" + e.getMessage()));
        }
    }

    /**
     * Compares single base data by id only, with null as 0; a record renamed under the same id is
     * no change, and the shown values are the names.
     */
    public static void compareBasedataProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo){
        long oldId = oldVal == null ? 0 : ((DynamicObject) oldVal).getLong("id");
        long newId = newVal == null ? 0 : ((DynamicObject) newVal).getLong("id");

        if(oldId != newId){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldVal == null ? "" : ((DynamicObject) oldVal).getString("name"));
            changeInfo.setNewValue(newVal == null ? "" : ((DynamicObject) newVal).getString("name"));
        }
    }
}
