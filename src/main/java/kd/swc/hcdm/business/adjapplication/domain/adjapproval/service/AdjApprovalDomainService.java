/*
 * Serves the salary adjustment confirmation flow over hcdm_adjconfirmperson and the bill, scheme,
 * account and field-config entities around it. Person queries share one field list and an optional
 * in-memory keyword filter. The status methods load full objects, change send, feedback or
 * attachment fields and update them. Template text comes from AdjConfirmTemplateService, which is
 * created on first use, and is filled by regular expressions with HTML-escaped values. PDFs are
 * built from preview text supplied by AdjApprovalApplicationService. Passwords are stored as a
 * SHA-256 hex digest with a new random salt on each save.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.PrintService;
import kd.bos.print.core.service.PrtAttach;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪确认领域服务：调薪确认人员（hcdm_adjconfirmperson）的生成、查询和状态流转，
 * 调薪确认模板的变量解析与文本生成，确认通知 PDF，调薪确认密码，调薪字段配置查询。
 * <p>
 * 状态：确认状态 confirmstatus（未确认 -> 已确认/已拒绝），发送状态 issend（未发送 -> 已发送），
 * 确认方式 confirmtype（线上/线下）。催办次数 sendnum 只在重复发送（催办）时累加。
 * <p>
 * 模板内容中的变量写作 ${属性路径}，如 ${person.name}、${entryentity.amount}。
 * 含分录变量（entryentity.）的表格行 &lt;tr&gt; 按调薪明细分录逐行重复。
 */
@HrDomainEntity
public class AdjApprovalDomainService {

    private static final Log LOGGER = LogFactory.getLog(AdjApprovalDomainService.class);

    public static final String ENTITY_CONFIRM_PERSON = "hcdm_adjconfirmperson";

    public static final String ENTITY_ADJ_BILL = "hcdm_adjapprbill";

    public static final String ENTITY_ADJ_PERSON = "hcdm_adjapprperson";

    public static final String ENTITY_ADJ_SCHEME = "hcdm_adjapprovescm";

    public static final String ENTITY_CONFIRM_ACCOUNT = "hcdm_adjconfirmaccount";

    public static final String ENTITY_FIELD_CFG = "hcdm_adjfieldcfg";

    public static final String ENTITY_DETAIL_FIELD = "hcdm_adjdetailfield";

    /**
     * Shared select list for confirm-person queries; filterByKeyword reads person.name and
     * employee.empnumber from it, and the statistic and status methods read issend, confirmstatus
     * and confirmtype, so those fields must stay listed.
     */
    private static final String CONFIRM_PERSON_FIELDS = "id,adjapprovalbill,adjfile,adjfile.id,person,person.id,person.name,"
            + "employee,employee.id,employee.empnumber,confirmstatus,confirmtype,issend,sendnum,sendtime,expirytime,confirmtime";

    /** 统计键：总人数、未发送、已发送、未确认、已确认、已拒绝、线下确认 */
    public static final String STAT_TOTAL = "total";
    public static final String STAT_NOT_SENT = "notsent";
    public static final String STAT_HAS_SENT = "hassent";
    public static final String STAT_NOT_CONFIRM = "notconfirm";
    public static final String STAT_CONFIRMED = "confirmed";
    public static final String STAT_REFUSED = "refused";
    public static final String STAT_OFFLINE = "offline";

