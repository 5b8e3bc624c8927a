/*
 * Collects the salary-adjustment sync detail records of one batch push, records a message per
 * detail id, and finally turns those messages into status and error fields on the records. Details
 * are registered first with addSyncDetails or addSyncDetailsWith, which fill both a list and a map
 * keyed by "bizdatacode". mergeRpcRes then reads the remote push response and sets or clears each
 * matched detail's message. setMessage applies a batch-wide message without lowering a detail's
 * existing status, and merge folds in another result. detailsWithStatus is the last step and
 * writes "status", "errormsg" and "errormessage" onto each detail.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.common.enums.BizDataFailStatusEnum;
import kd.swc.hsbp.common.model.BatchResult;
import kd.swc.hsbp.common.model.Message;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 定调薪同步批量推送操作结果
 */
public class SalaryAdjSyncPushResult extends BatchResult<Long> {

    /**
     * Every registered detail, in insertion order; stays null until the first add or merge, and is
     * the set of details that setMessage, mergeRpcRes and detailsWithStatus walk over.
     */
    private List<DynamicObject> syncDetails;

    /**
     * The same details keyed by "bizdatacode"; a later detail with an equal code replaces the
     * earlier entry, so mergeRpcRes can only reach the last one registered under that code.
     */
    private Map<String,DynamicObject> detailsOfBizCode;

    public SalaryAdjSyncPushResult(List<Long> data, Message message) {
        super(data, message);
    }

    /**
     * 是否存在按业务数据编码登记的同步明细
     */
    public boolean hasFailMsg(){
        // Both a null map and an empty map give false; the result does not depend on whether any
        // message was attached.
        return detailsOfBizCode != null && !detailsOfBizCode.isEmpty();
    }

    @Override
   public void merge(BatchResult<Long> result){
        // The base merge runs for every result type; detail collections are combined only when the
        // other result is of this class and has details of its own.
        super.merge(result);
        if(!( result instanceof SalaryAdjSyncPushResult)){
            return;
        }
        SalaryAdjSyncPushResult pushRes = (SalaryAdjSyncPushResult) result;
        if(pushRes.syncDetails == null){
            return;
        }
        // On the first merge this result copies the other's list and map into new collections, so
        // later additions here leave the other result's collections unchanged.
        if( syncDetails == null){
            syncDetails = Lists.newArrayList(pushRes.syncDetails);
            detailsOfBizCode = Maps.newHashMap(pushRes.detailsOfBizCode);
        }else{
            // For equal business codes, putAll lets the incoming result's detail win.
            syncDetails.addAll(pushRes.syncDetails);
            detailsOfBizCode.putAll(pushRes.detailsOfBizCode);
        }
    }

