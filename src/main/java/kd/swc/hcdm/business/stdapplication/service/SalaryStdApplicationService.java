/*
 * Exposes the salary standard table queries and matches to callers by handing each call, with its
 * arguments and result unchanged, to one SalaryStdDomainService. Every public method first goes
 * through domainService(). That method creates the domain service from DomainFactory when none has
 * been set. It then fills in any of the table, scheme or coefficient entity services that are
 * still null, so callers need no setup step before their first query. How null or empty parameters
 * are handled is left to the domain service.
 */
package kd.swc.hcdm.business.stdapplication.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;

/**
 * 薪酬标准应用服务：对外提供标准表的查询与匹配能力，委托给薪酬标准领域服务处理
 */
public class SalaryStdApplicationService {

    /**
     * Null until injected through the setter or first created by domainService(); after that the
     * same instance is reused by every later call.
     */
    private SalaryStdDomainService salaryStdDomainService;

    /**
     * Goes through domainService() rather than returning the field, so reading the service also
     * creates it and fills in its missing entity services.
     */
    public SalaryStdDomainService getSalaryStdDomainService() {
        return domainService();
    }

    /**
     * An injected service is still checked on the next call: its entity services that are already
     * set are kept, and only the null ones get default instances.
     */
    public void setSalaryStdDomainService(SalaryStdDomainService salaryStdDomainService) {
        this.salaryStdDomainService = salaryStdDomainService;
    }

    /**
     * 取领域服务，并补齐其依赖的实体服务
     */
    private SalaryStdDomainService domainService() {
        if (salaryStdDomainService == null) {
            salaryStdDomainService = DomainFactory.getInstance(SalaryStdDomainService.class);
        }
        // Each of the three dependencies is checked separately on every call. A service set
        // beforehand, for example a test stub, is never overwritten; only a null one is replaced
        // with a new instance.
        if (salaryStdDomainService.getSalaryStdTabService() == null) {
            salaryStdDomainService.setSalaryStdTabService(new SalaryStdTabService());
        }
        if (salaryStdDomainService.getSalaryStdScmService() == null) {
            salaryStdDomainService.setSalaryStdScmService(new SalaryStdScmService());
        }
        if (salaryStdDomainService.getCoefficientService() == null) {
            salaryStdDomainService.setCoefficientService(new CoefficientService());
        }
        return salaryStdDomainService;
    }

    /**
     * 查询标准值（金额）和薪点数
     */
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params) {
        return domainService().queryAmountAndSalaryCount(params);
    }

    /**
     * 判断超标类型
     */
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params) {
        return domainService().getOverStandardType(params);
    }

    /**
     * 获取标准表中定调薪项目是否使用薪档
     *
     * @param stdItemMap key 标准表 id，value 定调薪项目 id
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        return domainService().getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 按金额或薪点数匹配薪等薪档
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        return domainService().matchTableRangeBySalaryCountOrAmount(params);
    }

    /**
     * 按对照属性及金额匹配标准表范围
     */
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        return domainService().matchTableRange(params);
    }

    /**
     * 查询标准表的对照属性及其使用的属性值
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        return domainService().getContrastProp(stdTableIdList);
    }

    /**
     * 组装薪等薪档范围名称
     */
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams) {
        return domainService().getStdRangeNameByRangeId(rangeNameFormatParams);
    }

    /**
     * 根据业务对象 id 查询可用的标准定薪方案版本，key 为 boid
     */
    public Map<Long, List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> boIds) {
        return domainService().queryStdScmVersionObjWithBoId(boIds);
    }

    /**
     * 根据业务对象 id 查询标准表版本，key 为 boid
     */
    public Map<Long, List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds) {
        return domainService().queryStdVersionObjWithBoId(stdTabBoIds);
    }

    /**
     * 根据版本 id 查询标准定薪方案版本，key 为版本 id
     */
    public Map<Long, DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds) {
        return domainService().queryScmVersionObjWithVid(stdScmIds);
    }

    /**
     * 根据版本 id 查询标准表版本，key 为版本 id
     */
    public Map<Long, DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds) {
        return domainService().queryStdVersionObjWithVid(stdVIds);
    }

    /**
     * 查询标准表对象，忽略指定分录
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) {
        // ignoreEntryName is a varargs array, so a call with no names passes an empty array, not
        // null, to the domain service.
        return domainService().queryStdObj(stdIdSet, ignoreEntryName);
    }
}
