/*
 * Reads, updates and checks candidate salary-setting application bills (entity
 * hcdm_candsetsalappl) and their person entries (candsetsalperson). When onboarding is confirmed,
 * confirmEntryToAppl writes the department-employee id into each matching person entry and returns
 * the bills whose person sync must follow. The submit checks build prompts from person entries
 * whose synchstatus is not "30". The matching path runs clearFileAndQueryFilesByKey, then
 * matchFile, then matchAndSetExistFile: it groups person entries by a composite key, loads the
 * salary adjustment files for those keys, keeps the files whose date range covers the entry's
 * effective date, and links or reports the single match.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFileInfoServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class CandidateSetSalApplyService {

    private static final Log LOGGER = LogFactory.getLog(CandidateSetSalApplyService.class);

    /**
     * 根据id集合获取候选人定薪申请单集合
     */
    public static DynamicObject[] queryApplById(Set<Long> applyIds) {
        // An empty or null id set returns null rather than an empty array, so callers must check
        // for null.
        if (CollectionUtils.isEmpty(applyIds)) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");
        QFilter filter = new QFilter("id", "in", applyIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] { filter });
    }

    /**
     * 获取需要同步档案的定薪申请单过滤条件
     */
    public static QFilter getSyncFileFilter() {
        // All three conditions are joined with AND: billstatus "C", person synchstatus "30", and
        // syncfilestatus anything other than "1".
        QFilter filter = new QFilter("billstatus", "=", "C");
        filter.and("candsetsalperson.synchstatus", "=", "30");
        filter.and("candsetsalperson.syncfilestatus", "!=", "1");
        return filter;
    }

    /**
     * 是否需要同步人员薪酬档案
     */
    public static boolean isSyncFile(DynamicObject applyDyn, DynamicObject personDyn) {
        // The value read here is the bill's billstatus field; only "C" with a person synchstatus
        // of "30" returns true.
        String billNo = applyDyn.getString("billstatus");
        String synchStatus = personDyn.getString("synchstatus");

        if (StringUtils.equals(synchStatus, "30")
                && StringUtils.equals(billNo, "C")) {
            return  true;
        }

        return false;
    }

    /**
     * 根据入职单id集合，查询单据状态不为F、E的候选人定薪申请单
     * @param fields 为空时加载完整单据
     * @param onbrdBillIds 入职单id集合
     */
    public static DynamicObject[] queryNotConfirmEntryAppl(String fields,Set<Long> onbrdBillIds) {
        if (CollectionUtils.isEmpty(onbrdBillIds)) {
            return null;
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");
        QFilter filter = new QFilter("candsetsalperson.onbrdinfo", "in", onbrdBillIds);
        // Bills with status F or E are excluded, so only bills in other statuses are returned.
        Set<String> billStatusSet = Sets.newHashSet("F", "E");
        QFilter defaultFilter = new QFilter("billstatus", "not in", billStatusSet);
        // A blank field list loads whole bills; otherwise only the named fields are queried.
        if (StringUtils.isEmpty(fields))
            return serviceHelper.loadDynamicObjectArray(new QFilter[] { filter, defaultFilter });
        else
            return serviceHelper.query(fields,new QFilter[] { filter, defaultFilter });
    }

    /**
     * 人员信息确认入职，更新候选人定薪申请单部门人员，返回需要同步人员薪酬档案的申请单id
     * @param appls
     * @param onbrdBillAndDepIdMap OnbrdBillIds-DepId
     */
    public static Set<Long> confirmEntryToAppl(DynamicObject[] appls, Map<Long, Long> onbrdBillAndDepIdMap) {
        if (appls == null || appls.length == 0) {
            return null;
        }

        Set<DynamicObject> applyDynSet= Sets.newHashSetWithExpectedSize(appls.length);
        Set<Long> syncFileApplyIds = Sets.newHashSetWithExpectedSize(appls.length);
        Long depEmpId;

        for (DynamicObject apply : appls) {

            long applyId = apply.getLong("id");
            DynamicObjectCollection personDyns = apply.getDynamicObjectCollection("candsetsalperson");

            for (DynamicObject personDyn : personDyns) {
                long onbrdInfoId = personDyn.getLong("onbrdinfo");
                String synchStatus = personDyn.getString("synchstatus");
                Long oldDepEmpId = personDyn.getLong("depemp.id");

                // An entry is skipped when its onboarding id is not in the map, or when it is
                // already at synchstatus "30" and has a non-zero depemp. So an entry at "30" whose
                // depemp is 0 is processed again.
                if (!onbrdBillAndDepIdMap.containsKey(onbrdInfoId) ||
                        (StringUtils.equals(synchStatus, "30") && oldDepEmpId != 0)) {
                    continue;
                }

                // 1.更新部门人员
                depEmpId = onbrdBillAndDepIdMap.get(onbrdInfoId);
                // A null or zero mapped id throws before the batch update runs, so nothing is
                // saved, but entries handled earlier in the loop stay changed in memory.
                if (depEmpId == null || depEmpId == 0) {
                    throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("入职单“%s”对应的组织人不存在。", "CandidateSetSalApplyService_4", "swc-hcdm-business", new Object[0]), onbrdInfoId));
                }
                // synchstatus is set before isSyncFile runs, so the check comes down to
                // billstatus. For example, a bill at status "C" whose entry was at "10" now
                // returns true, and its id is added.
                personDyn.set("synchstatus", "30");
                if (isSyncFile(apply, personDyn)) {
                    syncFileApplyIds.add(applyId);
                }
                // The set removes duplicates, so a bill with several matching entries is saved
                // once.
                applyDynSet.add(apply);
                personDyn.set("depemp", depEmpId);
            }

        }

        // 2.修改候选人定薪申请单
        if (!CollectionUtils.isEmpty(applyDynSet))
        {
            new HRBaseServiceHelper("hcdm_candsetsalappl").
                    update(applyDynSet.toArray(new DynamicObject[applyDynSet.size()]));
        }

        return syncFileApplyIds;
    }

    /**
     * 是否需要提示入职确认，返回第一条未确认入职人员的提示信息
     */
    public static String isNeedShowEntryConfirm(String operateKey, DynamicObjectCollection personDyns) {
        if (personDyns == null || personDyns.size() == 0) {
            return null;
        }

        for (DynamicObject personDyn : personDyns) {
            String synchStatus = personDyn.getString("synchstatus");
            // Only the first entry not at "30" produces a prompt; its name fills the %s slot.
            if (!StringUtil.equals("30", synchStatus)) {
                return String.format(Locale.ROOT, getEntryConfirmMsg(operateKey),
                        personDyn.getString("name"));
            }
        }

        return null;
    }

    /**
     * Returns a template with a %s slot for the candidate name. Operation keys other than submit
     * and submiteffect give null.
     */
    public static String getEntryConfirmMsg(String operateKey) {
        String msg = null;
        switch (operateKey) {
            case "submit":
                msg = ResManager.loadKDString("候选人“%s”还未确认入职是否提交候选人定薪申请单，是否继续？", "CandidateSetSalApplyService_0",
                        "swc-hcdm-business", new Object[0]);
                break;
            case "submiteffect":
                msg = ResManager.loadKDString("候选人“%s”还未确认入职是否提交并生效候选人定薪申请单，是否继续？", "CandidateSetSalApplyService_1",
                        "swc-hcdm-business", new Object[0]);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 根据id集合获取未入职的申请单数量
     */
    public static int queryNotEntryNumByIds(Set<Long> applyIds) {
        // This count uses the single-bill entity hcdm_singlecandsetsalappl, not the batch entity.
        // It counts bills that have any person entry with synchstatus other than "30".
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter filter = new QFilter("id", "in", applyIds);
        filter.and("candsetsalperson.synchstatus", "!=", "30");
        return serviceHelper.count("hcdm_singlecandsetsalappl",new QFilter[] { filter });
    }

    /**
     * Same operation-key switch as the other overload, but the count fills the %s slot of a batch
     * message.
     */
    public static String getEntryConfirmMsg(String operateKey, int count) {
        String msg = null;
        switch (operateKey) {
            case "submit":
                msg = String.format(Locale.ROOT, ResManager.loadKDString("存在%s条记录对应的候选人还未确认入职，是否提交候选人定薪申请单，是否继续？", "CandidateSetSalApplyService_2",
                        "swc-hcdm-business", new Object[0]), count);
                break;
            case "submiteffect":
                msg = String.format(Locale.ROOT, ResManager.loadKDString("存在%s条记录对应的候选人还未确认入职，是否提交并生效候选人定薪申请单，是否继续？", "CandidateSetSalApplyService_3",
                        "swc-hcdm-business", new Object[0]), count);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 匹配定调薪档案并设置给申请单，onlyMatchNoSet为true时只返回提示信息不设置档案
     * @return 第一条人员记录的提示信息
     */
    public static String matchAndSetExistFile(DynamicObject apply, boolean onlyMatchNoSet) {
        // The bill's person entries are read before the batch call, so the result can be looked up
        // by the first entry's object.
        if (apply == null) {
            return null;
        }

        DynamicObjectCollection personDyns = apply.getDynamicObjectCollection("candsetsalperson");
        if (CollectionUtils.isEmpty(personDyns)) {
            return null;
        }
        Map<DynamicObject,String> personDynMsgMap = matchAndSetExistFile(Lists.newArrayList(apply),onlyMatchNoSet);
        if (CollectionUtils.isEmpty(personDynMsgMap)){
            return null;
        }
        // If the first entry was never keyed or needed no message, the map has no value for it and
        // null is returned.
        return personDynMsgMap.get(personDyns.get(0));// 只取第一条人员记录的提示
    }

    /**
     * 批量匹配定调薪档案并设置给申请单，onlyMatchNoSet为true时只返回提示信息不设置档案
     * @return key:人员分录,value:提示信息
     */
    public static Map<DynamicObject,String> matchAndSetExistFile(List<DynamicObject> applyDyns, boolean onlyMatchNoSet) {
        if (CollectionUtils.isEmpty(applyDyns)) {
            return new HashMap<>(0);
        }

        Map<String, DynamicObject> keyPersonDynMap = Maps.newHashMapWithExpectedSize(applyDyns.size());
        // keyPersonDynMap is filled as a side effect of this call; the key it builds ties each
        // person entry to its group of files.
        Map<String, List<DynamicObject>> adjFileInfoGroupByKeyword = clearFileAndQueryFilesByKey(applyDyns, keyPersonDynMap);

        if (CollectionUtils.isEmpty(adjFileInfoGroupByKeyword)){
            adjFileInfoGroupByKeyword = new HashMap<>(0);
        }

        Map<DynamicObject,String> candidateMsgMap = Maps.newHashMapWithExpectedSize(applyDyns.size());// 存储需要提示的行信息

        for (Map.Entry<String, DynamicObject> entry : keyPersonDynMap.entrySet()) {
            String key = entry.getKey();
            DynamicObject personDyn = entry.getValue();
            List<DynamicObject> files = adjFileInfoGroupByKeyword.get(key);

            // Person entries that lack one of the four key ids never reach this map, so their
            // salaryadjfile is left as it was.
            if (personDyn == null){
                continue;
            }

            if (CollectionUtils.isEmpty(files)) {
                // With no files for the key, the linked file is cleared, even when onlyMatchNoSet
                // is true.
                personDyn.set("salaryadjfile",null);
                continue;
            }

            Date setSalaryEffDt = personDyn.getDate("setsalaryeffdt");
            // matchFile removes items from the grouped list in place, so the map returned by the
            // helper is changed too.
            List<DynamicObject> matchFiles = matchFile(files, setSalaryEffDt);

            // If no file covers the date, or the date is null, the entry keeps its current file
            // and gets no message.
            if (matchFiles == null || matchFiles.size() == 0) {
                continue;
            }

            // Two or more files covering the same date cannot be told apart, so the entry is only
            // given an error message.
            if (matchFiles.size() != 1) {
                LOGGER.info("关键字段{}在生效日期{}存在相同的档案", key, HRInteDateTimeUtil.formatDate("hcdm_singlecandsetsalappl", "setsalaryeffdt", setSalaryEffDt));
                String errorMsg = MessageFormat.format(ResManager.loadKDString("候选人在生效日期{0}匹配到多份相同业务主键的定调薪档案,无法关联档案，请联系管理员。", "CandidateSetSalApplyService_5",
                        "swc-hcdm-business", new Object[0]), HRInteDateTimeUtil.formatDate("hcdm_singlecandsetsalappl", "setsalaryeffdt", setSalaryEffDt));
                candidateMsgMap.put(personDyn,errorMsg);
                continue;
            }

            // 档案编码存在变更时，只匹配则返回确认提示，否则设置档案
            DynamicObject matchFile= matchFiles.get(0);
            String matchFileNum = matchFile.getString("number");
            String applyFileNum = personDyn.getString("salaryadjfile.number");
            // If the entry already links a file with the same number, nothing is set and no prompt
            // is added.
            if (StringUtils.equals(matchFileNum,applyFileNum))
            {
                continue;
            }

            // In match-only mode the entry is not changed; it gets a confirmation message naming
            // the candidate and the file number.
            if (onlyMatchNoSet)
            {
                String tip = ResManager.loadKDString("{0}已存在定调薪档案（{1}），申请单将会与之关联并在审批通过后更新档案，是否继续？", "CandidateSetSalApplyService_6",
                        "swc-hcdm-business", new Object[0]);

                String conformMsg= MessageFormat.format(tip, personDyn.getString("candidate.name"),matchFileNum);
                candidateMsgMap.put(personDyn,conformMsg);
            }else
            {
                // The link is built from the file's boid and number, not from its row id.
                personDyn.set("salaryadjfile",
                        CandSetSalApplyRefreshHelper.transToDynmicObj(Long.valueOf(matchFile.getLong("boid")),matchFileNum,"hcdm_adjfileinfo"));
            }
        }

        return candidateMsgMap;
    }

    /**
     * 从定调薪档案中移除不包含生效日期的档案
     * @param files 定调薪档案集合，会被直接修改
     * @param bsed 定薪生效日期
     * @return 剩下符合的所有定调薪档案
     */
    public static List<DynamicObject> matchFile(List<DynamicObject> files, Date bsed) {

        // A null date returns a new empty list and leaves the input list untouched.
        if (CollectionUtils.isEmpty(files) || bsed == null) {
            return Lists.newArrayListWithExpectedSize(0);
        }

        Date adjFileBsed;
        Date adjFileBsled;
        for (Iterator<DynamicObject> iterator = files.iterator(); iterator.hasNext(); ) {
            DynamicObject file = iterator.next();
            adjFileBsed = file.getDate("bsed");
            adjFileBsled = file.getDate("bsled");

            // Both bounds are inclusive: a date equal to bsed or to bsled is kept. Only dates
            // before bsed or after bsled are removed.
            if (bsed.compareTo(adjFileBsed) >= 0 && bsed.compareTo(adjFileBsled) <= 0) {
                continue;
            }

            // Removing through the iterator avoids a ConcurrentModificationException while
            // looping.
            iterator.remove();
        }

        // The returned list is the same object as the input, now filtered.
        return files;
    }

    /**
     * 按关键字段收集人员并查询定调薪档案，key为关键字段组成的UNI码
     * @param applyDyns
     * @param keyPersonDynMap 填充key与人员分录的映射
     * @return key:UNI,value:定调薪档案集合
     */
    private static Map<String, List<DynamicObject>> clearFileAndQueryFilesByKey(List<DynamicObject> applyDyns, Map<String, DynamicObject> keyPersonDynMap) {

        // These four sets collect ids across all bills for one batch query. The query can match
        // combinations that no single entry has, so results are grouped by the full key.
        Set<Long> depempIdSet = new HashSet<>(16);
        Set<Long> orgIdSet = new HashSet<>(16);
        Set<Long> countryIdSet = new HashSet<>(16);
        Set<Long> stdScmIdSet = new HashSet<>(16);

        for (DynamicObject applyDyn : applyDyns) {

            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            if (personDyns == null) {
                continue;
            }
            long orgId = applyDyn.getLong("org.id");
            long countryId = applyDyn.getLong("country.id");
            for (DynamicObject personDyn : personDyns) {

                long depempId = personDyn.getLong("depemp.id");
                long stdScmId = personDyn.getLong("stdscmvid.boid");

                // An entry with any zero id among org, country, depemp or stdscmvid is skipped, so
                // it is neither keyed nor matched.
                if (orgId == 0 ||countryId == 0 || depempId == 0 || stdScmId == 0) {
                    continue;
                }

                depempIdSet.add(depempId);
                orgIdSet.add(orgId);
                countryIdSet.add(countryId);
                stdScmIdSet.add(stdScmId);

                // Entries with the same four ids share a key, so a later entry replaces an earlier
                // one and only the last gets a file or message.
                keyPersonDynMap.put(AdjFileInfoServiceHelper.buildKey(depempId, orgId, countryId, stdScmId), personDyn);
            }
        }

        // When no entry had all four ids, the file query is skipped and an empty map is returned.
        if (CollectionUtils.isEmpty(keyPersonDynMap)) {
            return new HashMap<>(0);
        }
        return AdjFileInfoServiceHelper.getAdjFileInfoGroupByKeyword(depempIdSet, orgIdSet, countryIdSet, stdScmIdSet);
    }
}
