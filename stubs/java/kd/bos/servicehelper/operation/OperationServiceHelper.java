// Stand-in for the platform's kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation on objects
// through the store. save stores them; submit stores them with bill status B and starts their workflow process;
// audit stores them with bill status C (data status C) and completes the process; delete removes them. The option
// variable "status" sets the data status on save; "eventId" records the saved versions of history entities for that event
// (see HisModelController). Failures are reported in the OperationResult, not thrown.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
        OperateOption option) {
        OperationResult result = new OperationResult();
        result.setOperateKey(operationKey);
        if (dataEntities == null || dataEntities.length == 0) {
            result.setSuccess(false);
            result.setMessage("No data to " + operationKey + ".");
            return result;
        }
        for (DynamicObject data : dataEntities) {
            if (!entityNumber.equals(data.getDataEntityType().getName())) {
                result.addErrorInfo(new OperateInfo(data.getPkValue(), operationKey,
                    "The object is of entity " + data.getDataEntityType().getName() + ", not " + entityNumber + ".",
                    ErrorLevel.Error));
            }
        }
        if (!result.isSuccess()) {
            return result;
        }
        try {
            switch (operationKey) {
                case "save":
                    if (option != null && option.getVariableValue("status") != null) {
                        setIfDeclared(dataEntities, "status", option.getVariableValue("status"));
                    }
                    save(dataEntities, result, option == null ? null : option.getVariableValue("eventId"));
                    break;
                case "submit":
                    setIfDeclared(dataEntities, "billstatus", "B");
                    save(dataEntities, result, null);
                    for (DynamicObject data : dataEntities) {
                        WorkflowServiceHelper.startProcess(String.valueOf(data.getPkValue()));
                    }
                    break;
                case "audit":
                    setIfDeclared(dataEntities, "billstatus", "C");
                    setIfDeclared(dataEntities, "status", "C");
                    save(dataEntities, result, null);
                    for (DynamicObject data : dataEntities) {
                        WorkflowServiceHelper.completeProcess(String.valueOf(data.getPkValue()));
                    }
                    break;
                case "delete": {
                    List<Object> ids = new ArrayList<>();
                    for (DynamicObject data : dataEntities) {
                        ids.add(data.getPkValue());
                    }
                    EntityStore.deleteByIds(entityNumber, ids);
                    result.setSuccessPkIds(ids);
                    break;
                }
                // Any other operation key fails here, while the platform runs whatever operation
                // the entity's metadata defines (unaudit, for example), with its validators and
                // operation plugins, none of which run for the keys above either.
                default:
                    result.addErrorInfo(new OperateInfo(null, operationKey,
                        "Unknown operation " + operationKey + " of " + entityNumber + ".", ErrorLevel.Error));
                    break;
            }
        } catch (RuntimeException e) {
            result.getSuccessPkIds().clear();
            result.addErrorInfo(new OperateInfo(null, operationKey, String.valueOf(e.getMessage()), ErrorLevel.Error));
        }
        return result;
    }

    private static void setIfDeclared(DynamicObject[] dataEntities, String property, String value) {
        for (DynamicObject data : dataEntities) {
            if (data.containsProperty(property)) {
                data.set(property, value);
            }
        }
    }

    private static void save(DynamicObject[] dataEntities, OperationResult result, String eventId) {
        boolean history = dataEntities.length > 0
            && kd.hr.hbp.business.application.impl.newhismodel.HisModelController.isHistoryEntity(dataEntities[0].getDataEntityType());
        Object[] ids = history ? kd.hr.hbp.business.application.impl.newhismodel.HisModelController.saveBos(dataEntities,
                eventId != null && eventId.matches("\\d+") ? Long.valueOf(eventId) : null)
            : EntityStore.save(dataEntities);
        for (Object id : ids) {
            result.getSuccessPkIds().add(id);
        }
    }
}
