package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * Constants of the salary adjustment synchronisation.
 */
public final class AdjSalSynConstants {

    private AdjSalSynConstants() {
    }

    /**
     * @return the batch number given to sync records for which no batch number could be
     *         generated; such records get a new number on the next push
     */
    public static String BATCHNUMBER_FAILED() {
        return ResManager.loadKDString("批次号生成失败", "AdjSalSynConstants_0", "swc-hcdm-common");
    }
}
