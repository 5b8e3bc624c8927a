package kd.swc.hcdm.business.cloudcolla.adjsalfile.handler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪档案云协作处理策略：按流动类型把协作数据组装为待处理的档案
 */
public interface ICollaAdjSalFileHandler {

    /**
     * 组装协作数据
     *
     * @param adjSalFile       协作传入的定调薪档案
     * @param fieldMapResult   字段映射结果
     * @param fieldRuleResult  字段规则结果
     * @param assembleSaveData 组装结果：NEW / CHANGE / DISABLE / DO_NOTHING -> 档案
     * @param commonParams     公共参数
     * @param ruleEngineData   规则引擎数据
     * @return 组装结果
     */
    Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile,
            Map<String, List<DynamicObject>> fieldMapResult,
            Map<String, Object> fieldRuleResult,
            Map<String, List<DynamicObject>> assembleSaveData,
            Map<String, Object> commonParams,
            Map<String, Object> ruleEngineData);
}
