package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * The grade/rank range an amount falls into, as stored (JSON) on an adjustment person entry:
 * per grade id the (lowest rank id, highest rank id) ranges, or, when the item uses no ranks,
 * the (lowest grade id, highest grade id) ranges.
 */
public class AmountStdRangeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by grade id; each pair is (lowest rank id, highest rank id), and a grade may hold
     * several ranges. For example, grade 10 covering ranks 101 to 103 is {10: [(101, 103)]}.
     */
    private Map<Long, List<Pair<Long, Long>>> positionInfo;

    /**
     * Used when the item uses no ranks; each pair is (lowest grade id, highest grade id).
     */
    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    /**
     * The no-arg constructor and setters let the JSON stored on the person entry be read back.
     */
    public AmountStdRangeEntity() {
    }

    public AmountStdRangeEntity(Map<Long, List<Pair<Long, Long>>> positionInfo,
            List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfo = positionInfo;
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }

    public Map<Long, List<Pair<Long, Long>>> getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(Map<Long, List<Pair<Long, Long>>> positionInfo) {
        this.positionInfo = positionInfo;
    }

    public List<Pair<Long, Long>> getPositionInfoOfNotUseRank() {
        return positionInfoOfNotUseRank;
    }

    public void setPositionInfoOfNotUseRank(List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }
}