    /**
     * 为所有同步明细设置该消息, 已有消息状态不低于该消息的明细保持不变
     */
    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        if( message == null || CollectionUtils.isEmpty(syncDetails)){
            return;
        }
        for( DynamicObject detail : syncDetails){
            long detailId = detail.getLong("id");
            Message msg = this.bizMsg(detailId);
            // Replaces only when the detail has no message yet or the new status is strictly
            // greater; for example an existing status of 400 is kept when the new message has
            // status 400 or lower.
            if(msg == null || message.getStatus() > msg.getStatus()){
                this.bizMsg(detailId, message);
            }
        }
    }

    /**
     * 合并批量推送薪酬福利档案返回的结果集（保证<code>addSyncDetails</code>先于此方法运行）
     * @param rpcRes            批量推送薪酬福利档案rpc接口返回的map结果集
     */
    public void mergeRpcRes(Map<String,Object> rpcRes) {

        // With no registered details there is no id to attach results to, so the whole response is
        // ignored; this is why addSyncDetails has to run first.
        if(this.syncDetails == null){
            return;
        }
        // 若接口返回失败的状态, 为尚无消息的明细设置失败消息
        boolean success = MapUtils.getBooleanValue(rpcRes, "success", false);
        if( !success){
            // A missing "message" entry falls back to the code of FAILSTATUS_0, wrapped with
            // status 400.
            String message = MapUtils.getString(rpcRes, "message", BizDataFailStatusEnum.FAILSTATUS_0.getCode());
            Message messageObj = new Message(message, 400);
            for(DynamicObject syncDetail : syncDetails){
                long detailId = syncDetail.getLong("id");
                Message msg = this.bizMsg(detailId);
                // Details that already carry a message, such as a validation reason added earlier,
                // keep it instead of getting the general failure.
                if( msg == null){
                    this.bizMsg(detailId, messageObj);
                }
            }
            return;
        }
        // On success the response is expected to hold under "result" a list of maps, one per
        // pushed record.
        List<Map<String,Object>> result = (List<Map<String,Object>>)(rpcRes.get("result"));
        if( CollectionUtils.isEmpty(result)){
            return;
        }
        DynamicObject detail;
        Long id;
        for(Map<String,Object> map : result){
            // Entries are matched back to details by "bizdatacode"; codes that were never
            // registered are skipped.
            detail = detailsOfBizCode.get(MapUtils.getString(map, "bizdatacode"));
            if(detail == null){
                continue;
            }
            id = detail.getLong("id");
            // Status "1" clears the message so detailsWithStatus treats the detail as synced; any
            // other status stores "errorcode" as the message text, e.g. {bizdatacode: A, status:
            // 0, errorcode: E1} gives detail A a Message of E1 with status 400.
            if("1".equals(MapUtils.getString(map, "status"))){
                this.bizMsg(id, null);
            }else{
                this.bizMsg(id, new Message(MapUtils.getString(map, "errorcode"),
                    400));
            }
        }
    }

    /**
     * 获取定调薪同步明细对象集合, 按明细对象上是否存在错误信息设置同步状态并返回明细对象集合
     */
    public List<DynamicObject> detailsWithStatus(){
        // A null or empty list is returned unchanged.
        if( CollectionUtils.isEmpty(syncDetails)){
            return syncDetails;
        }
        for( DynamicObject detail : syncDetails){
            // 已同步成功的记录状态, 这里不做修改
            if("3".equals(detail.get("status"))){
                continue;
            }
            long id = detail.getLong("id");
            Message message = this.bizMsg(id);
            if( message != null){
                // Message.isSuccess chooses between "3" and "1", and "errormsg" always takes the
                // raw message text.
                if(message.isSuccess()){
                    // 同步成功
                    detail.set("status", "3");
                }else{
                    detail.set("status", "1");
                }
                detail.set("errormsg", message.getMsg());
                // 调用薪酬福利档案接口失败特殊处理
                if( !AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode().equals(message.getMsg())){
                    // 根据错误码查询错误描述
                    String errorDesc = AdjSalarySynHelper.getErrorDescByCode(message.getMsg());
                    // For the HCDM_FAIL_STATUS_1002 code this lookup is skipped, so "errormessage"
                    // keeps any value set earlier, for example by addSyncDetailsWith.
                    detail.set("errormessage", errorDesc);
                }
            }else{
                // No message means the detail counts as synced, and both error fields are cleared.
                detail.set("status","3");
                detail.set("errormsg", "");
                detail.set("errormessage","");
            }
        }
        return this.syncDetails;
    }


    public void addSyncDetails(DynamicObject[] syncDetails){
        addSyncDetails(syncDetails, null);
    }

    /**
     * A null array is ignored; the first call creates the list and a map sized for the array,
     * while later calls append to both.
     */
    public void addSyncDetails(DynamicObject[] syncDetails, Message message){
        if(syncDetails == null){
            return;
        }
        if( this.syncDetails == null){
            this.syncDetails = Lists.newArrayList(syncDetails);
            detailsOfBizCode = Maps.newHashMapWithExpectedSize(syncDetails.length);
        }else{
            this.syncDetails.addAll(Lists.newArrayList(syncDetails));
        }
        // With a message, every detail in this call gets the same Message object under its id;
        // without one, details are only indexed by code.
        if(message != null ){
            for(DynamicObject detail : syncDetails){
                this.detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
                this.bizMsg(detail.getLong("id"), message);
            }
        }else{
            for(DynamicObject detail : syncDetails){
                this.detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
            }
        }
    }

    /**
     * 添加失败原因
     * @param syncDetails       定调薪同步单据
     * @param message           公共失败
     * @param employeErrMap     人员对应的校验错误原因
     */
    public void addSyncDetailsWith(DynamicObject[] syncDetails, Message message, Map<Long,String> employeErrMap){
        // Works like addSyncDetails but, when a message is given, also writes the per-employee
        // reason into "errormessage".
        if(syncDetails == null){
            return;
        }
        if( this.syncDetails == null){
            this.syncDetails = Lists.newArrayList(syncDetails);
            detailsOfBizCode = Maps.newHashMapWithExpectedSize(syncDetails.length);
        }else{
            this.syncDetails.addAll(Lists.newArrayList(syncDetails));
        }
        long employeeId;
        if(message != null ){
            for(DynamicObject detail : syncDetails){
                this.detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
                // The reason is looked up by "employee.id"; an employee absent from the map sets
                // "errormessage" to null.
                employeeId = detail.getLong("employee.id");
                detail.set("errormessage", employeErrMap.get(employeeId));
                this.bizMsg(detail.getLong("id"), message);
            }
        }else{
            for(DynamicObject detail : syncDetails){
                this.detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
            }
        }
    }
}
