/*
 * Sends a message-center notice for one scene to the handler of an activity instance. It reads the
 * instance's name, number and handler, builds a MessageInfo that points at that instance, tags it
 * with the scene name, chooses the title by scene, and returns the id given back by
 * MessageCenterServiceHelper.
 */
package kd.swc.hcdm.business.activity.msg;

import com.google.common.collect.Lists;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.activity.ActInstanceHelper;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;

/**
 * 活动消息：按活动实例给活动处理人发送消息中心通知。
 */
public class ActivityMsgHelper {

    private static final Log LOGGER = LogFactory.getLog(ActivityMsgHelper.class);

    private ActivityMsgHelper() {
    }

    /**
     * 给活动实例的处理人发送场景消息。实例不存在或没有处理人时不发送。
     *
     * @param instanceId 活动实例ID
     * @param scene 消息场景
     * @return 消息ID，未发送时返回 0
     */
    public static long sendMsgByInstanceId(Long instanceId, ActivityMsgSceneEnum scene) {
        if (instanceId == null || scene == null) {
            return 0L;
        }
        DynamicObject instance = new HRBaseServiceHelper(ActInstanceHelper.ENTITY_ACTIVITYINS)
                .queryOne("id,number,name,handler,handler.id", instanceId);
        // A handler id of 0 means no handler is set; this is logged and 0 returned, the same value
        // as for a missing instance or null arguments.
        if (instance == null || instance.getLong("handler.id") == 0L) {
            LOGGER.info("ActivityMsgHelper sendMsgByInstanceId no instance or handler: {}", instanceId);
            return 0L;
        }
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType("message");
        messageInfo.setEntityNumber(ActInstanceHelper.ENTITY_ACTIVITYINS);
        messageInfo.setBizDataId(instanceId);
        messageInfo.setTag(scene.name());
        messageInfo.setTitle(getTitle(scene));
        messageInfo.setContent(ResManager.loadKDString("活动“{0}”（{1}）已开始，请及时处理。", "ActivityMsgHelper_1",
                "swc-hcdm-business", instance.getString("name"), instance.getString("number")));
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        // The handler is the only recipient, and the current user is the sender.
        messageInfo.setUserIds(Lists.newArrayList(instance.getLong("handler.id")));
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    private static String getTitle(ActivityMsgSceneEnum scene) {
        // Only the CANDSETSALACT_START scene has a localized title; every other scene uses its
        // enum constant name as the title.
        if (scene == ActivityMsgSceneEnum.CANDSETSALACT_START) {
            return ResManager.loadKDString("待定薪活动开始", "ActivityMsgHelper_0", "swc-hcdm-business", new Object[0]);
        }
        return scene.name();
    }
}
