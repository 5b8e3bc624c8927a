// Stand-in for the platform's kd.bos.servicehelper.botp.ConvertServiceHelper: pushes source bills to a target
// entity and saves the targets. Each selected source bill gives one target bill, filled field by field where the
// names match (same kind of field, same referenced entity); a field of the target that references the source entity
// gets the source bill. Entries are copied row by row from a source entry of the same name; a target entry the
// source lacks gets one row when some of its fields match the source bill. A blank bill number is taken from the code
// rule and a blank bill status is A. The result gives the target ids and a report per source bill.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class ConvertServiceHelper {
    /** Fields of a bill's own life (number, status, who and when), never copied from the source. */
    private static final Set<String> BILL_FIELDS = new HashSet<>(Arrays.asList("seq", "billno", "billstatus",
        "creator", "createtime", "modifier", "modifytime", "auditor", "auditdate"));

    private ConvertServiceHelper() {
    }

    public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
        ConvertOperationResult result = new ConvertOperationResult();
        String sourceEntity = pushArgs.getSourceEntityNumber();
        DynamicObjectType targetType = EntityStore.type(pushArgs.getTargetEntityNumber());
        EntityStore.type(sourceEntity);
        for (ListSelectedRow row : pushArgs.getSelectedRows()) {
            Object sourceId = row.getPrimaryKeyValue();
            SourceBillReport report = new SourceBillReport(sourceId, null);
            result.getBillReports().add(report);
            DynamicObject source = EntityStore.loadById(sourceEntity, sourceId);
            if (source == null) {
                report.addFailMessage("Source bill " + sourceId + " of " + sourceEntity + " does not exist.");
                result.setSuccess(false);
                continue;
            }
            if (source.containsProperty("billno")) {
                report.setBillNo(source.getString("billno"));
            }
            try {
                DynamicObject target = new DynamicObject(targetType);
                copyFields(source, target, sourceEntity, sourceId);
                for (IDataEntityProperty p : targetType.getProperties()) {
                    if (p instanceof EntryProp) {
                        copyEntry(source, target, (EntryProp) p, sourceEntity, sourceId);
                    }
                }
                fillBillHead(target);
                Object[] ids = EntityStore.save(new DynamicObject[] {target});
                result.getTargetBillIds().add(ids[0]);
            } catch (RuntimeException e) {
                report.addFailMessage(String.valueOf(e.getMessage()));
                result.setSuccess(false);
            }
        }
        if (!result.isSuccess()) {
            result.setMessage("Some source bills could not be converted.");
        }
        return result;
    }

    private static void fillBillHead(DynamicObject target) {
        if (target.containsProperty("billno") && isBlank(target.getString("billno"))) {
            List<DynamicObject> one = new ArrayList<>();
            one.add(target);
            target.set("billno", CodeRuleServiceHelper.getNumbers(target.getDataEntityType().getName(), one).get(0));
        }
        if (target.containsProperty("billstatus") && isBlank(target.getString("billstatus"))) {
            target.set("billstatus", "A");
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void copyEntry(DynamicObject source, DynamicObject target, EntryProp entry, String sourceEntity,
        Object sourceId) {
        DynamicObjectCollection targetRows = target.getDynamicObjectCollection(entry.getName());
        IDataEntityProperty sourceEntry = source.getDataEntityType().getProperty(entry.getName());
        if (sourceEntry instanceof EntryProp) {
            for (DynamicObject sourceRow : source.getDynamicObjectCollection(entry.getName())) {
                copyFields(sourceRow, targetRows.addNew(), sourceEntity, sourceId);
            }
            return;
        }
        DynamicObject row = targetRows.addNew();
        if (copyFields(source, row, sourceEntity, sourceId) == 0) {
            targetRows.remove(row);
        } else if (row.containsProperty("seq")) {
            row.set("seq", targetRows.size());
        }
    }

    /** Copies the fields of the source that the target has under the same name; returns how many were set. */
    private static int copyFields(DynamicObject source, DynamicObject target, String sourceEntity, Object sourceBillId) {
        int count = 0;
        for (IDataEntityProperty p : target.getDataEntityType().getProperties()) {
            DynamicProperty tp = (DynamicProperty) p;
            if (tp.isPrimaryKey() || p instanceof EntryProp || BILL_FIELDS.contains(p.getName())) {
                continue;
            }
            if (p instanceof BasedataProp && sourceEntity.equals(((BasedataProp) p).getBaseEntityId())) {
                target.set(p, sourceBillId);
                count++;
                continue;
            }
            IDataEntityProperty sp = source.getDataEntityType().getProperty(p.getName());
            if (sp == null || ((DynamicProperty) sp).isPrimaryKey() || !sameKind(sp, p)) {
                continue;
            }
            Object value = source.get(sp);
            if (p instanceof MulBasedataProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(p.getName());
                for (DynamicObject sourceRow : (DynamicObjectCollection) value) {
                    rows.addNew().set("fbasedataid", sourceRow.get("fbasedataid"));
                }
            } else if (p instanceof DynamicComplexProperty) {
                target.set(p, value == null ? null : ((DynamicObject) value).getPkValue());
            } else if (value instanceof LocaleString) {
                target.set(p, LocaleString.fromMap((LocaleString) value));
            } else {
                target.set(p, value);
            }
            count++;
        }
        return count;
    }

    private static boolean sameKind(IDataEntityProperty sp, IDataEntityProperty tp) {
        if (tp instanceof MulBasedataProp || sp instanceof MulBasedataProp) {
            return tp instanceof MulBasedataProp && sp instanceof MulBasedataProp
                && String.valueOf(((MulBasedataProp) tp).getBaseEntityId())
                    .equals(((MulBasedataProp) sp).getBaseEntityId());
        }
        if (tp instanceof DynamicCollectionProperty || sp instanceof DynamicCollectionProperty) {
            return false;
        }
        if (tp instanceof BasedataProp || sp instanceof BasedataProp) {
            return tp instanceof BasedataProp && sp instanceof BasedataProp
                && String.valueOf(((BasedataProp) tp).getBaseEntityId()).equals(((BasedataProp) sp).getBaseEntityId());
        }
        return tp.getPropertyType() == sp.getPropertyType();
    }
}
