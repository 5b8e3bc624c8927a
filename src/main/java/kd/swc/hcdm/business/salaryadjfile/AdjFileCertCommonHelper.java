/*
 * Works out and checks usage certificates for the people behind salary adjustment files, making
 * every certificate call through SWCCertCommonHelper with the same app id and form id. The
 * recalculation methods turn file ids or person ids into person index ids through current-version
 * queries, then occupy certificates for index ids whose current file has status C and release the
 * rest. The check methods either split index ids into success and fail sets, or return a
 * forbidding message or null. verifyCertCount shows the count result on the main view, and
 * initCertData recalculates every current-version file in batches.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.ListUtils;

public class AdjFileCertCommonHelper {
    private static final Log LOGGER = LogFactory.getLog(AdjFileCertCommonHelper.class);

    /**
     * Paired with FORM_ID in every certificate call; FORM_ID is also the file entity that the
     * queries here read.
     */
    private static final String APP_ID = "0VO5EV13=I9W";

    private static final String FORM_ID = "hcdm_adjfileinfo";

    public static Map<String, Object> verifyCertForApply(List<Long> personIndexIds) {
        return SWCCertCommonHelper.verifyCertForApply(APP_ID, FORM_ID, personIndexIds);
    }

    /**
     * 校验人员的使用证，按人员档案ID分为成功与失败两组
     *
     * @param persons 含personindexid的人员数据
     * @return successList、failList、message与msg
     */
    public static Map<String, Object> verifyCert(List<DynamicObject> persons) {
        Set<Long> successList = new HashSet<>(16);
        Set<Long> failList = new HashSet<>(16);

        // A set, so a person index id that appears on several rows is checked once and lands in
        // only one result set.
        Set<Long> requireList = new HashSet<>(16);
        for (DynamicObject person : persons) {
            requireList.add(person.getLong("personindexid"));
        }
        LOGGER.info("AdjFileCertCommonHelper requireList: {}", requireList);
        Map<String, Object> resultUsable = verifyCertForApply(new ArrayList<>(requireList));
        // Unboxed straight from the map, so a missing "result" entry throws NullPointerException.
        boolean result = (Boolean) resultUsable.get("result");
        if (result) {
            successList.addAll(requireList);
        } else {
            // On failure, "datas" is read as the list of index ids that lack a certificate.
            List<Long> noCerts = (List<Long>) resultUsable.get("datas");
            failList.addAll(noCerts);

            // Everything required that is not in noCerts counts as a success; for example,
            // required {1,2,3} with noCerts [2] gives success {1,3} and fail {2}.
            List<Long> hsaDetail = ListUtils.removeAll(requireList, noCerts);
            successList.addAll(hsaDetail);
        }
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("successList", successList);
        resultMap.put("failList", failList);

        LOGGER.info("AdjFileCertCommonHelper resultUsable: {}", JSON.toJSONString(resultUsable));
        // "msg" is read as a map; its "message" is copied to the top level and the whole map is
        // also kept under "msg". A null "msg" throws here.
        Map<String, String> checkCountMap = (Map<String, String>) resultUsable.get("msg");
        resultMap.put("message", checkCountMap.get("message"));
        resultMap.put("msg", resultUsable.get("msg"));
        return resultMap;
    }

    /**
     * Status C is the same value getNeedCertByFileType filters on when choosing who keeps a
     * certificate.
     */
    public static boolean isRequireCert(DynamicObject file) {
        return SWCStringUtils.equals(file.getString("status"), "C");
    }


    /**
     * 根据人员ID重新计算使用证
     *
     * @param personIds 人员ID集合
     */
    public static void calPersonCertByPersonId(List<Long> personIds) {
        // Person ids with no current history version in hrpi_person drop out. Several ids that
        // share one index id yield repeated index ids, and these are passed on as they are.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_person");
        QFilter idFilter = new QFilter("id", "in", personIds);
        // 只取当前历史版本
        BaseDataHisHelper.addHisCurrFilter(idFilter);
        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("personindexid", new QFilter[]{idFilter});
        List<Long> pIds = persons.stream().map(dy -> dy.getLong("personindexid")).collect(Collectors.toList());
        calPersonCertByIndexId(pIds);
    }

    /**
     * 根据定调薪档案ID重新计算档案所属人员的使用证
     *
     * @param fileIds 定调薪档案ID
     */
    public static void calPersonCertByFileId(List<Long> fileIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(AdjFileCertCommonHelper.FORM_ID);
        // Filters on boid, so the ids match every version of a file, and the current-version
        // filter then narrows that to one row per file.
        QFilter filter = new QFilter("boid", "in", fileIds);
        // 只取当前历史版本
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] salaryFiles = helper.query("person.id", new QFilter[]{filter});
        List<Long> personIds = Arrays.stream(salaryFiles).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        calPersonCertByPersonId(personIds);
    }

    /**
     * Occupies certificates only for index ids whose current file has status C and releases all
     * other given ids, including ids with no file. For example, input [1,2,3] where only 2 has
     * such a file updates [2] and releases [1,3].
     */
    public static void calPersonCertByIndexId(List<Long> personIndexIds) {
        // 筛选需要占用使用证的人员
        DynamicObjectCollection sinSurFileDys = getNeedCertByFileType(personIndexIds);
        Set<Long> requireCertSinSurIds = sinSurFileDys.stream().map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toSet());

        SWCCertCommonHelper.updateCert(APP_ID, FORM_ID, new ArrayList<>(requireCertSinSurIds));
        // 释放其余人员的使用证
        List<Long> releaseDelIds = ListUtils.removeAll(personIndexIds, requireCertSinSurIds);
        SWCCertCommonHelper.releaseCert(APP_ID, FORM_ID, releaseDelIds);
    }

    /**
     * 查询需要占用使用证的档案（状态为C的当前版本）
     *
     * @param personindexids 人员档案ID
     * @return 档案的person.personindexid
     */
    private static DynamicObjectCollection getNeedCertByFileType(List<Long> personindexids) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(FORM_ID);
        QFilter personFilter = new QFilter("person.personindexid", "in", personindexids);
        QFilter statusFilter = new QFilter("status", "=", "C");
        // 仅当前版本
        QFilter isVersionFilter = new QFilter("iscurrentversion", "=", true);
        QFilter[] params = {personFilter, statusFilter, isVersionFilter};
        return serviceHelper.queryOriginalCollection("person.personindexid", params);
    }

    /**
     * FORBIDDEN shows an error and returns false. EXCEED and WARNING show a tip only when
     * showMessage is set, and still return true. Any other infoType returns true with no message.
     */
    public static boolean verifyCertCount(IFormView view) {
        Map<String, String> resultMap = SWCCertCommonHelper.verifyCertCount(APP_ID, FORM_ID);
        String infoType = resultMap.get("infoType");
        String message = resultMap.get("message");
        // Only the exact string "true" turns messages on; null or any other value turns them off.
        boolean showMessage = SWCStringUtils.equals("true", resultMap.get("showMessage"));
        // Notifications go on the main view, and sendFormAction is called on this view with it so
        // they reach the page.
        IFormView mainView = view.getMainView();
        if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            return false;
        } else if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED.getName())
                || SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING.getName())) {
            if (showMessage) {
                mainView.showTipNotification(message);
                view.sendFormAction(mainView);
            }
        }
        return true;
    }

    /**
     * 校验是否存在某些人，由于超标禁止操作的情况
     *
     * @param fileIds 定调薪档案ID列表
     * @return 禁止操作时的提示信息，可以操作时为null
     */
    public static String verifyExistFile(List<Long> fileIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        // Matches file ids exactly with no version filter, so each given file row yields its own
        // index id.
        DynamicObjectCollection files = helper.queryOriginalCollection(
                "person.personindexid",
                new QFilter[]{
                        new QFilter("id", "in", fileIds)
                });
        List<Long> pids = files.stream().map(o -> o.getLong("person.personindexid")).collect(Collectors.toList());
        return verifyExistPid(pids);
    }

    /**
     * 校验是否存在某些人，由于超标禁止操作的情况
     *
     * @param personIds 人员ID列表
     * @return 禁止操作时的提示信息，可以操作时为null
     */
    public static String verifyExistPerson(List<Long> personIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_person");
        // No history filter here, so every hrpi_person row matching an id contributes its index
        // id.
        DynamicObjectCollection persons = helper.queryOriginalCollection(
                "personindexid",
                new QFilter[]{
                        new QFilter("id", "in", personIds)
                });
        List<Long> pids = persons.stream().map(o -> o.getLong("personindexid")).collect(Collectors.toList());
        return verifyExistPid(pids);
    }

    /**
     * 校验是否存在某些人，由于超标禁止操作的情况
     *
     * @param pids 人员档案ID列表
     * @return 禁止操作时的提示信息，可以操作时为null
     */
    public static String verifyExistPid(List<Long> pids) {
        try {
            // A KDBizException from this check is turned into its message below, so callers get
            // either a message or null.
            Map<String, Object> resultMap = SWCCertCommonHelper.verifyCert(APP_ID, FORM_ID, pids);
            Boolean isforbidden = (Boolean) resultMap.get("isforbidden");
            // A missing "isforbidden" entry unboxes to NullPointerException, which the catch does
            // not handle.
            if (!isforbidden) {
                // 没有报错信息，认为可以操作
                return null;
            } else {
                // 使用证信息错误
                Map<String, Object> msg = (Map<String, Object>) resultMap.get("msg");
                return (String) msg.get("message");
            }
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }


    /**
     * 按当前版本档案的人员分批重新计算使用证
     */
    public static void initCertData() {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(FORM_ID);
        QFilter isVersionFilter = new QFilter("iscurrentversion", "=", true);
        QFilter[] params = {isVersionFilter};
        DynamicObjectCollection sinSurFileDys = serviceHelper.queryOriginalCollection("person.id", params);
        // Lists.partition yields consecutive slices of up to 1000 rows; for example, 2500 rows
        // give batches of 1000, 1000 and 500.
        List<List<DynamicObject>> partition = Lists.partition(sinSurFileDys, 1000);
        for (List<DynamicObject> dynamicObjects : partition) {
            // Duplicates are removed only within a batch. A person spread over two batches is
            // recalculated twice, and each pass reads the same current data.
            Set<Long> personIds = dynamicObjects.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
            calPersonCertByPersonId(new ArrayList<>(personIds));
        }
    }
}
