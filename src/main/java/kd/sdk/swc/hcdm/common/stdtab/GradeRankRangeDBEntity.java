package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The grade/rank range of a contrast row as it is stored: the number of grades, the number of
 * standard ranks (the carry used to encode positions, see {@link GradeRankValue}) and the
 * intervals. The intervals are stored as a range code string such as "5-8,13-16" and parsed
 * into the runtime list on first use; setting the runtime list replaces the stored string.
 */
public class GradeRankRangeDBEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String INTERVAL_SEPARATOR = ",";

    private static final String BOUND_SEPARATOR = "-";

    private int gradeNum;

    /**
     * Also the carry of the position code: with 4 ranks, grade index 1 and rank index 1 give
     * position 1 * 4 + 1 = 5.
     */
    private int rankNum;

    private String rangeCodeString;

    private List<GradeRankValue> runtimeRangeCodeArr;

    public int getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(int gradeNum) {
        this.gradeNum = gradeNum;
    }

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    /**
     * @return the intervals in stored form, e.g. "5-8,13-16"; empty when there are none
     */
    public String getRangeCodeString() {
        // A parsed or set list wins over the stored string, so edits made through the mutable list
        // are what gets written back.
        if (runtimeRangeCodeArr != null) {
            return formatRangeCode(runtimeRangeCodeArr);
        }
        return rangeCodeString == null ? "" : rangeCodeString;
    }

    public void setRangeCodeString(String rangeCodeString) {
        this.rangeCodeString = rangeCodeString;
        // Dropping the parsed list makes the next getRuntimeRangeCodeArr call parse the new
        // string.
        this.runtimeRangeCodeArr = null;
    }

    /**
     * @return the intervals as a mutable list, parsed from the stored string on first use
     */
    public List<GradeRankValue> getRuntimeRangeCodeArr() {
        if (runtimeRangeCodeArr == null) {
            runtimeRangeCodeArr = parseRangeCode(rangeCodeString);
        }
        return runtimeRangeCodeArr;
    }

    public void setRangeCodeArr(List<GradeRankValue> rangeCodeArr) {
        // The given list is kept, not copied, so later changes to it show in getRangeCodeString;
        // null becomes an empty list.
        this.runtimeRangeCodeArr = rangeCodeArr == null ? new ArrayList<>(0) : rangeCodeArr;
        this.rangeCodeString = formatRangeCode(this.runtimeRangeCodeArr);
    }

    private static String formatRangeCode(List<GradeRankValue> values) {
        StringBuilder sb = new StringBuilder();
        for (GradeRankValue value : values) {
            // Null intervals are dropped rather than written; [5,8] and [13,16] give "5-8,13-16".
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(INTERVAL_SEPARATOR);
            }
            sb.append(value.getBeginValue()).append(BOUND_SEPARATOR).append(value.getEndValue());
        }
        return sb.toString();
    }

    private static List<GradeRankValue> parseRangeCode(String code) {
        if (StringUtils.isBlank(code)) {
            return new ArrayList<>(0);
        }
        String[] intervals = code.split(INTERVAL_SEPARATOR);
        List<GradeRankValue> result = new ArrayList<>(intervals.length);
        for (String interval : intervals) {
            String trimmed = interval.trim();
            // Blank pieces, such as the middle one in "5-8,,9-9", are skipped.
            if (trimmed.isEmpty()) {
                continue;
            }
            int sep = trimmed.indexOf(BOUND_SEPARATOR);
            // A lone number is a one-position interval: "7" becomes [7,7]. Non-numeric text throws
            // NumberFormatException.
            if (sep < 0) {
                int single = Integer.parseInt(trimmed);
                result.add(new GradeRankValue(single, single));
            } else {
                result.add(new GradeRankValue(Integer.parseInt(trimmed.substring(0, sep).trim()),
                        Integer.parseInt(trimmed.substring(sep + 1).trim())));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "GradeRankRangeDBEntity{gradeNum=" + gradeNum + ", rankNum=" + rankNum + ", rangeCode="
                + getRangeCodeString() + "}";
    }
}
