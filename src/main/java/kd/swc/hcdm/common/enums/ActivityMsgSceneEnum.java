package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Scenes in which a business activity sends a message, with the message title.
 */
public enum ActivityMsgSceneEnum {

    /** A candidate salary setting activity has started. */
    CANDSETSALACT_START("1");

    private final String code;

    ActivityMsgSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        // Loaded on each call, so the title follows the current language. A constant without a
        // case falls back to its enum name.
        switch (this) {
            case CANDSETSALACT_START:
                return ResManager.loadKDString("候选人定薪活动已开始", "ActivityMsgSceneEnum_0", "swc-hcdm-common");
            default:
                return name();
        }
    }
}
