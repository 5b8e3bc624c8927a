/*
 * Resolves contrast-property values for candidates from their salary-setting bill objects, keyed
 * by candidate id. The results are merged into the event through the shared helpers of
 * HcdmContrastPropPlugin.
 */
package kd.swc.hcdm.business.matchprop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 对照属性取值的默认实现（候选人）：从候选人定薪单据取各对照属性的值，
 * 先取定薪人员分录第一行的字段，取不到时取单据头的字段。
 */
public class HcdmContrastPropPluginForCand implements IHcdmContrastPropForCandExtPlugin {

    private static final String PERSON_ENTRY = "candsetsalperson";

    @Override
    public void loadContrastPropValueForCand(CandContrastPropLoadEvent event) {
        List<ContrastPropConfigEntity> propCfgList = event.getPropCfg();
        Map<Long, DynamicObject> candidateToDysMap = event.getCandidateToDysMap();
        if (CollectionUtils.isEmpty(propCfgList) || MapUtils.isEmpty(candidateToDysMap)) {
            return;
        }
        Map<Long, Pair<String, Boolean>> fieldContrastMap = DecAdjRecordRevisionHelper.getFieldContrastMap();
        Map<Long, Map<Long, Object>> values = new HashMap<>(candidateToDysMap.size());
        for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
            DynamicObject billObj = entry.getValue();
            // A candidate mapped to a null bill gets no result entry.
            if (billObj == null) {
                continue;
            }
            DynamicObject personRow = null;
            // Checked first so that bill types without the person entry fall back to header fields
            // only.
            if (billObj.getDataEntityType().getProperties().get(PERSON_ENTRY) != null) {
                DynamicObjectCollection personRows = billObj.getDynamicObjectCollection(PERSON_ENTRY);
                // Only the first person row is read. An empty entry leaves personRow null, so the
                // header becomes the only source.
                personRow = personRows.isEmpty() ? null : personRows.get(0);
            }
            // Row fields take priority over header fields because readPropValues tries its sources
            // in the order given.
            values.put(entry.getKey(), HcdmContrastPropPlugin.readPropValues(propCfgList, fieldContrastMap, personRow, billObj));
        }
        HcdmContrastPropPlugin.putPropValues(event.getPropValues(), values, propCfgList, event.isVersion());
    }
}
