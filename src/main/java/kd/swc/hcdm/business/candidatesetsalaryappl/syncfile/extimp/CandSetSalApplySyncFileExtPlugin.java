/*
 * Default hook for adding fields to the candidate salary-application file sync. Its empty
 * addSyncFields leaves the event untouched, so the sync keeps only the standard field mapping.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.extimp;

import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.ICandSetSalApplySyncFileExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.event.AddSyncFieldsEvent;

/**
 * 候选人定薪申请同步档案扩展的产品默认实现：同步参数保持产品映射的字段，不追加字段。
 * 客户扩展插件可通过扩展点替换该行为。
 */
public class CandSetSalApplySyncFileExtPlugin implements ICandSetSalApplySyncFileExtPlugin {

    @Override
    public void addSyncFields(AddSyncFieldsEvent event) {
    }
}
