package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * One row of a standard's contrast data (an entry of its contrast summary): the selected values
 * per contrast property and the grade/rank range the row applies to.
 * <p>
 * The row is read from and written back to two stored strings:
 * <ul>
 * <li>standard property values, a JSON object of property config id to value ids, both as
 * strings, e.g. {"5":["7","8"],"6":["9"]};</li>
 * <li>grade/rank range, a JSON object such as {"gradeNum":4,"rankNum":3,"rangeCode":"3-5,9-11"}
 * (see {@link GradeRankRangeDBEntity}).</li>
 * </ul>
 * Both are parsed lazily. The value map and the per-property value array share their value
 * lists; {@link #saveChange()} writes the runtime state back to the stored strings.
 */
public class ContrastRowDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These keys are read from and written to the stored range. Renaming one makes existing rows
     * read back as 0 or null.
     */
    private static final String KEY_GRADE_NUM = "gradeNum";

    private static final String KEY_RANK_NUM = "rankNum";

    private static final String KEY_RANGE_CODE = "rangeCode";

    private int rowIndex;

    /** 1 while the row is kept, 0 once it has been merged into another row. */
    private int dataStatus = 1;

    private String gradeRankRangeDBVal;

    private String stdPropValueDBVal;

    private List<ContrastPropEntity> props;

    /**
     * The caches are transient, so they are rebuilt from the stored strings after deserialisation.
     * Call saveChange before serialising, or runtime edits are lost.
     */
    private transient Map<Long, List<Long>> stdPropValueMap;

    private transient List<List<Long>> stdContrastArrValue;

    private transient GradeRankRangeDBEntity gradeRankRangeDBEntity;

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getGradeRankRangeDBVal() {
        return gradeRankRangeDBVal;
    }

    public void setGradeRankRangeDBVal(String gradeRankRangeDBVal) {
        this.gradeRankRangeDBVal = gradeRankRangeDBVal;
        // Drops the parsed range so the next read parses the new string; unsaved edits to the old
        // entity are discarded.
        this.gradeRankRangeDBEntity = null;
    }

    public String getStdPropValueDBVal() {
        return stdPropValueDBVal;
    }

    public void setStdPropValueDBVal(String stdPropValueDBVal) {
        this.stdPropValueDBVal = stdPropValueDBVal;
        // Both caches are cleared together because the array holds the same lists as the map.
        this.stdPropValueMap = null;
        this.stdContrastArrValue = null;
    }

    public List<ContrastPropEntity> getProps() {
        return props;
    }

    /**
     * Sets the contrast properties of the standard, which order the value array.
     */
    public void setProps(List<ContrastPropEntity> props) {
        this.props = props;
        // The array order depends on props, so the array is rebuilt; the map stays as it is.
        this.stdContrastArrValue = null;
    }

    /**
     * @return property config id to the selected value ids; mutable, parsed on first use
     */
    public Map<Long, List<Long>> getStdPropValueMap() {
        if (stdPropValueMap == null) {
            stdPropValueMap = deserializeStdProp(stdPropValueDBVal);
        }
        return stdPropValueMap;
    }

    /**
     * @return the selected value ids per property, in the order of the properties (one list per
     *         property, empty when the row has no value for it); the lists are those of
     *         {@link #getStdPropValueMap()}
     */
    public List<List<Long>> getStdContrastArrValue() {
        if (stdContrastArrValue == null) {
            Map<Long, List<Long>> valueMap = getStdPropValueMap();
            if (props == null) {
                // Without props, the array follows the map's key order, which is the stored JSON
                // order.
                stdContrastArrValue = new ArrayList<>(valueMap.values());
            } else {
                List<List<Long>> arr = new ArrayList<>(props.size());
                for (ContrastPropEntity prop : props) {
                    List<Long> values = valueMap.get(prop.getPropConfigId());
                    // A property missing from the map gets a new empty list that is not in the
                    // map. Values added to it reach the map only through saveChange.
                    arr.add(values == null ? new ArrayList<>(4) : values);
                }
                stdContrastArrValue = arr;
            }
        }
        return stdContrastArrValue;
    }

    /**
     * @return the stored range, parsed on first use; null when the row has no range
     */
    public GradeRankRangeDBEntity getGradeRankRangeDBEntity() {
        if (gradeRankRangeDBEntity == null) {
            gradeRankRangeDBEntity = deserializeGradeRank(gradeRankRangeDBVal);
        }
        return gradeRankRangeDBEntity;
    }

    /**
     * @return the intervals of the row's range; empty when the row has no range
     */
    public List<GradeRankValue> getRangeCode() {
        GradeRankRangeDBEntity rangeEntity = getGradeRankRangeDBEntity();
        return rangeEntity == null ? new ArrayList<>(0) : rangeEntity.getRuntimeRangeCodeArr();
    }

    /**
     * Writes the runtime state (value array, value map and range) back to the stored strings.
     */
    public void saveChange() {
        // Nothing parsed means nothing edited, so the stored string is left untouched and not
        // reformatted.
        if (stdPropValueMap != null || stdContrastArrValue != null) {
            Map<Long, List<Long>> oldMap = getStdPropValueMap();
            Map<Long, List<Long>> newMap = new LinkedHashMap<>(oldMap.size() + 4);
            // Array entries take precedence over the map and come first, in props order.
            if (stdContrastArrValue != null && props != null) {
                for (int i = 0; i < props.size(); i++) {
                    Long propId = props.get(i).getPropConfigId();
                    // Guards against an array shorter than props, which arises when elements are
                    // removed from the returned array.
                    List<Long> values = i < stdContrastArrValue.size() ? stdContrastArrValue.get(i) : null;
                    // An empty list is written only if the property was already stored, so an
                    // untouched placeholder adds no key. Example: props [5,6], map {5:[7]} and
                    // array [[7,8],[]] give {"5":["7","8"]}, with no "6".
                    if (values != null && (!values.isEmpty() || oldMap.containsKey(propId))) {
                        newMap.put(propId, values);
                    }
                }
            }
            // Properties not in props keep their stored values and are placed after the props
            // entries.
            for (Map.Entry<Long, List<Long>> entry : oldMap.entrySet()) {
                newMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
            // The new map holds the array's lists, so the map and array still share lists after
            // saving.
            stdPropValueMap = newMap;
            stdPropValueDBVal = serializeStdProp(newMap);
        }
        // Written only if the range was parsed. A blank stored range yields null here, so no range
        // can be added through this class.
        if (gradeRankRangeDBEntity != null) {
            gradeRankRangeDBVal = serializeGradeRank(gradeRankRangeDBEntity);
        }
    }

    /**
     * Serialises property config id to value ids into the stored form, ids as strings, e.g.
     * {"5":["7","8"]}.
     */
    public static String serializeStdProp(Map<Long, List<Long>> stdPropValueMap) {
        // An ordered JSONObject keeps the map's key order in the stored string.
        JSONObject json = new JSONObject(true);
        if (stdPropValueMap != null) {
            for (Map.Entry<Long, List<Long>> entry : stdPropValueMap.entrySet()) {
                // Null keys and null value ids are dropped. Example: {5:[7,null]} is stored as
                // {"5":["7"]}.
                if (entry.getKey() == null) {
                    continue;
                }
                JSONArray values = new JSONArray();
                if (entry.getValue() != null) {
                    for (Long value : entry.getValue()) {
                        if (value != null) {
                            values.add(String.valueOf(value));
                        }
                    }
                }
                json.put(String.valueOf(entry.getKey()), values);
            }
        }
        return json.toJSONString();
    }

    /**
     * Parses a stored grade/rank range.
     *
     * @return the range, or null for a blank value
     */
    public static GradeRankRangeDBEntity deserializeGradeRank(String gradeRankRangeDBVal) {
        // Blank gives null, which getRangeCode turns into an empty list.
        if (StringUtils.isBlank(gradeRankRangeDBVal)) {
            return null;
        }
        // Malformed JSON throws from fastjson and is not caught here.
        JSONObject json = JSON.parseObject(gradeRankRangeDBVal);
        if (json == null) {
            return null;
        }
        GradeRankRangeDBEntity entity = new GradeRankRangeDBEntity();
        Integer gradeNum = json.getInteger(KEY_GRADE_NUM);
        Integer rankNum = json.getInteger(KEY_RANK_NUM);
        // Missing counts become 0.
        entity.setGradeNum(gradeNum == null ? 0 : gradeNum);
        entity.setRankNum(rankNum == null ? 0 : rankNum);
        // Stays null if the key is absent.
        entity.setRangeCodeString(json.getString(KEY_RANGE_CODE));
        return entity;
    }

    private static String serializeGradeRank(GradeRankRangeDBEntity entity) {
        JSONObject json = new JSONObject(true);
        json.put(KEY_GRADE_NUM, entity.getGradeNum());
        json.put(KEY_RANK_NUM, entity.getRankNum());
        json.put(KEY_RANGE_CODE, entity.getRangeCodeString());
        return json.toJSONString();
    }

    private static Map<Long, List<Long>> deserializeStdProp(String stdPropValueDBVal) {
        // Always returns a new mutable map, empty for blank input, never null.
        Map<Long, List<Long>> result = new LinkedHashMap<>(8);
        if (StringUtils.isBlank(stdPropValueDBVal)) {
            return result;
        }
        // OrderedField keeps the stored key order, which the value array and a later save rely on.
        JSONObject json = JSON.parseObject(stdPropValueDBVal, Feature.OrderedField);
        if (json == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            List<Long> values = new ArrayList<>(4);
            Object raw = entry.getValue();
            // A non-array value still keeps its key, with an empty list.
            if (raw instanceof List) {
                for (Object value : (List<?>) raw) {
                    if (value != null && StringUtils.isNotBlank(value.toString())) {
                        // Accepts ids as strings or numbers, trimmed. Example: ["7", 8, " 9 "]
                        // gives [7, 8, 9]. A non-numeric id throws NumberFormatException.
                        values.add(Long.valueOf(value.toString().trim()));
                    }
                }
            }
            // Keys are trimmed too; a non-numeric key throws.
            result.put(Long.valueOf(entry.getKey().trim()), values);
        }
        return result;
    }
}
