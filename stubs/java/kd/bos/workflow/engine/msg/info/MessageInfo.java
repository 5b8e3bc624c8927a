// Stand-in for the platform's kd.bos.workflow.engine.msg.info.MessageInfo: a message to send through the message centre.
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String type;
    private String title;
    private String content;
    private LocaleString messageContent;
    private String tag;
    private String templateNumber;
    private String tplScene;
    private String entityNumber;
    private Long bizDataId;
    private String nestBillno;
    private String contentUrl;
    private String mobContentUrl;
    private String notifyType;
    private Long senderId;
    private List<Long> userIds = new ArrayList<>();
    private Map<String, Object> params;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public LocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(LocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getTplScene() {
        return tplScene;
    }

    public void setTplScene(String tplScene) {
        this.tplScene = tplScene;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getNestBillno() {
        return nestBillno;
    }

    public void setNestBillno(String nestBillno) {
        this.nestBillno = nestBillno;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
