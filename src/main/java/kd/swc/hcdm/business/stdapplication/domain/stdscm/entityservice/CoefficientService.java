/*
 * Reads coefficient values from hcdm_coefficient by version id. Null and zero ids are dropped
 * before the query, and null values are dropped after it, so the map has only usable numbers.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准系数（hcdm_coefficient）的数据访问服务
 */
public class CoefficientService {

    public static final String ENTITY_COEFFICIENT = "hcdm_coefficient";

    /**
     * The helper is bound to the coefficient entity and created once per service instance.
     */
    private final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_COEFFICIENT);

    /**
     * 查询系数版本的系数值
     *
     * @param coefficientVids 系数版本 id，空值和 0 忽略
     * @return key 为系数版本 id，value 为系数值；未设置系数值的版本不返回
     */
    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientVids) {
        Map<Long, BigDecimal> result = new HashMap<>(16);
        if (coefficientVids == null) {
            return result;
        }
        // Collecting to a set also removes duplicates. For example, [3, null, 0, 3] becomes {3},
        // and an input with only null or zero ids returns without querying.
        Collection<Long> ids = coefficientVids.stream().filter(Objects::nonNull).filter(id -> id != 0L)
                .collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return result;
        }
        DynamicObject[] coefficients = serviceHelper.query("id,coefficientvalue", new QFilter[] {new QFilter("id", "in", ids)});
        for (DynamicObject coefficient : coefficients) {
            BigDecimal value = coefficient.getBigDecimal("coefficientvalue");
            // Versions with no value and ids not found both have no key, so callers must treat a
            // missing key as unset.
            if (value != null) {
                result.put(coefficient.getLong("id"), value);
            }
        }
        return result;
    }
}
