package kd.swc.hcdm.common.entity.salarystandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

/**
 * The grade/rank cells a contrast row applies to.
 */
public class GradeRankKeyOutbound implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized along with the object, so every GradeRankKey it holds must be serializable. Fill
     * it in place through the getter.
     */
    private final List<GradeRankKey> dataList = new ArrayList<>(16);

    /**
     * @return the cells; mutable
     */
    public List<GradeRankKey> getDataList() {
        return dataList;
    }
}
