/*
 * Builds a push service over sync records with "synstatus" "9", narrowed by organization and
 * optionally by country or region. For each argument, adapterParams yields the values and their
 * type: String values match on "number" and Long values on "id", both against the base data
 * (bos_org, bd_country) and in the record filter. Values that match no base data are kept per
 * service, and subValidate combines them into one message.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 定调薪同步推送业务实现类组织和国家地区
 */
public class SalaryAdjSyncPushBuAndCountryServiceImpl extends SalaryAdjSyncPushFilterServiceImpl{

    /** 无效的组织 */
    private Collection<Object> notExistOrg;

    /** 无效的国家/地区 */
    private Collection<Object> notExistCountry;

    public SalaryAdjSyncPushBuAndCountryServiceImpl(DynamicObject[] syncRecords){
        super(syncRecords);
    }

    /**
     * 工厂方法,用于获取定调薪同步推送的数据工厂
     *
     * @param orgs          组织编码或id, 必填
     * @param countries     国家/区编码/id   可选
     * @return 定调薪同步推送的具体工厂
     */
    public static SalaryAdjSyncPushService newInstance(Object orgs, Object countries) {
        // Every query starts from this status condition, and the organization and country
        // conditions are ANDed onto it.
        QFilter filter = new QFilter("synstatus", "=", "9");
        List<Object> orgParams = Lists.newLinkedList();
        Class<?> orgClazz = adapterParams(orgs, orgParams);
        Collection<Object> notExistOrg;
        // Organizations are required: an argument that gives neither String nor Long values makes
        // the factory return null.
        if(orgClazz== String.class){
            notExistOrg = notExistBaseData("bos_org", "number", orgParams);
            if(orgParams.size() == 1){
                filter = filter.and(new QFilter("org.number","=",orgParams.get(0)));
            }else{
                filter = filter.and(new QFilter("org.number","in",orgParams));
            }
        }else if(orgClazz==Long.class){
            notExistOrg = notExistBaseData("bos_org", "id", orgParams);
            // One value uses "=", several use "in"; the same rule holds for countries.
            if(orgParams.size() == 1){
                filter = filter.and(new QFilter("org.id","=",orgParams.get(0)));
            }else{
                filter = filter.and(new QFilter("org.id","in",orgParams));
            }
        }else{
            return null;
        }

        // The country filter is optional; when adapterParams yields no values, no country
        // condition is added and notExistCountry stays null.
        Collection<Object> notExistCountry = null;
        List<Object> countryParams = Lists.newLinkedList();
        Class<?> countryClazz = adapterParams(countries, countryParams);
        if(!countryParams.isEmpty()){
            if(countryClazz == String.class){
                notExistCountry = notExistBaseData("bd_country", "number", countryParams);
                if(countryParams.size() == 1){
                    filter = filter.and(new QFilter("country.number","=",countryParams.get(0)));
                }else{
                    filter = filter.and(new QFilter("country.number","in",countryParams));
                }
            }else if(countryClazz == Long.class){
                notExistCountry = notExistBaseData("bd_country", "id", countryParams);
                if(countryParams.size() == 1){
                    filter = filter.and(new QFilter("country.id","=",countryParams.get(0)));
                }else{
                    filter = filter.and(new QFilter("country.id","in",countryParams));
                }
            }else{
                // Country values of an unsupported type also make the factory return null.
                return null;
            }
        }

        // Both sets of unmatched values are attached after the query so that subValidate can read
        // them.
        SalaryAdjSyncPushBuAndCountryServiceImpl service = new SalaryAdjSyncPushBuAndCountryServiceImpl(
            querySynRecord(filter));
        service.notExistCountry = notExistCountry;
        service.notExistOrg = notExistOrg;
        return service;
    }

    @Override
    protected String subValidate(){
        // Holds at most two parts, the organization part first and then the country part.
        List<String> msgItems = Lists.newArrayListWithExpectedSize(2);
        if(!CollectionUtils.isEmpty(notExistOrg)){
            msgItems.add(ResManager.loadKDString("定调薪组织“{0}”无效。",
                "SalaryAdjSyncPushBuAndCountryServiceImpl_10", "swc-hcdm-business",
                StringUtils.join(notExistOrg.toArray(new Object[0]),",")));
        }
        if(!CollectionUtils.isEmpty(notExistCountry)){
            msgItems.add(ResManager.loadKDString("国家/地区“{0}”无效。",
                "SalaryAdjSyncPushBuAndCountryServiceImpl_11", "swc-hcdm-business",
                StringUtils.join(notExistCountry.toArray(new Object[0]),",")));

        }
        // No parts means valid (null), one part uses the single-item template, and two parts use
        // the template that joins both.
        if( msgItems.isEmpty()){
            return null;
        }else if(msgItems.size() == 1){
            return ResManager.loadKDString("参数中{0}，请核对。",
                "SalaryAdjSyncPushBuAndCountryServiceImpl_1","swc-hcdm-business",msgItems.get(0));
        }
        return ResManager.loadKDString("参数中{0}，{1}，请核对。",
            "SalaryAdjSyncPushBuAndCountryServiceImpl_2","swc-hcdm-business",
            msgItems.get(0),msgItems.get(1));
    }
}
