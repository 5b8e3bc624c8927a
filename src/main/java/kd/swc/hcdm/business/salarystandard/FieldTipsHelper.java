/*
 * Builds the tooltip shown for a salary standard item. getSalaryStdItemTips fires an
 * OnGetItemTipsEvent through the onGetSalaryStdItemTips extension point. It then turns whatever
 * text the plugins left on the event into a Tips object through createTips, which yields null when
 * there is no text.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 用于构造各种tips提示信息
 */
public class FieldTipsHelper {
    /**
     * Proxy with DefaultStdTableExtPlugin as default, bound to the onGetSalaryStdItemTips hook;
     * each instance from getInstance has its own.
     */
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(
            new DefaultStdTableExtPlugin(),
            IStdTableExtPlugin.class,
            "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetSalaryStdItemTips",
            null
    );

    public static FieldTipsHelper getInstance() {
        return new FieldTipsHelper();
    }

    /**
     * 获取薪酬标准项目的tips
     */
    public Tips getSalaryStdItemTips(SalaryStdItemEntity salaryStdItemEntity, SalaryStandardBaseEntity stdBaseEntity) {
        String tipContent = "";
        OnGetItemTipsEvent evt = new OnGetItemTipsEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(salaryStdItemEntity);
        // Uses callReplaceIfPresent, not the callAfter of the lock-status lookups; the tip text is
        // read only from the event afterwards.
        proxy.callReplaceIfPresent(obj -> {
            obj.onGetSalaryStdItemTips(evt);
            return null;
        });
        if (evt.getTips() != null) {
            tipContent = evt.getTips();
        }
        return createTips(tipContent);
    }

    /**
     * Empty content, including the empty default when no plugin sets tips, returns null rather
     * than a Tips; otherwise it returns a text tip wrapping the content in a LocaleString.
     */
    protected static Tips createTips(String content) {
        if (SWCStringUtils.isEmpty(content)) {
            return null;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(content));
        return tips;
    }
}