    /** 模板变量 ${name} */
    private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{([^}]*)}");

    /** 表格行 */
    private static final Pattern ROW_PATTERN = Pattern.compile("(?is)<tr[\\s>].*?</tr>");

    /** 标签 */
    private static final Pattern TAG_PATTERN = Pattern.compile("(?s)<[^>]*>");

    /**
     * The length bounds are inclusive: resetPassword accepts 6 and 20 characters and rejects 5 and
     * 21.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * One shared SecureRandom supplies the salt bytes for every saved password.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Set through the setter or created on first use by getAdjConfirmTemplateService; the other
     * methods reach it only through that getter, so the lazy creation always happens first.
     */
    private AdjConfirmTemplateService adjConfirmTemplateService;

    public AdjConfirmTemplateService getAdjConfirmTemplateService() {
        if (adjConfirmTemplateService == null) {
            adjConfirmTemplateService = DomainFactory.getInstance(AdjConfirmTemplateService.class);
        }
        return adjConfirmTemplateService;
    }

    public void setAdjConfirmTemplateService(AdjConfirmTemplateService adjConfirmTemplateService) {
        this.adjConfirmTemplateService = adjConfirmTemplateService;
    }

    /**
     * A new SWCDataServiceHelper is created on each call for the given entity.
     */
    private static SWCDataServiceHelper helper(String entity) {
        return new SWCDataServiceHelper(entity);
    }

    // ------------------------------------------------------------------ 调薪确认人员

    /**
     * 按调薪单统计调薪确认人员。
     *
     * @param adjApprovalBillIds 调薪单ID
     * @param keyword 人员姓名或工号关键字，可为空
     * @return key：有调薪确认人员的调薪单ID，value：统计项（见 STAT_* 常量）-> 人数
     */
    public Map<Long, Map<String, Integer>> countAdjConfirmStatistic(List<Long> adjApprovalBillIds, String keyword) {
        Map<Long, Map<String, Integer>> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return result;
        }
        QFilter filter = new QFilter("adjapprovalbill", "in", adjApprovalBillIds);
        // The keyword filter runs in memory after the query, so the counts cover only persons
        // whose name or employee number contains the trimmed keyword.
        DynamicObject[] persons = filterByKeyword(helper(ENTITY_CONFIRM_PERSON).query(CONFIRM_PERSON_FIELDS,
                new QFilter[]{filter}), keyword);
        for (DynamicObject person : persons) {
            // A bill gets a statistic map only when at least one person passes the filter, so
            // bills without persons are left out of the result instead of showing zeros.
            Map<String, Integer> stat = result.computeIfAbsent(person.getLong("adjapprovalbill"), key -> newStatistic());
            increase(stat, STAT_TOTAL);
            String sendStatus = person.getString("issend");
            // Any send code other than the sent code, null included, counts as not sent.
            increase(stat, AdjConfirmSendStatus.HAS_SENT.getCode().equals(sendStatus) ? STAT_HAS_SENT : STAT_NOT_SENT);
            String confirmStatus = person.getString("confirmstatus");
            if (AdjConfirmFeedbackStatus.CONFIRMED.getCode().equals(confirmStatus)) {
                increase(stat, STAT_CONFIRMED);
            } else if (AdjConfirmFeedbackStatus.REFUSED.getCode().equals(confirmStatus)) {
                increase(stat, STAT_REFUSED);
            } else {
                // Any code other than confirmed or refused, including null or an unknown code,
                // counts as not confirmed. E.g. persons (sent, confirmed, online) and (not sent,
                // null, offline) give total 2, hassent 1, notsent 1, confirmed 1, notconfirm 1,
                // refused 0, offline 1.
                increase(stat, STAT_NOT_CONFIRM);
            }
            // The offline count is kept apart from the send and feedback groups and overlaps them.
            if (AdjConfirmConfirmType.OFF_LINE.getCode().equals(person.getString("confirmtype"))) {
                increase(stat, STAT_OFFLINE);
            }
        }
        return result;
    }

    private static Map<String, Integer> newStatistic() {
        // LinkedHashMap keeps the keys in this display order, and every key starts at 0, so
        // increase always finds its key.
        Map<String, Integer> stat = new LinkedHashMap<>(8);
        for (String key : new String[]{STAT_TOTAL, STAT_NOT_SENT, STAT_HAS_SENT, STAT_NOT_CONFIRM,
                STAT_CONFIRMED, STAT_REFUSED, STAT_OFFLINE}) {
            stat.put(key, 0);
        }
        return stat;
    }

    private static void increase(Map<String, Integer> stat, String key) {
        // Relies on newStatistic having put every key; a key it does not hold would make get
        // return null and the unboxing throw.
        stat.put(key, stat.get(key) + 1);
    }

    /**
     * @return 调薪方案开启了调薪确认的调薪单ID，保持传入顺序
     */
    public List<Long> getEnableConfirmBill(List<Long> adjApprovalBillIds) {
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return new ArrayList<>(0);
        }
        DynamicObject[] bills = helper(ENTITY_ADJ_BILL).query("id,salaryadjscm.id,salaryadjscm.enableconfirm",
                new QFilter[]{new QFilter("id", "in", adjApprovalBillIds)});
        Set<Long> enableBillIds = new LinkedHashSet<>(bills.length);
        for (DynamicObject bill : bills) {
            // Bills whose scheme does not enable confirmation are left out, as are ids for which
            // no bill is found.
            if (bill.getBoolean("salaryadjscm.enableconfirm")) {
                enableBillIds.add(bill.getLong("id"));
            }
        }
        List<Long> result = new ArrayList<>(enableBillIds.size());
        // Rebuilding from the input list restores the caller's order and drops repeats, e.g. [3,
        // 1, 3] with both bills enabled gives [3, 1].
        for (Long billId : adjApprovalBillIds) {
            if (enableBillIds.contains(billId) && !result.contains(billId)) {
                result.add(billId);
            }
        }
        return result;
    }

    /**
     * @return key：调薪单ID，value：单据中调薪人员的调薪档案ID（去重）
     */
    public Map<Long, List<Long>> queryAdjApprovalPersonFileId(List<Long> adjApprovalBillIds) {
        Map<Long, List<Long>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return result;
        }
        // Rows are sorted by bill and then id, so each bill's file ids follow the order of its
        // person rows.
        DynamicObject[] persons = helper(ENTITY_ADJ_PERSON).query("id,adjapprbill,adjfile.id",
                new QFilter[]{new QFilter("adjapprbill", "in", adjApprovalBillIds)}, "adjapprbill,id");
        for (DynamicObject person : persons) {
            long fileId = person.getLong("adjfile.id");
            // Persons without a salary file (id 0) are skipped; a bill whose persons all lack
            // files gets no key at all.
            if (fileId == 0L) {
                continue;
            }
            List<Long> fileIds = result.computeIfAbsent(person.getLong("adjapprbill"), key -> new ArrayList<>(16));
            // A file shared by several persons of one bill is listed once.
            if (!fileIds.contains(fileId)) {
                fileIds.add(fileId);
            }
        }
        return result;
    }

    /**
     * 保存新的调薪确认人员，没有主键的先生成主键。
     */
    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersons) {
        if (adjConfirmPersons == null || adjConfirmPersons.length == 0) {
            return;
        }
        // One id is generated per object before the loop; ids[i] is used only for objects whose id
        // is still 0, so an object that already has an id leaves its generated id unused.
        long[] ids = ORM.create().genLongIds(ENTITY_CONFIRM_PERSON, adjConfirmPersons.length);
        Date now = new Date();
        for (int i = 0; i < adjConfirmPersons.length; i++) {
            DynamicObject person = adjConfirmPersons[i];
            if (person.getLong("id") == 0L) {
                person.set("id", ids[i]);
            }
            // Every inserted person starts with send count 0 and the same create time, replacing
            // any values the caller set.
            person.set("sendnum", 0);
            person.set("createtime", now);
        }
        helper(ENTITY_CONFIRM_PERSON).save(adjConfirmPersons);
    }

    /**
     * All persons of the bill in id order, narrowed only by the keyword.
     */
    public DynamicObject[] queryAdjConfirmPersonOfTotal(long adjApprovalBillId, String keyword) {
        return queryConfirmPersonOfBill(adjApprovalBillId, keyword, null);
    }

    /**
     * Persons of the bill whose send flag holds the not-sent code, in id order and narrowed by the
     * keyword.
     */
    public DynamicObject[] queryAdjConfirmPersonOfNotSent(long adjApprovalBillId, String keyword) {
        return queryConfirmPersonOfBill(adjApprovalBillId, keyword,
                new QFilter("issend", "=", AdjConfirmSendStatus.NOT_SENT.getCode()));
    }

    public DynamicObject[] queryAdjConfirmPersonOfHasSent(long adjApprovalBillId, String keyword) {
        return queryConfirmPersonOfBill(adjApprovalBillId, keyword,
                new QFilter("issend", "=", AdjConfirmSendStatus.HAS_SENT.getCode()));
    }

    /**
     * 线下确认页签：尚未反馈的人员，以及已经线下确认的人员。
     */
    public DynamicObject[] queryAdjConfirmPersonOfOfflineConfirm(long adjApprovalBillId, String keyword) {
        // The or-combination selects persons with no feedback yet together with persons already
        // confirmed offline, so persons who answered online are excluded.
        QFilter filter = new QFilter("confirmstatus", "=", AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode());
        filter.or(new QFilter("confirmtype", "=", AdjConfirmConfirmType.OFF_LINE.getCode()));
        return queryConfirmPersonOfBill(adjApprovalBillId, keyword, filter);
    }

    private DynamicObject[] queryConfirmPersonOfBill(long adjApprovalBillId, String keyword, QFilter statusFilter) {
        List<QFilter> filters = new ArrayList<>(2);
        // The bill filter and the optional status filter are passed as separate QFilters and must
        // both match; sorting by id gives a stable list order.
        filters.add(new QFilter("adjapprovalbill", "=", adjApprovalBillId));
        if (statusFilter != null) {
            filters.add(statusFilter);
        }
        DynamicObject[] persons = helper(ENTITY_CONFIRM_PERSON).query(CONFIRM_PERSON_FIELDS,
                filters.toArray(new QFilter[0]), "id");
        return filterByKeyword(persons, keyword);
    }

    private static DynamicObject[] filterByKeyword(DynamicObject[] persons, String keyword) {
        if (persons == null) {
            return new DynamicObject[0];
        }
        // A blank keyword returns the array unfiltered; otherwise the trimmed keyword is matched
        // as a substring of the name or employee number, e.g. "012" matches employee number E0123.
        if (StringUtils.isBlank(keyword)) {
            return persons;
        }
        String word = keyword.trim();
        return Arrays.stream(persons)
                .filter(person -> StringUtils.contains(person.getString("person.name"), word)
                        || StringUtils.contains(person.getString("employee.empnumber"), word))
                .toArray(DynamicObject[]::new);
    }

    /**
     * @return 调薪确认人员（id、sendnum、adjfile、adjapprovalbill、person 等）
     */
    public DynamicObject[] queryConfirmPerson(List<Long> adjConfirmPersonIds) {
        // Null or empty ids give an empty array without a query; the map methods below all build
        // on this method and therefore return empty maps for empty input.
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return new DynamicObject[0];
        }
        return helper(ENTITY_CONFIRM_PERSON).query(CONFIRM_PERSON_FIELDS,
                new QFilter[]{new QFilter("id", "in", adjConfirmPersonIds)});
    }

    public DynamicObject queryAdjConfirmPersonById(long adjConfirmPersonId) {
        return helper(ENTITY_CONFIRM_PERSON).queryOne(CONFIRM_PERSON_FIELDS, adjConfirmPersonId);
    }

    public Map<Long, DynamicObject> queryAdjConfirmPersonData(List<Long> adjConfirmPersonIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        // Entries follow the order in which the query returns rows, not the order of the ids
        // given.
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            result.put(person.getLong("id"), person);
        }
        return result;
    }

    /**
     * @return key：调薪确认人员ID，value：调薪单ID
     */
    public Map<Long, Long> queryAdjApprovalBillIds(List<Long> adjConfirmPersonIds) {
        Map<Long, Long> result = new LinkedHashMap<>(16);
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            result.put(person.getLong("id"), person.getLong("adjapprovalbill"));
        }
        return result;
    }

    /**
     * @return key：调薪确认人员ID，value：调薪档案ID（没有档案的人员不返回）
     */
    public Map<Long, Long> queryAdjFileByConfirmPerson(List<Long> adjConfirmPersonIds) {
        Map<Long, Long> result = new LinkedHashMap<>(16);
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            long fileId = person.getLong("adjfile.id");
            if (fileId != 0L) {
                result.put(person.getLong("id"), fileId);
            }
        }
        return result;
    }

    /**
     * @return key：调薪确认人员ID，value：HR人员ID（没有人员的不返回）
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjConfirmPersonIds) {
        Map<Long, Long> result = new LinkedHashMap<>(16);
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            long hrPersonId = person.getLong("person.id");
            if (hrPersonId != 0L) {
                result.put(person.getLong("id"), hrPersonId);
            }
        }
        return result;
    }

    public Map<Long, AdjConfirmFeedbackStatus> queryAdjConfirmFeedbackStatus(List<Long> adjConfirmPersonIds) {
        Map<Long, AdjConfirmFeedbackStatus> result = new LinkedHashMap<>(16);
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            AdjConfirmFeedbackStatus status = AdjConfirmFeedbackStatus.getByCode(person.getString("confirmstatus"));
            // A null or unknown feedback code is reported as NOT_CONFIRM, so every person found
            // has a status.
            result.put(person.getLong("id"), status == null ? AdjConfirmFeedbackStatus.NOT_CONFIRM : status);
        }
        return result;
    }

    public Map<Long, AdjConfirmSendStatus> queryAdjConfirmSendStatus(List<Long> adjConfirmPersonIds) {
        Map<Long, AdjConfirmSendStatus> result = new LinkedHashMap<>(16);
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            AdjConfirmSendStatus status = AdjConfirmSendStatus.getByCode(person.getString("issend"));
            // A null or unknown send code is likewise reported as NOT_SENT.
            result.put(person.getLong("id"), status == null ? AdjConfirmSendStatus.NOT_SENT : status);
        }
        return result;
    }

    /**
     * @return 未发送且未反馈的调薪确认人员ID，保持传入顺序
     */
    public List<Long> queryNeedSendConfirmPerson(List<Long> adjConfirmPersonIds) {
        List<Long> result = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return result;
        }
        Set<Long> needSend = new LinkedHashSet<>(16);
        for (DynamicObject person : queryConfirmPerson(adjConfirmPersonIds)) {
            // A person needs sending only when not yet marked as sent and without confirmed or
            // refused feedback; e.g. a person confirmed offline before any send is not included.
            if (!AdjConfirmSendStatus.HAS_SENT.getCode().equals(person.getString("issend"))
                    && !isFeedback(person.getString("confirmstatus"))) {
                needSend.add(person.getLong("id"));
            }
        }
        // Order and repeats are taken from the caller's list in the same way as in
        // getEnableConfirmBill.
        for (Long id : adjConfirmPersonIds) {
            if (needSend.contains(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    private static boolean isFeedback(String confirmStatus) {
        return AdjConfirmFeedbackStatus.CONFIRMED.getCode().equals(confirmStatus)
                || AdjConfirmFeedbackStatus.REFUSED.getCode().equals(confirmStatus);
    }

    /**
     * 标记已发送。首次发送记录发送时间；重复发送（催办）时催办次数加一。
     *
     * @param adjConfirmPersonIds 调薪确认人员ID
     * @param personExpiryDateMap 调薪确认链接失效时间
     * @param isRepeat 是否重复发送
     */
    public void markAsSendConfirm(List<Long> adjConfirmPersonIds, Map<Long, Date> personExpiryDateMap, boolean isRepeat) {
        // Ids that are not found are ignored, and nothing is written when none are found.
        DynamicObject[] persons = loadConfirmPersons(adjConfirmPersonIds);
        if (persons.length == 0) {
            return;
        }
        Date now = new Date();
        for (DynamicObject person : persons) {
            person.set("issend", AdjConfirmSendStatus.HAS_SENT.getCode());
            // Send time is set on every call, so after a reminder it holds the latest send.
            person.set("sendtime", now);
            // Expiry time changes only for persons with a non-null entry in the map; the others
            // keep their stored expiry.
            if (personExpiryDateMap != null && personExpiryDateMap.get(person.getLong("id")) != null) {
                person.set("expirytime", personExpiryDateMap.get(person.getLong("id")));
            }
            if (isRepeat) {
                // Each repeated send adds one to the reminder count, e.g. 2 becomes 3; a first
                // send leaves it as it is, and insertAdjConfirmPerson starts it at 0.
                person.set("sendnum", person.getInt("sendnum") + 1);
            }
        }
        helper(ENTITY_CONFIRM_PERSON).update(persons);
    }

    /**
     * 线下确认：未反馈的人员改为线下方式、已确认。已经线上反馈的人员保持原状态。
     */
    public void markAsOffLineConfirm(List<Long> adjConfirmPersonIds) {
        DynamicObject[] persons = loadConfirmPersons(adjConfirmPersonIds);
        List<DynamicObject> changed = new ArrayList<>(persons.length);
        Date now = new Date();
        for (DynamicObject person : persons) {
            // Persons with confirmed or refused feedback are left as they are, so an online
            // refusal is never turned into an offline confirmation.
            if (isFeedback(person.getString("confirmstatus"))) {
                continue;
            }
            person.set("confirmtype", AdjConfirmConfirmType.OFF_LINE.getCode());
            person.set("confirmstatus", AdjConfirmFeedbackStatus.CONFIRMED.getCode());
            person.set("confirmtime", now);
            changed.add(person);
        }
        if (!changed.isEmpty()) {
            helper(ENTITY_CONFIRM_PERSON).update(changed.toArray(new DynamicObject[0]));
        }
    }

    public void onLineConfirmAgree(long adjConfirmPersonId) {
        onLineFeedback(adjConfirmPersonId, AdjConfirmFeedbackStatus.CONFIRMED);
    }

    public void onLineConfirmRefuse(long adjConfirmPersonId) {
        onLineFeedback(adjConfirmPersonId, AdjConfirmFeedbackStatus.REFUSED);
    }

    /**
     * 线上反馈：只有未反馈的人员可以确认或拒绝。
     */
    private void onLineFeedback(long adjConfirmPersonId, AdjConfirmFeedbackStatus feedbackStatus) {
        DynamicObject[] persons = loadConfirmPersons(Collections.singletonList(adjConfirmPersonId));
        if (persons.length == 0) {
            throw new KDBizException(ResManager.loadKDString("调薪确认人员不存在或已删除。",
                    "AdjApprovalDomainService_0", "swc-hcdm-business", new Object[0]));
        }
        DynamicObject person = persons[0];
        // An unknown or null stored code is treated like not confirmed and accepts feedback; any
        // other known state is rejected, with its localized name in the message.
        AdjConfirmFeedbackStatus current = AdjConfirmFeedbackStatus.getByCode(person.getString("confirmstatus"));
        if (current != null && current != AdjConfirmFeedbackStatus.NOT_CONFIRM) {
            throw new KDBizException(ResManager.loadKDString("调薪确认状态为“{0}”，不能重复反馈。",
                    "AdjApprovalDomainService_1", "swc-hcdm-business", current.getNameParam().loadKDString()));
        }
        // Feedback status, online confirm type and confirm time are set together and written in
        // one update.
        person.set("confirmstatus", feedbackStatus.getCode());
        person.set("confirmtype", AdjConfirmConfirmType.ON_LINE.getCode());
        person.set("confirmtime", new Date());
        helper(ENTITY_CONFIRM_PERSON).update(persons);
    }

    private DynamicObject[] loadConfirmPersons(Collection<Long> adjConfirmPersonIds) {
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return new DynamicObject[0];
        }
        DynamicObject[] persons = helper(ENTITY_CONFIRM_PERSON).loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", adjConfirmPersonIds)});
        // A null load result becomes an empty array, so callers can loop over it without a null
        // check.
        return persons == null ? new DynamicObject[0] : persons;
    }

    // ------------------------------------------------------------------ 附件

    /**
     * @return key：调薪确认人员ID，value：附件（url、name、type 等），没有附件的人员为空列表
     */
    public Map<Long, List<Map<String, Object>>> getAdjConfirmAttachment(List<Long> adjConfirmPersonIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return result;
        }
        // Persons not found are absent from the map; found persons without stored data map to an
        // empty list.
        DynamicObject[] persons = helper(ENTITY_CONFIRM_PERSON).query("id,attachmentdata",
                new QFilter[]{new QFilter("id", "in", adjConfirmPersonIds)});
        for (DynamicObject person : persons) {
            result.put(person.getLong("id"), parseAttachments(person.getString("attachmentdata")));
        }
        return result;
    }

    /**
     * 替换调薪确认人员的附件，空列表表示清空附件。
     */
    public void updateAdjConfirmAttachment(Map<Long, List<Map<String, Object>>> personAttachmentMap) {
        if (personAttachmentMap == null || personAttachmentMap.isEmpty()) {
            return;
        }
        // Only the persons named as keys are loaded and updated; keys that match no person are
        // ignored.
        DynamicObject[] persons = loadConfirmPersons(personAttachmentMap.keySet());
        for (DynamicObject person : persons) {
            List<Map<String, Object>> attachments = personAttachmentMap.get(person.getLong("id"));
            // An empty or null list is stored as a single space, which parseAttachments reads back
            // as an empty list because it is blank.
            person.set("attachmentdata", CollectionUtils.isEmpty(attachments) ? " " : JSON.toJSONString(attachments));
        }
        helper(ENTITY_CONFIRM_PERSON).update(persons);
    }

    private static List<Map<String, Object>> parseAttachments(String attachmentJson) {
        if (StringUtils.isBlank(attachmentJson)) {
            return new ArrayList<>(0);
        }
        // The stored value is a JSON array of objects, parsed by fastjson into maps; a null parse
        // result becomes an empty list.
        List<Map<String, Object>> attachments = JSON.parseObject(attachmentJson,
                new TypeReference<List<Map<String, Object>>>() {
                });
        return attachments == null ? new ArrayList<>(0) : attachments;
    }

    // ------------------------------------------------------------------ 调薪单、方案

    /**
     * @param fields 查询字段，为空时加载完整单据
     * @param adjApprovalBillIds 调薪单ID
     * @return key：调薪单ID
     */
    public Map<Long, DynamicObject> queryAdjBillObjs(String fields, List<Long> adjApprovalBillIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return result;
        }
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", adjApprovalBillIds)};
        SWCDataServiceHelper billHelper = helper(ENTITY_ADJ_BILL);
        // A blank field list loads complete bills; otherwise only the named fields are queried.
        // Either way the result is keyed by the id read from each row.
        DynamicObject[] bills = StringUtils.isBlank(fields) ? billHelper.loadDynamicObjectArray(filters)
                : billHelper.query(fields, filters);
        for (DynamicObject bill : bills) {
            result.put(bill.getLong("id"), bill);
        }
        return result;
    }

    /**
     * @param fields 查询字段，为空时查询确认相关字段
     * @param scmIds 调薪方案ID
     * @return key：调薪方案ID
     */
    public Map<Long, DynamicObject> queryAdjSchema(String fields, List<Long> scmIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(scmIds)) {
            return result;
        }
        // A blank field list selects the confirmation settings: enable flag, transfer condition,
        // password type and template.
        String select = StringUtils.isBlank(fields) ? "id,enableconfirm,transcondition,passwordtype,adjconfirmtpl" : fields;
        DynamicObject[] schemes = helper(ENTITY_ADJ_SCHEME).query(select, new QFilter[]{new QFilter("id", "in", scmIds)});
        for (DynamicObject scheme : schemes) {
            result.put(scheme.getLong("id"), scheme);
        }
        return result;
    }

    // ------------------------------------------------------------------ 模板

    /**
     * @return key：调薪单ID，value：调薪方案上的调薪确认模板ID（没有模板的单据不返回）
     */
    public Map<Long, Long> queryTemplateIdByAdjApprovalBillIds(Set<Long> adjApprovalBillIds) {
        Map<Long, Long> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return result;
        }
        DynamicObject[] bills = helper(ENTITY_ADJ_BILL).query("id,salaryadjscm.id,salaryadjscm.adjconfirmtpl.id",
                new QFilter[]{new QFilter("id", "in", adjApprovalBillIds)});
        for (DynamicObject bill : bills) {
            // Bills whose scheme has no confirmation template (id 0) are left out of the map.
            long tplId = bill.getLong("salaryadjscm.adjconfirmtpl.id");
            if (tplId != 0L) {
                result.put(bill.getLong("id"), tplId);
            }
        }
        return result;
    }

    public Map<Long, String> queryMsgTemplateNumbers(Set<Long> adjConfirmTemplateIds) {
        // Empty input returns an empty map without calling the template service.
        if (CollectionUtils.isEmpty(adjConfirmTemplateIds)) {
            return new HashMap<>(0);
        }
        return getAdjConfirmTemplateService().queryMsgTemplateNumber(adjConfirmTemplateIds);
    }

    /**
     * @return key：调薪确认人员ID，value：所在调薪单的调薪确认模板
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(List<Long> adjConfirmPersonIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        // Resolved in three lookups: person to bill, bill to template id, and template id to
        // template object; a template shared by many persons is fetched only once.
        Map<Long, Long> personBillMap = queryAdjApprovalBillIds(adjConfirmPersonIds);
        if (personBillMap.isEmpty()) {
            return result;
        }
        Map<Long, Long> billTplMap = queryTemplateIdByAdjApprovalBillIds(new LinkedHashSet<>(personBillMap.values()));
        if (billTplMap.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> templates = getAdjConfirmTemplateService()
                .queryAdjConfirmTemplate(new LinkedHashSet<>(billTplMap.values()));
        for (Map.Entry<Long, Long> entry : personBillMap.entrySet()) {
            Long tplId = billTplMap.get(entry.getValue());
            // A person is dropped when its bill has no template or the template service does not
            // return that template id.
            DynamicObject template = tplId == null ? null : templates.get(tplId);
            if (template != null) {
                result.put(entry.getKey(), template);
            }
        }
        return result;
    }

    /**
     * @return key：调薪确认人员ID，value：模板中的变量名（按出现顺序去重）
     */
    public Map<Long, List<String>> queryAdjConfirmTemplateParamNames(List<Long> adjConfirmPersonIds) {
        Map<Long, List<String>> result = new LinkedHashMap<>(16);
        for (Map.Entry<Long, DynamicObject> entry : queryAdjConfirmTemplate(adjConfirmPersonIds).entrySet()) {
            // Names are parsed from each person's template content, so persons sharing a template
            // get equal lists.
            result.put(entry.getKey(), parseParamNames(entry.getValue().getString("content")));
        }
        return result;
    }

    /**
     * @return key：调薪确认模板ID，value：模板中的变量名（按出现顺序去重）
     */
    public Map<Long, List<String>> queryAdjConfirmTemplateContentById(Set<Long> adjConfirmTemplateIds) {
        Map<Long, List<String>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(adjConfirmTemplateIds)) {
            return result;
        }
        for (Map.Entry<Long, DynamicObject> entry : getAdjConfirmTemplateService()
                .queryAdjConfirmTemplate(adjConfirmTemplateIds).entrySet()) {
            result.put(entry.getKey(), parseParamNames(entry.getValue().getString("content")));
        }
        return result;
    }

    /**
     * 用调薪确认人员所在单据的模板生成确认文本。
     *
     * @param paramValues key：调薪确认人员ID，value：每个分录行一组变量值
     * @return key：调薪确认人员ID，value：HTML 文本；没有模板的人员不返回
     */
    public Map<Long, String> generateAdjConfirmTextWithParam(Map<Long, List<List<Map<String, String>>>> paramValues) {
        Map<Long, String> result = new LinkedHashMap<>(16);
        if (paramValues == null || paramValues.isEmpty()) {
            return result;
        }
        // Templates are looked up only for persons in paramValues; a person without a template is
        // skipped rather than given empty text.
        Map<Long, DynamicObject> templates = queryAdjConfirmTemplate(new ArrayList<>(paramValues.keySet()));
        for (Map.Entry<Long, List<List<Map<String, String>>>> entry : paramValues.entrySet()) {
            DynamicObject template = templates.get(entry.getKey());
            if (template == null) {
                continue;
            }
            result.put(entry.getKey(), fillTemplate(template.getString("content"), entry.getValue()));
        }
        return result;
    }

    /**
     * 按指定的模板与人员对应关系生成确认文本。
     *
     * @param paramValues key：调薪确认人员ID，value：每个分录行一组变量值
     * @param adjConfirmTplAndPersonMap key：调薪确认模板ID，value：使用该模板的调薪确认人员ID
     * @return key：调薪确认人员ID，value：HTML 文本
     */
    public Map<Long, String> generateAdjConfirmTextWithParamByTpl(Map<Long, List<List<Map<String, String>>>> paramValues,
            Map<Long, List<Long>> adjConfirmTplAndPersonMap) {
        Map<Long, String> result = new LinkedHashMap<>(16);
        if (adjConfirmTplAndPersonMap == null || adjConfirmTplAndPersonMap.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> templates = getAdjConfirmTemplateService()
                .queryAdjConfirmTemplate(new LinkedHashSet<>(adjConfirmTplAndPersonMap.keySet()));
        for (Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
            DynamicObject template = templates.get(entry.getKey());
            if (template == null || entry.getValue() == null) {
                continue;
            }
            // Each listed person gets text from this template; a person with no values gets the
            // template with every variable replaced by an empty string and every repeated row
            // removed.
            for (Long personId : entry.getValue()) {
                List<List<Map<String, String>>> values = paramValues == null ? null : paramValues.get(personId);
                result.put(personId, fillTemplate(template.getString("content"), values));
            }
        }
        return result;
    }

    /**
     * 模板变量及其显示名称
     */
    public Map<String, String> getVarParamMap() {
        return getAdjConfirmTemplateService().createVarParamMap();
    }

    /**
     * 模板内容中的变量名，按出现顺序去重。
     */
    static List<String> parseParamNames(String content) {
        List<String> names = new ArrayList<>(16);
        if (StringUtils.isBlank(content)) {
            return names;
        }
        Matcher matcher = VAR_PATTERN.matcher(content);
        while (matcher.find()) {
            // Names are trimmed, so ${ person.name } and ${person.name} count as one, and empty
            // ${} entries are dropped; e.g. "${a} ${b} ${a}" gives [a, b].
            String name = matcher.group(1).trim();
            if (!name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * 用变量值填充模板：含分录变量的表格行按分录行重复，其余变量取第一组值。没有值的变量替换为空。
     */
    static String fillTemplate(String content, List<List<Map<String, String>>> rowValues) {
        if (StringUtils.isBlank(content)) {
            return "";
        }
        List<Map<String, String>> rows = new ArrayList<>(16);
        if (rowValues != null) {
            // Each inner list holds the maps of one entry row; they are merged in order with
            // putAll, so when two maps of the same row share a key, the later map's value is used.
            for (List<Map<String, String>> rowMaps : rowValues) {
                if (rowMaps == null) {
                    continue;
                }
                Map<String, String> merged = new HashMap<>(16);
                for (Map<String, String> rowMap : rowMaps) {
                    if (rowMap != null) {
                        merged.putAll(rowMap);
                    }
                }
                rows.add(merged);
            }
        }
        // Variables outside repeated rows take their values from the first row only, or become
        // empty when there are no rows.
        Map<String, String> first = rows.isEmpty() ? Collections.<String, String>emptyMap() : rows.get(0);
        StringBuffer repeated = new StringBuffer(content.length());
        Matcher rowMatcher = ROW_PATTERN.matcher(content);
        // Each table row is matched from <tr to the nearest </tr>; rows without an entryentity
        // variable are copied unchanged here and filled with the first row's values in the final
        // pass.
        while (rowMatcher.find()) {
            String row = rowMatcher.group();
            String replacement = row;
            if (containsEntryVar(row)) {
                // A row holding an entry variable is written once per value row, each copy filled
                // with that row's values, e.g. two value rows turn one <tr> into two; with no
                // value rows the row disappears.
                StringBuilder builder = new StringBuilder(row.length() * Math.max(1, rows.size()));
                for (Map<String, String> values : rows) {
                    builder.append(replaceVars(row, values));
                }
                replacement = builder.toString();
            }
            // quoteReplacement makes appendReplacement copy $ and backslash in the row text
            // literally.
            rowMatcher.appendReplacement(repeated, Matcher.quoteReplacement(replacement));
        }
        rowMatcher.appendTail(repeated);
        // The final pass replaces every variable still present with the first row's values.
        return replaceVars(repeated.toString(), first);
    }

    private static boolean containsEntryVar(String text) {
        Matcher matcher = VAR_PATTERN.matcher(text);
        while (matcher.find()) {
            // After trimming, only a name starting with entryentity. marks a row as repeating.
            if (matcher.group(1).trim().startsWith("entryentity.")) {
                return true;
            }
        }
        return false;
    }

    private static String replaceVars(String text, Map<String, String> values) {
        Matcher matcher = VAR_PATTERN.matcher(text);
        StringBuffer buffer = new StringBuffer(text.length());
        while (matcher.find()) {
            // A missing value becomes an empty string, and every value has &, < and > escaped
            // before it is inserted.
            String value = values.get(matcher.group(1).trim());
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(escapeHtml(value == null ? "" : value)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    private static String escapeHtml(String value) {
        // & is replaced first so the & of the later &lt; and &gt; is not escaped a second time;
        // e.g. "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 查询调薪确认模板变量取值用的调薪人员数据（完整加载，可按属性路径取值）。
     *
     * @param properties 模板变量
     * @param adjApprovalBillIds 调薪单ID
     * @param personIds HR人员ID
     * @return 调薪人员（hcdm_adjapprperson）
     */
    public DynamicObject[] queryAdjConfirmTemplateParamValue(List<String> properties, Set<Long> adjApprovalBillIds,
            Set<Long> personIds) {
        // Both id sets must be non-empty, otherwise no query runs; the properties list is only
        // logged and does not narrow what is loaded.
        if (CollectionUtils.isEmpty(adjApprovalBillIds) || CollectionUtils.isEmpty(personIds)) {
            return new DynamicObject[0];
        }
        LOGGER.info("AdjApprovalDomainService queryAdjConfirmTemplateParamValue properties: {}", properties);
        // Persons are loaded in full so template variables can be read by any property path; the
        // bill filter and the person filter must both match.
        DynamicObject[] persons = helper(ENTITY_ADJ_PERSON).loadDynamicObjectArray(new QFilter[]{
                new QFilter("adjapprbill", "in", adjApprovalBillIds), new QFilter("person.id", "in", personIds)});
        return persons == null ? new DynamicObject[0] : persons;
    }

    // ------------------------------------------------------------------ PDF

    /**
     * 生成调薪确认通知 PDF，每个调薪确认人员一个附件。
     */
    public PrtAttach doGenerateAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        // The application service supplies preview data per confirm-person id; buildPdfAttach
        // reads personname, personnumber and confirmtext from each entry.
        AdjApprovalApplicationService applicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<String, Object>> previewParams = applicationService.queryAdjConfirmPreviewParam(adjConfirmPersonIds);
        return buildPdfAttach(adjConfirmPersonIds, previewParams, false);
    }

    /**
     * 按页面传入的模板和数据生成调薪确认 PDF（参数见 AdjApprovalApplicationService.queryAdjConfirmPreviewParam）。
     */
    public PrtAttach doGenerateAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
        // Person ids come from the adjConfirmTplAndPersonMap entry of the page parameters, and the
        // whole parameter map is passed on to the application service with them.
        List<Long> personIds = getPersonIdsOfParameter(parameterMap);
        AdjApprovalApplicationService applicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<String, Object>> previewParams = applicationService.queryAdjConfirmPreviewParam(personIds, parameterMap);
        return buildPdfAttach(personIds, previewParams, true);
    }

    /**
     * 打印调薪确认通知：生成 PDF 后交给打印服务，由指定打印机打印。
     */
    public void printAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId) {
        PrintService.print(printerId, doGenerateAdjConfirmPDF(adjConfirmPersonIds));
    }

    public void printAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
        // A null map or a missing printerId entry passes a null printer id to the print service.
        Object printerId = parameterMap == null ? null : parameterMap.get("printerId");
        PrintService.print(printerId == null ? null : printerId.toString(), doGenerateAdjConfirmPDFForOnePage(parameterMap));
    }

    @SuppressWarnings("unchecked")
    private static List<Long> getPersonIdsOfParameter(Map<String, Object> parameterMap) {
        List<Long> personIds = new ArrayList<>(16);
        if (parameterMap == null) {
            return personIds;
        }
        Object tplAndPerson = parameterMap.get("adjConfirmTplAndPersonMap");
        if (tplAndPerson instanceof Map) {
            // Map values that are collections are flattened in iteration order; each id is parsed
            // from its text, so numbers and strings both work, and a repeated id is added once.
            for (Object ids : ((Map<Object, Object>) tplAndPerson).values()) {
                if (ids instanceof Collection) {
                    for (Object id : (Collection<Object>) ids) {
                        if (id != null && !personIds.contains(Long.valueOf(id.toString()))) {
                            personIds.add(Long.valueOf(id.toString()));
                        }
                    }
                }
            }
        }
        return personIds;
    }

    /**
     * 每人一个 PDF：批量的存为临时文件（路径为临时文件下载参数），单据页面的存入附件服务（路径为附件路径）。
     */
    private PrtAttach buildPdfAttach(List<Long> adjConfirmPersonIds, Map<Long, Map<String, Object>> previewParams,
            boolean asAttachment) {
        PrtAttach prtAttach = new PrtAttach();
        // The task id is a UUID without dashes, 32 hex characters, and also names the upload
        // folder for page requests.
        prtAttach.setTaskId(UUID.randomUUID().toString().replace("-", ""));
        List<PrtAttach.AttachDetail> details = new ArrayList<>(adjConfirmPersonIds.size());
        String title = ResManager.loadKDString("调薪确认通知", "AdjApprovalDomainService_2", "swc-hcdm-business", new Object[0]);
        for (Long personId : adjConfirmPersonIds) {
            Map<String, Object> preview = previewParams.get(personId);
            // Persons without preview data get no PDF, so there can be fewer details than ids
            // given.
            if (preview == null) {
                continue;
            }
            List<String> lines = new ArrayList<>(32);
            lines.add(title);
            // Each PDF starts with the title, then a "name (number)" line, then the confirmation
            // text as plain lines.
            lines.add(String.valueOf(preview.get("personname")) + "（" + preview.get("personnumber") + "）");
            lines.addAll(htmlToLines((String) preview.get("confirmtext")));
            byte[] pdf = PrintService.renderPdf(lines);
            String fileName = title + "_" + preview.get("personname") + "(" + preview.get("personnumber") + ").pdf";
            PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
            detail.setAttachId(String.valueOf(personId));
            detail.setFileName(fileName);
            detail.setFileType("pdf");
            // Page requests upload the PDF to the attachment service under
            // /hcdm/adjconfirm/<taskId>/<personId>.pdf and keep the path it returns.
            if (asAttachment) {
                detail.setFilePath(FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName,
                        "/hcdm/adjconfirm/" + prtAttach.getTaskId() + "/" + personId + ".pdf", new ByteArrayInputStream(pdf))));
            } else {
                // Batch requests keep the PDF in the temporary file cache for 3600 seconds; only
                // the query string after the first ? of the URL is stored, or the whole URL when
                // it has none.
                String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, pdf, 3600);
                detail.setFilePath(url.contains("?") ? url.substring(url.indexOf('?') + 1) : url);
            }
            details.add(detail);
        }
        prtAttach.setAttachDetail(details);
        return prtAttach;
    }

    private static List<String> htmlToLines(String html) {
        List<String> lines = new ArrayList<>(16);
        if (StringUtils.isBlank(html)) {
            return lines;
        }
        // Line breaks come from <br> and closing block tags, and table cells are separated by two
        // spaces; e.g. "<tr><td>A</td><td>B</td></tr>" gives the line "A  B".
        String text = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</(p|div|tr|h[1-6]|li)>", "\n")
                .replaceAll("(?i)</t[dh]>", "  ");
        // After tags are stripped, &nbsp;, &lt; and &gt; are decoded and &amp; last, so text
        // escaped by escapeHtml comes back as it was.
        text = TAG_PATTERN.matcher(text).replaceAll("").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
        // Blank lines are dropped and the other lines trimmed.
        for (String line : text.split("\n")) {
            if (StringUtils.isNotBlank(line)) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    // ------------------------------------------------------------------ 调薪确认密码

    /**
     * 设置调薪确认密码：6 到 20 位，必须同时包含字母和数字。
     */
    public ValidateResult resetPassword(String password, long hrPersonId) {
        ValidateResult result = new ValidateResult(ErrorLevel.Error);
        List<String> errors = new ArrayList<>(2);
        // Both rules are always checked, so one password can report two errors; e.g. "abc" fails
        // both the length and the content rule.
        if (StringUtils.isBlank(password) || password.length() < PASSWORD_MIN_LENGTH
                || password.length() > PASSWORD_MAX_LENGTH) {
            errors.add(ResManager.loadKDString("密码长度须为{0}到{1}位。", "AdjApprovalDomainService_3",
                    "swc-hcdm-business", PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH));
        }
        // A null password fails this rule as well; a blank one fails the length rule and usually
        // this one too.
        if (password == null || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            errors.add(ResManager.loadKDString("密码须同时包含字母和数字。", "AdjApprovalDomainService_4",
                    "swc-hcdm-business", new Object[0]));
        }
        // On any error nothing is saved and the failed result carries the messages; otherwise the
        // result is returned as constructed, after the account is saved.
        if (!errors.isEmpty()) {
            result.setErrorList(errors);
            result.failed();
            return result;
        }
        saveAdjConfirmAccount(password, hrPersonId);
        return result;
    }

    /**
     * 保存调薪确认密码（加盐 SHA-256），已有账号时覆盖密码。
     */
    public void saveAdjConfirmAccount(String password, long hrPersonId) {
        SWCDataServiceHelper accountHelper = helper(ENTITY_CONFIRM_ACCOUNT);
        // Each HR person has one account: an existing one is overwritten, otherwise a new object
        // gets a generated id, the person and a create time.
        DynamicObject account = accountHelper.loadDynamicObject(new QFilter[]{new QFilter("person", "=", hrPersonId)});
        Date now = new Date();
        if (account == null) {
            account = accountHelper.generateEmptyDynamicObject();
            account.set("id", ORM.create().genLongId(ENTITY_CONFIRM_ACCOUNT));
            account.set("person", hrPersonId);
            account.set("createtime", now);
        }
        // A new salt is drawn on every save, so saving the same password again stores a different
        // hash.
        String salt = newSalt();
        account.set("salt", salt);
        account.set("password", hash(password, salt));
        account.set("modifytime", now);
        accountHelper.saveOne(account);
    }

    public boolean verifyPassword(String password, long hrPersonId) {
        if (password == null) {
            return false;
        }
        DynamicObject account = helper(ENTITY_CONFIRM_ACCOUNT).queryOne("id,person,password,salt",
                new QFilter[]{new QFilter("person", "=", hrPersonId)});
        if (account == null) {
            return false;
        }
        // The input is hashed with the stored salt and compared with the stored hex digest; a null
        // password or a missing account returns false.
        return StringUtils.equals(account.getString("password"), hash(password, account.getString("salt")));
    }

    /**
     * @return key：HR人员ID，value：调薪确认账号
     */
    public Map<Long, DynamicObject> queryAdjConfirmAccount(List<Long> hrPersonIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(hrPersonIds)) {
            return result;
        }
        DynamicObject[] accounts = helper(ENTITY_CONFIRM_ACCOUNT).query("id,person,createtime,modifytime",
                new QFilter[]{new QFilter("person", "in", hrPersonIds)});
        for (DynamicObject account : accounts) {
            result.put(account.getLong("person"), account);
        }
        return result;
    }

    private static String newSalt() {
        // 16 random bytes written as 32 lowercase hex characters.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        StringBuilder hex = new StringBuilder(32);
        for (byte b : salt) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static String hash(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest covers the salt text followed by the password, in UTF-8, with a null salt
            // counted as empty; the result is 64 lowercase hex characters.
            byte[] bytes = digest.digest((StringUtils.defaultString(salt) + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown as a business exception with the same message.
            throw new KDBizException(e.getMessage());
        }
    }

    // ------------------------------------------------------------------ 调薪字段配置

    /**
     * 取组织可用的调薪字段配置：已启用、适用于该组织（或未指定组织）且归属类型相同，按编码排序。
     */
    public DynamicObject[] getAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        QFilter filter = new QFilter("enable", "=", "1");
        // A blank attribution type does not filter by type.
        if (StringUtils.isNotBlank(attributionType)) {
            filter.and(new QFilter("attributiontype", "=", attributionType));
        }
        // Loaded in number order, which both lists below keep.
        DynamicObject[] cfgs = helper(ENTITY_FIELD_CFG).loadDynamicObjectArray(new QFilter[]{filter}, "number");
        if (cfgs == null) {
            return new DynamicObject[0];
        }
        long orgId = createOrgId == null ? 0L : createOrgId;
        List<DynamicObject> ownOrg = new ArrayList<>(cfgs.length);
        List<DynamicObject> shared = new ArrayList<>(cfgs.length);
        for (DynamicObject cfg : cfgs) {
            long cfgOrgId = cfg.getLong("createorg.id");
            // Configs of the given org come first, then configs with no org, and configs of other
            // orgs are dropped; with a null or 0 org only the configs without an org are returned.
            if (cfgOrgId == orgId && orgId != 0L) {
                ownOrg.add(cfg);
            } else if (cfgOrgId == 0L) {
                shared.add(cfg);
            }
        }
        ownOrg.addAll(shared);
        return ownOrg.toArray(new DynamicObject[0]);
    }

    public DynamicObject getAdjFieldCfgById(Long pkId) {
        // Null or 0 returns null without a query.
        if (pkId == null || pkId == 0L) {
            return null;
        }
        return helper(ENTITY_FIELD_CFG).loadDynamicObject(pkId);
    }

    /**
     * @param attributionType 归属类型，为空时取全部
     * @return 调薪信息明细字段，适用于该归属类型或未区分归属类型
     */
    public DynamicObject[] getAdjDetailFields(String attributionType) {
        List<QFilter> filters = new ArrayList<>(1);
        if (StringUtils.isNotBlank(attributionType)) {
            // Matches the given type or a single space, the value that stands for fields without
            // an attribution type.
            filters.add(new QFilter("attributiontype", "in", Lists.newArrayList(attributionType, " ")));
        }
        DynamicObject[] fields = helper(ENTITY_DETAIL_FIELD).loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        return fields == null ? new DynamicObject[0] : fields;
    }

}
