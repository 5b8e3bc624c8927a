/*
 * Resolves contrast-property values for each employment record named in the event's person query
 * parameters. It loads the distinct depemp records and their current-version position-org
 * relations. Through HcdmContrastPropPlugin.readPropValues it reads each property from the depemp
 * first and from the relation second, then merges the result into the event keyed by depemp id.
 */
package kd.swc.hcdm.business.matchprop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 对照属性取值的默认实现：按任职经历取各对照属性的值
 * <p>
 * 先取任职经历上的字段，取不到时取该任职经历当前的任职组织关系（岗位、职位、部门等）。
 */
public class HcdmContrastPropPluginByDepEmp implements IHcdmContrastPropExtPlugin {

    private static final String ENTITY_DEPEMP = "hrpi_depemp";

    private static final String ENTITY_EMPPOSORGREL = "hrpi_empposorgrel";

    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        List<ContrastPropConfigEntity> propCfgList = event.getPropCfgList();
        List<PersonQueryParam> personParams = event.getPersonQueryParams();
        if (CollectionUtils.isEmpty(propCfgList) || CollectionUtils.isEmpty(personParams)) {
            return;
        }
        // Null ids are dropped and duplicates removed, so several parameters for one depemp cause
        // a single load and a single result entry.
        List<Long> depEmpIds = personParams.stream().map(PersonQueryParam::getDepEmpId).filter(Objects::nonNull)
                .distinct().collect(Collectors.toList());
        // Stops without touching the event when no parameter carries a depemp id.
        if (depEmpIds.isEmpty()) {
            return;
        }
        DynamicObject[] depEmpObjs = new SWCDataServiceHelper(ENTITY_DEPEMP)
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", depEmpIds)});
        // Only relations flagged as the current version are loaded.
        DynamicObject[] posOrgRelObjs = new SWCDataServiceHelper(ENTITY_EMPPOSORGREL)
                .loadDynamicObjectArray(new QFilter[] {new QFilter("depemp.id", "in", depEmpIds),
                        new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        Map<Long, DynamicObject> posOrgRelMap = new HashMap<>(posOrgRelObjs.length);
        for (DynamicObject posOrgRel : posOrgRelObjs) {
            // If one depemp has several current relations, the first one returned is kept and the
            // rest are ignored.
            posOrgRelMap.putIfAbsent(posOrgRel.getLong("depemp.id"), posOrgRel);
        }
        Map<Long, Pair<String, Boolean>> fieldContrastMap = DecAdjRecordRevisionHelper.getFieldContrastMap();
        Map<Long, Map<Long, Object>> values = new HashMap<>(depEmpObjs.length);
        for (DynamicObject depEmp : depEmpObjs) {
            long depEmpId = depEmp.getLong("id");
            // A depemp without a relation passes null as the second source, and readPropValue
            // skips null sources.
            values.put(depEmpId, HcdmContrastPropPlugin.readPropValues(propCfgList, fieldContrastMap, depEmp,
                    posOrgRelMap.get(depEmpId)));
        }
        HcdmContrastPropPlugin.putPropValues(event.getPropValues(), values, propCfgList, event.isVersion());
    }
}
