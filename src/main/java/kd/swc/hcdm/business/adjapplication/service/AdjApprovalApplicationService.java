/*
 * Manages salary adjustment confirmation. It creates one confirmation-person record per adjustment
 * file of a bill, builds each person's confirmation text from template fields, and sends notices
 * through the message center while recording send state. It also takes online agree or refuse
 * answers and offline confirmations with uploaded attachments, and it checks guest logins by
 * phone, image code, SMS code and password. Most methods resolve ids through two chains, both via
 * the injected domain services: confirmation person to file to HR person to contact or system
 * user, and confirmation person to bill to confirmation template to message template to channel.
 * Feedback flows back to the bill's person rows through syncAdjApprovalDetailToAdjFile and a
 * batched SQL update. Extension plugins can supply the download file name, the printed text,
 * contrast property values and the SMS resend limit.
 */
package kd.swc.hcdm.business.adjapplication.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.engine.msg.MessageTemplateCalculate;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRStreamUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSupportPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPrintExtService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.service.AdjApprovalDomainService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hcdm.business.adjapprbill.AdjApprovalGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprBillSynService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.GradeAndRankNameHelper;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.LoginVerifyCodeHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPlugin;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginByDepEmp;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginForCand;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchManager;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hcdm.common.enums.SynOperationEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;

/**
 * 调薪确认应用服务
 */
@HrDomainEntity
public class AdjApprovalApplicationService {

    private static final Log logger = LogFactory.getLog(AdjApprovalApplicationService.class);

    /**
     * 小数位数
     */
    private static final int SAVESCALE = 2;

    /**
     * Matches any span from '<' to the next '>', so "a<b>c" matches. A template parameter name
     * that contains such a span is treated as markup, not a field path, and is skipped when values
     * are collected, both in setPropertyParamValue and in queryAdjConfirmTemplateParamValue.
     */
    public static final Pattern HTML_PATTERN = Pattern.compile("<([^>]*)>");

    /**
     * None of the methods create the domain services, so they must be set through the setters
     * before any call. Otherwise the first call that uses one throws a NullPointerException.
     */
    private AdjApprovalDomainService adjApprovalDomainService;

    private AdjFileApplicationService adjFileApplicationService;

    private AdjFileDomainService adjFileDomainService;


    /**
     * Hard cap on how many times an SMS-channel confirmation may be sent. checkSmsNumLimit uses
     * the smaller of this and the extension value, so an extension returning 150 still yields 100,
     * while one returning 10 yields 10.
     */
    private static final int SMS_SENDNUM_LIMIT = 100;

    private String getAdjApprPerProperties() {
        return SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");
    }

    public AdjFileApplicationService getAdjFileApplicationService() {
        return adjFileApplicationService;
    }

    public void setAdjFileApplicationService(AdjFileApplicationService adjFileApplicationService) {
        this.adjFileApplicationService = adjFileApplicationService;
    }

    public AdjApprovalDomainService getAdjApprovalDomainService() {
        return adjApprovalDomainService;
    }

    public void setAdjApprovalDomainService(AdjApprovalDomainService adjApprovalDomainService) {
        this.adjApprovalDomainService = adjApprovalDomainService;
    }

    public AdjFileDomainService getAdjFileDomainService() {
        return adjFileDomainService;
    }

    public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
        this.adjFileDomainService = adjFileDomainService;
    }

    /**
     * 根据调薪单id生成调薪确认人信息
     *
     * @param adjApprovalBillIds 调薪单id
     */
    public void createAdjConfirmPerson(List<Long> adjApprovalBillIds) {

        // 统计确认状态
        Map<Long, Map<String, Integer>> feedbackStatistic = adjApprovalDomainService.countAdjConfirmStatistic(adjApprovalBillIds, null);
        // 过滤掉已经生成过调薪确认的单据
        adjApprovalBillIds = adjApprovalBillIds.stream().filter(aLong -> !feedbackStatistic.containsKey(aLong)).collect(Collectors.toList());

        // 过滤不需要进行调薪确认的调薪单
        adjApprovalBillIds = adjApprovalDomainService.getEnableConfirmBill(adjApprovalBillIds);
        // A bill that already appears as a key in the confirmation statistics is skipped as a
        // whole, so files added to it later are not picked up here. createAdjConfirmPersonByFileId
        // covers single files and does no such check. When no bill survives both filters, no file
        // query is made at all.
        if (adjApprovalBillIds.isEmpty()) {
            return;
        }

        // 查询调薪单中人员的调薪资料
        Map<Long, List<Long>> approvalPersonFileIds = adjApprovalDomainService.queryAdjApprovalPersonFileId(adjApprovalBillIds);
        for (Map.Entry<Long, List<Long>> entry : approvalPersonFileIds.entrySet()) {
            Long billId = entry.getKey();
            // File ids are inserted in slices of at most 500 per bill, so 1,200 files give inserts
            // of 500, 500 and 200. Each slice does its own person and employee lookups, which
            // keeps both the IN lists and the insert batches bounded.
            List<List<Long>> partition = Lists.partition(entry.getValue(), 500);
            for (List<Long> fileIds : partition) {
                List<DynamicObject> insertObjs = createAdjConfirmPersonObj(billId, fileIds);
                if (CollectionUtils.isNotEmpty(insertObjs)) {
                    adjApprovalDomainService.insertAdjConfirmPerson(insertObjs.toArray(new DynamicObject[0]));
                }
            }
        }
    }

    /**
     * 通过调薪资料id创建调薪确认人
     *
     * @param billId               调薪单id
     * @param approvalPersonFileIds 调薪资料id
     */
    public void createAdjConfirmPersonByFileId(Long billId, List<Long> approvalPersonFileIds) {

        // Unlike createAdjConfirmPerson, this does not look at existing statistics or at whether
        // the bill needs confirmation, and it does not slice the list. The caller must pass only
        // files that still lack a confirmation record, or duplicates are inserted.
        List<DynamicObject> insertObjs = createAdjConfirmPersonObj(billId, approvalPersonFileIds);
        if (CollectionUtils.isNotEmpty(insertObjs)) {
            adjApprovalDomainService.insertAdjConfirmPerson(insertObjs.toArray(new DynamicObject[0]));
        }
    }

    private List<DynamicObject> createAdjConfirmPersonObj(Long billId, List<Long> approvalPersonFileIds) {
        // Null or empty input gives an immutable empty list, which both callers treat as nothing
        // to insert.
        if (CollectionUtils.isEmpty(approvalPersonFileIds)) {
            return Collections.emptyList();
        }
        // 查询人员
        Map<Long, Long> filePersonIdMap = adjFileDomainService.queryHrPersonId(Lists.newArrayList(approvalPersonFileIds));
        // 查询雇员
        Map<Long, Long> fileEmployeeIdMap = adjFileDomainService.queryEmployeeId(Lists.newArrayList(approvalPersonFileIds));

        List<DynamicObject> insertObjs = Lists.newArrayListWithExpectedSize(approvalPersonFileIds.size());
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjconfirmperson");
        for (Long fileId : approvalPersonFileIds) {
            // Every new record starts in the same initial state: not confirmed, confirm type
            // online, not sent. repeatSendAdjConfirm and submitOfflineConfirm filter on these
            // feedback and send states, so any change to the initial codes changes who can be
            // resent or confirmed offline.
            DynamicObject object = new DynamicObject(entityType);
            object.set("adjapprovalbill", billId);
            object.set("adjfile", fileId);
            object.set("person", filePersonIdMap.get(fileId));
            object.set("employee", fileEmployeeIdMap.get(fileId));
            object.set("confirmstatus", AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode());
            // 线上确认
            object.set("confirmtype", AdjConfirmConfirmType.ON_LINE.getCode());
            object.set("issend", AdjConfirmSendStatus.NOT_SENT.getCode());

            insertObjs.add(object);
        }
        return insertObjs;
    }


    /**
     * 调薪确认信息统计表
     *
     * @param adjApprovalBillIds
     * @return
     */
    public Map<Long, Map<String, Integer>> countAdjConfirmStatistic(List<Long> adjApprovalBillIds, String keyword) {
        return adjApprovalDomainService.countAdjConfirmStatistic(adjApprovalBillIds, keyword);
    }

    /**
     * 查询调薪确认所有人员
     *
     * @param adjApprovalBillId
     * @return
     */
    public DynamicObject[] queryAllConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfTotal(adjApprovalBillId, keyword);
    }

    /**
     * 调薪确认--待发送tab--查询未发送的人员
     *
     * @param adjApprovalBillId
     * @param keyword
     * @return
     */
    public DynamicObject[] queryWaitSendConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfNotSent(adjApprovalBillId, keyword);
    }

    /**
     * 调薪确认--已发送--查询已发送的人员
     *
     * @param adjApprovalBillId
     * @param keyword
     * @return
     */
    public DynamicObject[] queryHasSentConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfHasSent(adjApprovalBillId, keyword);
    }

    /**
     * 线下确认 查询需要线下确认的员工
     *
     * @param adjApprovalBillId
     * @return
     */
    public DynamicObject[] queryOfflineConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfOfflineConfirm(adjApprovalBillId, keyword);
    }

    /**
     * 查询调薪确认人员
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @return key: 调薪确认人员ID，value: 调薪确认人员实体
     */
    public Map<Long, DynamicObject> queryConfirmPerson(List<Long> adjConfirmPersonIds) {
        DynamicObject[] result = adjApprovalDomainService.queryConfirmPerson(adjConfirmPersonIds);
        // Collectors.toMap throws IllegalStateException if two returned records share an id. Ids
        // with no record are absent from the map, and no match at all gives an empty map.
        return Arrays.stream(result).collect(Collectors.toMap(key -> key.getLong("id"), Function.identity()));
    }

    /**
     * 查看员工附件
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @param toZip              压缩成zip包
     * @return 返回附件链接
     * <p>
     * Map<Long, List<Map<String, Object>>>
     * 第一个Long: 调薪确认人员ID
     * <p>
     * 第二个Map: 附件数据, 一个 或者 多个
     */
    public Map<Long, List<Map<String, Object>>> getConfirmPersonAttachment(List<Long> adjConfirmPersonIds, boolean toZip) {
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<Map<String, Object>>> adjConfirmAttachment = this.adjApprovalDomainService
                .getAdjConfirmAttachment(adjConfirmPersonIds);
        // Without zipping, the domain result is returned unchanged: one list of attachment maps
        // per confirmation person. The zip path below reads url, name and type from each of those
        // maps.
        if (!toZip) {
            return adjConfirmAttachment;
        }

        // 获取组织
        Map<Long, Long> personToBillMap = adjApprovalDomainService.queryAdjApprovalBillIds(adjConfirmPersonIds);
        Map<Long, DynamicObject> billObjMap
                = adjApprovalDomainService.queryAdjBillObjs(null, Lists.newArrayList(personToBillMap.values()));
        // The zip name uses only the organization of the first confirmation person's bill. Persons
        // from bills of other organizations still go into the archive, but their organizations do
        // not appear in the name.
        DynamicObject billObj = billObjMap.get(personToBillMap.get(adjConfirmPersonIds.get(0)));

        FileService service
                = FileServiceFactory.getAttachmentFileService();

        HashMap<String, Integer> fileNumMap = Maps.newHashMapWithExpectedSize(16);
        List<Pair<String, byte[]>> subFileList = Lists.newArrayListWithExpectedSize(10);
        for (List<Map<String, Object>> maps : adjConfirmAttachment.values()) {
            for (Map<String, Object> file : maps) {
                // 计算出filepath
                String path = (String) file.get("url");
                // The file-service path is the text after the last "path=" in the attachment URL,
                // so ".../download?path=/a/b.pdf" yields "/a/b.pdf".
                path = path.substring(path.lastIndexOf("path=") + 5);
                String name = (String) file.get("name");
                String type = (String) file.get("type");
                // Repeated names get a counter so zip entries stay unique. Three files named a.pdf
                // of type pdf become a.pdf (count 0, stored as 1), a(1).pdf (count 1, stored as 2)
                // and a(2).pdf. The renamed form takes its extension from the type field, not from
                // the original name.
                Integer existNum = fileNumMap.getOrDefault(name, 0);
                if (existNum == 0) {
                    fileNumMap.put(name, 1);
                } else{
                    fileNumMap.put(name, existNum+1);
                    String nameWithoutType = name.substring(0, name.lastIndexOf('.'));
                    name = nameWithoutType + "(" + existNum + ")." + type;
                }
                // try-with-resources closes each stream. A read failure is logged and that file is
                // left out of the archive; the rest of the zip is still built.
                try (InputStream inputStream = service.getInputStream(path)) {
                    byte[] bytes = HRStreamUtils.readInputStream(inputStream);
                    subFileList.add(Pair.create(name, bytes));
                } catch (IOException e) {
                    logger.error("调薪确认人员附件压缩失败", e);
                }
            }
        }
        // When no file could be read, an empty map is returned instead of an empty archive.
        if (subFileList.isEmpty()) {
            return Collections.emptyMap();
        }
        // 压缩文件
        byte[] zipFileBytes = zipFiles(subFileList);
        String msg = ResManager.loadKDString("调薪确认", "AdjApprovalApplicationService_10", "swc-hcdm-business", new Object[0]);
        // The name follows organization_label_date.zip, with the date taken from
        // SWCInteDateTimeUtil.formateDate for the current time and the label from the localized
        // resource.
        String zipName = MessageFormat.format("{0}_{1}_{2}.{3}",
                billObj.getString("org.name"),
                msg,
                SWCInteDateTimeUtil.formateDate(new Date()),
                "zip");
        // 保存为临时文件
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(zipName, zipFileBytes, 5_000);
        // Zip mode returns exactly one entry, keyed by the first requested confirmation person.
        // Its single map holds the absolute temp-file URL, so callers must not expect one entry
        // per person here.
        Map<String, Object> map = Collections.singletonMap("url", UrlService.getDomainContextUrl() + "/" + url);
        return Collections.singletonMap(adjConfirmPersonIds.get(0), Collections.singletonList(map));
    }

    /**
     * Builds the archive in memory and deflates each entry. A duplicate entry name makes
     * putNextEntry throw ZipException, which is an IOException, so it surfaces as the
     * KDBizException about repeated file names. getConfirmPersonAttachment renames duplicates
     * before calling this.
     */
    private  byte[] zipFiles(List<Pair<String, byte[]>> subFileList) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            try (ZipOutputStream out = new ZipOutputStream(bos)) {
                for (Pair<String, byte[]> subFile : subFileList) {
                    ZipEntry entry = new ZipEntry(subFile.getKey());
                    entry.setMethod(ZipEntry.DEFLATED);
                    out.putNextEntry(entry);
                    out.write(subFile.getValue());
                    out.closeEntry();
                    out.flush();
                }
                // 必须先关闭,否则将生成一个损坏文件
                out.close();
                // close finishes the archive by writing the central directory into bos, so
                // toByteArray must come after it. Reading bos earlier returns the incomplete
                // bytes.
                byte[] bytes = bos.toByteArray();
                bos.close();
                return bytes;
            }
        } catch (IOException e) {
            logger.error("压缩文件流处理失败", e);
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("生成压缩文件失败，请检查文件名是否重复。", "AdjApprovalApplicationService_7", "swc-hcdm-business", new Object[0])), new Object[0]);
        }
    }

    /**
     * 预览调薪确认PDF
     *
     * @param adjConfirmPersonIds
     * @return
     */
    public List<String> previewAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        // One print task yields one attachment detail per generated PDF. Each detail becomes a
        // print download URL built from the shared task id and that detail's attach id, so the
        // list length follows the attachment count, not the input count.
        PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDF(adjConfirmPersonIds);
        String openUrlTpl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        List<String> urls = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        for (PrtAttach.AttachDetail attachDetail : prtAttach.getAttachDetail()) {
            String openUrl = String.format(openUrlTpl, prtAttach.getTaskId(), attachDetail.getAttachId());
            urls.add(openUrl);
        }
        return urls;
    }

    /**
     * 批量生成下载链接
     *
     * @param adjConfirmPersonIds
     * @return
     */
    public List<String> downloadAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDF(adjConfirmPersonIds);
        Map<Long, Long> fileIdMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
        Map<Long, DynamicObject> personObjs
                = adjFileDomainService.queryFileBizInfo(Lists.newArrayList(fileIdMap.values()), "person.name,employee.empnumber");
        List<String> urls = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        ResManager.loadKDString("调薪确认通知_{0}({1}).{2}", "AdjApprovalApplicationService_6", "swc-hcdm-business", new Object[0]);
        // Links are built only when the number of person info records equals the number of
        // generated attachments; on any mismatch the list comes back empty, never partial. Each
        // link passes the attachment's file path as the query string of the temp-file download
        // endpoint.
        if (personObjs.size() == prtAttach.getAttachDetail().size()) {
            for (int i = 0; i < prtAttach.getAttachDetail().size(); i++) {

                PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(i);
                String url = String.format(Locale.ROOT,
                        UrlService.getDomainContextUrl() + "/tempfile/download.do?%s", attachDetail.getFilePath());
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * 调薪单据单独下载pdf
     *
     * @param parameterMap
     * @return
     */
    public String downloadAdjConfirmPDFOnePage(Map<String, Object> parameterMap) {
        PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDFForOnePage(parameterMap);

        List<String> urls = Lists.newArrayListWithCapacity(10);
        // The default name is filled with today's year, month and day plus the attachment's file
        // type. The year goes through String.valueOf because MessageFormat would otherwise format
        // the int with a grouping separator, putting a thousands comma into a four-digit year.
        String fileName = ResManager.loadKDString("调薪确认_{0}年{1}月{2}日.{3}", "AdjApprovalApplicationService_14", "swc-hcdm-business", new Object[0]);
        Date date = new Date();
        int year = SWCDateTimeUtils.getYear(date);
        int month = SWCDateTimeUtils.getMonth(date);
        int day = SWCDateTimeUtils.getDay(date);
        for (int i = 0; i < prtAttach.getAttachDetail().size(); i++) {
            PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(i);
            String uploadFileUrl = UrlService.getAttachmentFullUrl(attachDetail.getFilePath());
            String formatName = MessageFormat.format(fileName,
                    String.valueOf(year),
                    month,
                    day,
                    attachDetail.getFileType());

            // A non-empty file name from the extension replaces the date-based name entirely. It
            // is fetched again for every attachment with the same parameter map.
            String filename = this.getDownLoadFileName(parameterMap);
            if (SWCStringUtils.isNotEmpty(filename)) {
                formatName = filename;
            }
            uploadFileUrl = uploadFileUrl + "&fileName=" + formatName;
            urls.add(uploadFileUrl);
        }
        // Only the first URL is returned, or an empty string when the print produced no
        // attachment.
        return urls.isEmpty() ? "" : urls.get(0);
    }

    /**
     * 打印pdf
     *
     */
    public void doPrintAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId) {
        adjApprovalDomainService.printAdjConfirmPDF(adjConfirmPersonIds, printerId);
    }

    /**
     * 打印 单据pdf
     *
     * @param parameterMap
     */
    public void doPrintAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
        adjApprovalDomainService.printAdjConfirmPDFForOnePage(parameterMap);
    }

    /**
     * 查询调薪确认人员对应调薪资料中人员信息
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @return 返回调薪确认人员ID对应的调薪资料中人员信息列表
     * <p>
     * 其中key:调薪确认人员id ,value:人员信息，包括
     * personname、personnumber、headsculpture、company、depempadminorg、job、
     * phone、peremail、joblevel、jobgrade、gender、feedbackstatus、confirmtext
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(
            List<Long> adjConfirmPersonIds) {
        // A null parameter map selects the branch that reads template fields from stored
        // confirmation data rather than from caller-supplied rows.
        return queryAdjConfirmPreviewParam(adjConfirmPersonIds, null);
    }

    /**
     * 查询调薪确认人员对应调薪资料中人员信息
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @return 返回调薪确认人员ID对应的调薪资料中人员信息列表
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(
            List<Long> adjConfirmPersonIds, Map<String, Object> parameterMap) {

        // 调薪确认人员和调薪资料是1对1的关系
        Map<Long, Long> adjFileIdsMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
        // All later lookups fan out from this map. File ids serve for file and job-level data, HR
        // person ids for contact and personal attributes, and confirmation person ids for feedback
        // status and text.
        ArrayList<Long> adjFileIds = Lists.newArrayList(adjFileIdsMap.values());
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(adjConfirmPersonIds);
        Map<Long, Long> employeePersonIdMap = adjFileDomainService.queryEmployeePersonId(Lists.newArrayList(adjFileIds));

        ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());

        // 调薪资料中的人员、员工及任职信息
        Map<Long, DynamicObject> adjFileObjs = adjFileDomainService
                .queryFileBizInfo(adjFileIds, "person.name,employee.empnumber,person.headsculpture,empposorgrel.company.name,depemp.adminorg.name, job.name");
        // 通信方式
        Map<Long, DynamicObject> hrContactObjs = adjFileDomainService.queryPersonContactInfo(hrPersonIds, "phone,peremail");
        //个人属性
        Map<Long, DynamicObject> personPernontspropObjs = adjFileDomainService.queryPersonPernontsprop(hrPersonIds, "gender.name");
        // 级别信息
        Map<Long, DynamicObject> jobLevelObjs = adjFileDomainService.queryJobLevel(Lists.newArrayList(employeePersonIdMap.values()), "joblevel.name,jobgrade.name");

        // 获取反馈状态
        Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap
                = adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
        // 生成确认文本
        Map<Long, String> textMap;
        // A null or empty parameter map means stored data: field names come from each person's
        // configured template and values from queryAdjConfirmTemplateParamValue. Otherwise the
        // caller supplies which template applies to which persons, plus the row data, which
        // queryAdjConfirmTemplateParamValueByMap turns into values.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(parameterMap)) {
            // 获取 编辑项 名称列表
            Map<Long, List<String>> confirmTemplateParams
                    = adjApprovalDomainService.queryAdjConfirmTemplateParamNames(adjConfirmPersonIds);
            // 编辑项名称集合
            Set<String> paramNames = Sets.newHashSet();
            // Field names of all templates are merged into one set. Each person's values are
            // therefore fetched for the union of fields, not just the fields of their own
            // template.
            confirmTemplateParams.forEach((key, value) -> paramNames.addAll(value));

            Map<Long, List<List<Map<String, String>>>> paramValues
                    = queryAdjConfirmTemplateParamValue(adjConfirmPersonIds, paramNames);
            // 根据编辑项值以及配置模板生成html 文本
            // person_id => html文本
            textMap = adjApprovalDomainService.generateAdjConfirmTextWithParam(paramValues);
        } else {
            // 按传入的模板与人员对应关系生成文本
            Object adjConfirmTplAndPersonMapObj = parameterMap.get("adjConfirmTplAndPersonMap");
            // A missing adjConfirmTplAndPersonMap leaves an empty map. No template content is then
            // queried and no text is produced for anyone in this branch.
            Map<Long, List<Long>> adjConfirmTplAndPersonMap = new HashMap<>(16);
            if (adjConfirmTplAndPersonMapObj != null) {
                adjConfirmTplAndPersonMap = (Map<Long, List<Long>>) adjConfirmTplAndPersonMapObj;
            }
            // 获取 编辑项 名称列表
            Map<Long, List<String>> confirmTemplateParams
                    = adjApprovalDomainService.queryAdjConfirmTemplateContentById(adjConfirmTplAndPersonMap.keySet());
            // 编辑项名称集合
            Set<String> paramNames = Sets.newHashSet();
            confirmTemplateParams.forEach((key, value) -> paramNames.addAll(value));

            Map<Long, List<List<Map<String, String>>>> paramValues
                    = queryAdjConfirmTemplateParamValueByMap(adjConfirmTplAndPersonMap, paramNames, parameterMap);

            // 根据编辑项值以及配置模板生成html 文本
            // person_id => html文本
            textMap = adjApprovalDomainService.generateAdjConfirmTextWithParamByTpl(paramValues, adjConfirmTplAndPersonMap);


            // The generated texts are written back into the caller's map under
            // adjConfirmPersonTextMap. Whoever holds the map afterwards can read them, including
            // the getPrintContent event, which is handed this same map.
            parameterMap.put("adjConfirmPersonTextMap", textMap);
        }
        // 获取编辑的配置内容
        Map<Long, String> textContentMap = this.getPrintContent(parameterMap);
        if (textContentMap != null && !textContentMap.isEmpty()) {
            textMap = textContentMap;
        }
        HashMap<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // There is one result entry per confirmation person that has a file. Each must have a file
        // record and a feedback status, since both are used without null checks. Contact, job
        // level and gender are optional, and their keys are simply left out when missing.
        for (Map.Entry<Long, Long> personFile : adjFileIdsMap.entrySet()) {
            Long confirmPersonId = personFile.getKey();
            Long fileId = personFile.getValue();
            Long hrPersonId = hrPersonIdMap.get(confirmPersonId);
            // 编辑项
            Map<String, Object> map = Maps.newHashMap();
            //调薪资料表单
            DynamicObject fileObj = adjFileObjs.get(fileId);
            map.put("personname", fileObj.getString("person.name"));
            map.put("personnumber", fileObj.getString("employee.empnumber"));
            map.put("headsculpture", fileObj.getString("person.headsculpture"));
            map.put("company", fileObj.getString("empposorgrel.company.name"));
            map.put("depempadminorg", fileObj.getString("depemp.adminorg.name"));
            map.put("job", fileObj.getString("job.name"));
            // 通信方式
            DynamicObject hrContactObj = hrContactObjs.get(hrPersonId);
            if (hrContactObj != null) {
                map.put("phone", hrContactObj.getString("phone"));
                map.put("peremail", hrContactObj.getString("peremail"));
            }

            // 级别信息
            DynamicObject jobLevelObj = jobLevelObjs.get(employeePersonIdMap.get(fileId));
            if (jobLevelObj != null) {
                map.put("joblevel", jobLevelObj.getString("joblevel.name"));
                map.put("jobgrade", jobLevelObj.getString("jobgrade.name"));
            }

            //个人属性
            DynamicObject pernontspropDyObj = personPernontspropObjs.get(hrPersonId);
            if (pernontspropDyObj != null) {
                map.put("gender", pernontspropDyObj.getString("gender.name"));
            }

            AdjConfirmFeedbackStatus adjConfirmFeedbackStatus = feedbackStatusMap.get(confirmPersonId);
            map.put("feedbackstatus", adjConfirmFeedbackStatus.getCode());

            // html文本
            map.put("confirmtext", textMap.get(confirmPersonId));

            resultMap.put(confirmPersonId, map);
        }
        return resultMap;
    }

    private Map<Long, List<List<Map<String, String>>>> queryAdjConfirmTemplateParamValueByMap(Map<Long, List<Long>> adjConfirmTplAndPersonMap, Set<String> paramNames, Map<String, Object> parameterMap) {
        // dataRowMainMap holds header values per confirmation person id, and dataRowItemMap holds
        // each person's list of detail rows. Both are cast unchecked from the caller's map, so
        // wrong value types only fail when their entries are read.
        Map<Long, Map<String, Object>> dataRowMainMap = (Map<Long, Map<String, Object>>) parameterMap.get("dataRowMainMap");
        Map<Long, List<Map<String, Object>>> dataRowItemMap = (Map<Long, List<Map<String, Object>>>) parameterMap.get("dataRowItemMap");
        Map<Long, List<List<Map<String, String>>>> result = Maps.newHashMapWithExpectedSize(16);
        // With neither map supplied the result is empty. With only one supplied, the other becomes
        // an empty map, so getTplParamValueMap treats header-only and rows-only input alike.
        if (dataRowMainMap == null && dataRowItemMap == null) {
            return result;
        }
        if (dataRowMainMap == null) {
            dataRowMainMap = new HashMap<>();
        }
        if (dataRowItemMap == null) {
            dataRowItemMap = new HashMap<>();
        }
        if (adjConfirmTplAndPersonMap == null) {
            return result;
        }
        // Persons are flattened across all templates. A person listed under two templates appears
        // twice here but ends up as one result entry, since both writes use the same key.
        List<Long> adjConfirmPersonIds = new ArrayList<>(16);
        for (Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
            adjConfirmPersonIds.addAll(entry.getValue());
        }
        List<String> properties = new ArrayList<>(paramNames);
        Map<Long, List<List<Map<String, String>>>> tplParamValueMap = getTplParamValueMap(dataRowMainMap, dataRowItemMap, adjConfirmPersonIds, properties);

        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            // Every flattened person gets an entry. The value is an empty list when neither header
            // values nor rows produced anything.
            List<List<Map<String, String>>> getAdjConfirmPersonAllParamList = tplParamValueMap.get(adjConfirmPersonId);
            result.put(adjConfirmPersonId, getAdjConfirmPersonAllParamList);
        }

        return result;
    }

    private Map<Long, List<List<Map<String, String>>>> getTplParamValueMap(Map<Long, Map<String, Object>> dataRowMainMap, Map<Long, List<Map<String, Object>>> dataRowItemMap, List<Long> adjConfirmPersonIds, List<String> properties) {
        // Builds, per person, a list of one-map lists in the same shape as
        // queryAdjConfirmTemplateParamValue, one inner list per row. Each row starts from a fresh
        // copy of the header values, and its own values overwrite them. Header {a=1} with rows
        // [{b=2}, {a=9, b=3}] gives [[{a=1, b=2}], [{a=9, b=3}]].
        Map<Long, List<List<Map<String, String>>>> tplParamValueMap = new HashMap<>(16);
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            // 字段-字段值
            List<List<Map<String, String>>> adjFileAllParamList = Lists.newArrayListWithExpectedSize(10);
            // 单据分录行及人员分录行
            List<Map<String, Object>> list = dataRowItemMap.get(adjConfirmPersonId);
            // Without detail rows, a person still gets one entry built from header values alone.
            if (CollectionUtils.isEmpty(list)) {
                Map<String, String> paramMap = setPropertyParamValue(dataRowMainMap, properties, adjConfirmPersonId);
                this.addParamList(adjFileAllParamList, paramMap);
            } else {
                for (Map<String, Object> map : list) {
                    Map<String, String> paramMap = setPropertyParamValue(dataRowMainMap, properties, adjConfirmPersonId);
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        Object valueObj = entry.getValue();
                        // Every key in the row is copied, not only template field names, and a
                        // null value becomes an empty string.
                        paramMap.put(key, valueObj == null ? "" : String.valueOf(valueObj));
                    }
                    this.addParamList(adjFileAllParamList, paramMap);
                }
            }
            tplParamValueMap.put(adjConfirmPersonId, adjFileAllParamList);
        }
        return tplParamValueMap;
    }

    private void addParamList(List<List<Map<String, String>>> adjFileAllParamList, Map<String, String> paramMap) {
        // Empty maps are dropped. A person with no header entry and no rows therefore ends with an
        // empty list, not a list holding an empty map.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        List<Map<String, String>> paramMapList = Lists.newArrayListWithExpectedSize(1);
        paramMapList.add(paramMap);
        adjFileAllParamList.add(paramMapList);
    }

    private Map<String, String> setPropertyParamValue(Map<Long, Map<String, Object>> dataRowMainMap, List<String> properties, Long id) {
        // Only template field names are read from the header map. Markup-like names are skipped, a
        // person with no header entry yields an empty map, and null values become empty strings.
        // It is called once per row, so every row works on its own map.
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(properties.size());
        // 转换属性为参数值
        for (String property : properties) {
            if (HTML_PATTERN.matcher(property).find()) {
                continue;
            }
            Map<String, Object> mainValueMap = dataRowMainMap.get(id);
            if (mainValueMap == null) {
                continue;
            }
            Object valueObj = mainValueMap.get(property);

            paramMap.put(property, valueObj == null ? "" : String.valueOf(valueObj));
        }
        return paramMap;
    }


    /**
     * 获取单据下载文件名称
     *
     * @param parameterMap 数据map
     * @return 返回下载的名称
     */
    private String getDownLoadFileName(Map<String, Object> parameterMap) {
        // Runs the print extension point with AdjConfirmPrintExtService as the built-in
        // implementation; callReplaceIfPresent lets a registered extension act in its place. The
        // method returns whatever file name the event holds afterwards, and
        // downloadAdjConfirmPDFOnePage ignores it when empty.
        AdjConfirmPrintEvent event = new AdjConfirmPrintEvent(this);
        event.setParameterMap(parameterMap);
        HRPluginProxy<IAdjConfirmPrintExtService> pluginProxy =
                HRPlugInProxyFactory.create(new AdjConfirmPrintExtService(),
                        IAdjConfirmPrintExtService.class,
                        "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService#setDownLoadFileName", null);
        pluginProxy.callReplaceIfPresent(plugin -> {
            plugin.setDownLoadFileName(event);
            return null;
        });
        return event.getFileName();
    }

    /**
     * 获取编辑的配置内容
     *
     * @param parameterMap
     * @return
     */
    private Map<Long, String> getPrintContent(Map<String, Object> parameterMap) {
        // Uses the same extension mechanism as getDownLoadFileName, here for the last printed
        // text. The returned map is keyed by confirmation person id, and
        // queryAdjConfirmPreviewParam uses it in place of the generated texts when it is
        // non-empty.
        AdjConfirmPrintEvent event = new AdjConfirmPrintEvent(this);
        event.setParameterMap(parameterMap);
        // 服务
        HRPluginProxy<IAdjConfirmPrintExtService> pluginProxy =
                HRPlugInProxyFactory.create(new AdjConfirmPrintExtService(),
                        IAdjConfirmPrintExtService.class,
                        "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService#getLastPrintContent"
                        , null);
        pluginProxy.callReplaceIfPresent(plugin -> {
            plugin.getLastPrintContent(event);
            return null;
        });
        return event.getTextContentMap();
    }

    /**
     * 查询调薪确认参数值
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @param paramNames          调薪确认参数名列表
     * @return 调薪确认人员ID对应的调薪确认参数值列表
     */
    private Map<Long, List<List<Map<String, String>>>> queryAdjConfirmTemplateParamValue(
            List<Long> adjConfirmPersonIds, Set<String> paramNames) {

        // Resolves each confirmation person's bill, HR person and file, then fetches bill data
        // carrying the template fields for those bills and persons. From that data it builds, per
        // bill and per file, one single-map list per detail row. Each confirmation person then
        // maps to its file's row list, and persons whose bill has no data are left out.
        Map<Long, List<List<Map<String, String>>>> result = Maps.newHashMapWithExpectedSize(adjConfirmPersonIds.size());
        Map<Long, DynamicObject> adjConfirmPersonDatas = adjApprovalDomainService.queryAdjConfirmPersonData(adjConfirmPersonIds);
        Set<Long> adjApprovalBillIdSet = Sets.newHashSet();
        adjConfirmPersonDatas.forEach((key, value) -> adjApprovalBillIdSet.add(value.getLong("adjapprovalbill")));

        Set<Long> personIdSet = Sets.newHashSet();
        adjConfirmPersonDatas.forEach((key, value) -> personIdSet.add(value.getLong("person.id")));

        Set<Long> adjFileIdSet = Sets.newHashSet();
        adjConfirmPersonDatas.forEach((key, value) -> adjFileIdSet.add(value.getLong("adjfile.id")));

        // 调薪确认模板编辑字段
        List<String> properties = new ArrayList<>(paramNames);
        DynamicObject[] dataObjs = adjApprovalDomainService.queryAdjConfirmTemplateParamValue(properties,
                adjApprovalBillIdSet, personIdSet);

        // 判断一下 dataObjs是否为空
        if (dataObjs.length == 0) {
            return result;
        }

        // Property metadata comes from the first record. It is only used to look up the detail
        // entry's calctype combo; without an entryentity, entryPropertySet stays null and calctype
        // names are left out.
        DataEntityPropertyCollection propertySet = dataObjs[0].getDataEntityType().getProperties();
        DataEntityPropertyCollection entryPropertySet = null;
        EntryProp entryProp = (EntryProp) propertySet.get("entryentity");
        if (entryProp != null) {
            entryPropertySet = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        }

        // 薪酬项是否使用职级，用于显示金额标准范围
        List<DynamicObject> dataList = Arrays.asList(dataObjs);
        // Per-bill flags for whether each salary item uses ranks. They are read only when
        // formatting a grade-rank standard range further down.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprGridHelper.getItemUseRankFlagDb(dataList);
        Map<Long, List<DynamicObject>> dataMaps = new HashMap<>();
        // Groups records by bill id. putIfAbsent returns null on first sight, when the new list
        // already holds the record; afterwards it returns the existing list, and Optional appends
        // the record to it. Records r1 and r2 of bill 7 thus give {7=[r1, r2]}.
        dataList.forEach(object -> Optional.ofNullable(dataMaps.putIfAbsent(object.getLong("adjapprbill"), new ArrayList<>(Collections.singletonList(object)))).ifPresent(list -> list.add(object)));

        // Employment relation data is loaded once for all records and is used only for the
        // adminorg field.
        Set<Long> empIds = dataList.stream().map(data -> data.getLong("adjfile.empposorgrel.id")).collect(Collectors.toSet());
        Map<Long, DynamicObject> empposorgrelData = adjFileDomainService.getEmpposorgrelData(empIds);

        Map<Long, Map<Long, List<List<Map<String, String>>>>> tplParamValueMap = Maps.newHashMapWithExpectedSize(dataObjs.length);
        for (Map.Entry<Long, List<DynamicObject>> dataMap : dataMaps.entrySet()) {
            Long adjApprovalBillId = dataMap.getKey();
            List<DynamicObject> adjApprovalBillValues = dataMap.getValue();
            // 调薪资料map
            Map<Long, List<DynamicObject>> dataMapByAdjFileIds = Maps.newHashMapWithExpectedSize(adjApprovalBillValues.size());

            // The same grouping idiom, applied per file id within one bill.
            adjApprovalBillValues.forEach(object -> Optional.ofNullable(dataMapByAdjFileIds.putIfAbsent(object.getLong("adjfile.id"), new ArrayList<>(Collections.singletonList(object)))).ifPresent(list -> list.add(object)));

            // 按调薪资料组装参数值
            Map<Long, List<List<Map<String, String>>>> adjFileParamMap = Maps.newHashMapWithExpectedSize(adjFileIdSet.size());
            for (Long adjFile : dataMapByAdjFileIds.keySet()) {
                List<DynamicObject> dataMapDyObjs = dataMapByAdjFileIds.get(adjFile);
                // 字段-字段值
                List<List<Map<String, String>>> adjFileAllParamList = Lists.newArrayListWithExpectedSize(adjApprovalBillValues.size());
                for (DynamicObject dataMapDyObj : dataMapDyObjs) {
                    DynamicObjectCollection entryEntity = dataMapDyObj.getDynamicObjectCollection("entryentity");
                    // Each non-empty detail row yields its own param map wrapped in a one-element
                    // list, so a file with three rows gives three inner lists. The map is rebuilt
                    // for every row, so header fields repeat in each.
                    for (DynamicObject entryentity : entryEntity) {
                        if (SWCObjectUtils.isEmpty(entryentity)) {
                            continue;
                        }
                        // 单据分录行
                        List<Map<String, String>> paramMapList = Lists.newArrayListWithExpectedSize(adjApprovalBillValues.size());
                        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(properties.size());
                        for (String property : properties) {
                            if (HTML_PATTERN.matcher(property).find()) {
                                continue;
                            }
                            //调薪资料行政组织值
                            if (property.equals("adjfile.empposorgrel.adminorg")) {
                                DynamicObject empposorgrel = empposorgrelData.get(dataMapDyObj.getLong("adjfile.empposorgrel.id"));
                                if (!SWCObjectUtils.isEmpty(empposorgrel)) {
                                    if (empposorgrel.containsProperty("adminorg")) {
                                        paramMap.put(property, SWCStringUtils.isEmpty(empposorgrel.getString("adminorg.name")) ? " " : empposorgrel.getString("adminorg.name"));
                                    }
                                }
                                continue;
                            }
                            // 默认字段值
                            Object propertyObj = "";
                            // get throws for a field path the entity does not know. The value then
                            // stays an empty string and processing continues, so an unknown
                            // template field renders blank and does not abort the whole text.
                            try {
                                propertyObj = dataMapDyObj.get(property);
                            } catch (Exception e) {
                                // 页面无法识别的字段，跳过
                                logger.error("页面无法识别的字段 跳过：{}", e.getMessage());
                            }
                            // 分录字段取分录行的值
                            if (property.startsWith("entryentity.")) {
                                // Entry fields are read from the current row after stripping the
                                // entryentity. prefix, so entryentity.currency reads this row's
                                // currency.
                                propertyObj = entryentity.get(property.replaceAll("entryentity.", ""));
                            }
                            // 下拉框显示对应的名称
                            if (property.equals("entryentity.calctype")) {
                                if (!SWCObjectUtils.isEmpty(propertyObj) && entryPropertySet != null) {
                                    ComboProp property1 = (ComboProp) entryPropertySet.get("calctype");
                                    if (property1 != null) {
                                        String itemName = property1.getItemByName(propertyObj.toString());
                                        paramMap.put(property, itemName);
                                    }
                                }
                                continue;
                            }
                            // 字段值转换为String
                            if (propertyObj instanceof DynamicObject) {
                                // Reference fields show their name, or a single space when the
                                // reference or its name is empty.
                                if (!SWCObjectUtils.isEmpty(dataMapDyObj.get(property))) {
                                    DynamicObject dy = (DynamicObject) dataMapDyObj.get(property);
                                    paramMap.put(property, SWCStringUtils.isEmpty(dy.getString("name")) ? " " : dy.getString("name"));
                                } else {
                                    paramMap.put(property, " ");
                                }
                            } else if (propertyObj instanceof BigDecimal) {
                                // These ratio fields print as percentages with two decimals,
                                // rounded HALF_DOWN. Stored fractions are multiplied by 100 first,
                                // so 0.1234 becomes 12.34%. actualrange and the two suggested
                                // bounds are already percentages and are only rounded, so 5.555
                                // becomes 5.55%, because an exact half rounds down. An empty value
                                // puts nothing into the map.
                                Set<String> percents =
                                        Sets.newHashSet("entryentity.presalarypercent", "entryentity.presalaryseeprate",
                                                "entryentity.suggestminrange", "entryentity.suggestmaxrange", "entryentity.actualrange",
                                                "entryentity.salarypercent", "entryentity.salaryseeprate");
                                if (percents.contains(property)) {
                                    if (!SWCObjectUtils.isEmpty(propertyObj)) {
                                        // 转化为百分数
                                        BigDecimal propertyObjData = (BigDecimal) propertyObj;
                                        BigDecimal multiplyResult = null;
                                        // 执行范围、建议调薪幅度无需乘以100
                                        if (!"entryentity.actualrange".equals(property)
                                                && !"entryentity.suggestminrange".equals(property)
                                                && !"entryentity.suggestmaxrange".equals(property)) {
                                            multiplyResult = propertyObjData.multiply(new BigDecimal(100));
                                        } else {
                                            multiplyResult = propertyObjData;
                                        }
                                        // 保留2位小数
                                        BigDecimal bigDecimal = multiplyResult.setScale(AdjApprovalApplicationService.SAVESCALE, BigDecimal.ROUND_HALF_DOWN);
                                        paramMap.put(property, bigDecimal.toString() + "%");
                                    }
                                } else {
                                    // Any other decimal is an amount formatted with the currency
                                    // of the current row, so a header amount field also takes the
                                    // row's currency.
                                    DynamicObject currency = (DynamicObject) entryentity.get("currency");
                                    paramMap.put(property, AdjApprovalGridHelper.formatAmountValue((BigDecimal) propertyObj, currency));
                                }
                            } else if (propertyObj instanceof Date) {
                                // Dates are formatted with the fixed yyyy-MM-dd pattern, whatever
                                // the user's locale.
                                paramMap.put(property, SWCDateTimeUtils.format((Date) propertyObj, "yyyy-MM-dd"));
                            } else {
                                Set<String> amountStdRangeSet = Sets.newHashSet("entryentity.amountstdrange");
                                // The amount standard range is turned into a readable grade or
                                // rank range. Every other value falls back to its string form,
                                // with an empty value shown as a single space.
                                if (amountStdRangeSet.contains(property)) {
                                    if (propertyObj != null) {
                                        String calcType = entryentity.getString("calctype");
                                        String personRange = entryentity.getString("salargrel");
                                        // 如果是职级计算规则
                                        if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                                            GradeAndRankNameEntity gradeAndRankNameEntity = GradeAndRankNameHelper.getGradeAndRankNameFromMatchGradeRankRel(Lists.newArrayList(personRange));
                                            Boolean isUseRank = DecAdjApprGridHelper.checkItemUseRankDb(entryentity, itemUseRankFlag);
                                            AmountStdRangeEntity amountStdRangeEntity = GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(personRange, isUseRank, gradeAndRankNameEntity);
                                            String amountStdRangeName = GradeAndRankNameHelper.formatGradeAndRankRangeName(JSON.toJSONString(amountStdRangeEntity), gradeAndRankNameEntity);
                                            amountStdRangeName = amountStdRangeName == null ? " " : amountStdRangeName;
                                            paramMap.put(property, amountStdRangeName);
                                            continue;
                                        }

                                        // Otherwise the value is JSON, and OrderedField keeps the
                                        // parsed fields in their text order. A non-empty position
                                        // map with ranks takes priority, the no-rank grade list is
                                        // used only when that map is empty, and with neither the
                                        // field shows a single space.
                                        AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(propertyObj.toString(), AmountStdRangeEntity.class, Feature.OrderedField);
                                        String amountStdRangeDisplayName = null;
                                        if (amountStdRangeEntity != null) {
                                            Map<Long, List<kd.sdk.swc.hcdm.common.Pair<Long, Long>>> amountStdRangeMap = amountStdRangeEntity.getPositionInfo();
                                            List<kd.sdk.swc.hcdm.common.Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
                                            GradeAndRankNameEntity gradeAndRankNameEntity = DecAdjApprGridHelper.getMatchGradeAndRankNameEntity(amountStdRangeMap, positionInfoOfNotUseRank);
                                            if (MapUtils.isNotEmpty(amountStdRangeMap)) {
                                                // 显示职等/等级--范围
                                                amountStdRangeDisplayName = DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(amountStdRangeMap, gradeAndRankNameEntity);
                                            } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                                                // 不使用职级时的职等范围
                                                amountStdRangeDisplayName = DecAdjApprGridHelper.buildAllMatchGradeRangeName(positionInfoOfNotUseRank, gradeAndRankNameEntity);
                                            }
                                        }
                                        amountStdRangeDisplayName = amountStdRangeDisplayName == null ? " " : amountStdRangeDisplayName;
                                        paramMap.put(property, SWCObjectUtils.isEmpty(propertyObj) ? " " : amountStdRangeDisplayName);
                                    }
                                } else {
                                    paramMap.put(property, SWCObjectUtils.isEmpty(propertyObj) ? " " : String.valueOf(propertyObj));
                                }
                            }
                        }

                        // paramMapList holds just this row's map and is added once per row.
                        // Re-putting the same list object under the same file id on each row still
                        // leaves one entry per file.
                        paramMapList.add(paramMap);
                        adjFileAllParamList.add(paramMapList);
                        adjFileParamMap.put(adjFile, adjFileAllParamList);
                    }
                }
            }
            tplParamValueMap.put(adjApprovalBillId, adjFileParamMap);
        }

        // Maps each confirmation person to its bill and then to its file's rows. A bill absent
        // from the data leaves the person out, while a file missing under a present bill stores a
        // null value.
        for (Map.Entry<Long, DynamicObject> adjConfirmPersonData : adjConfirmPersonDatas.entrySet()) {
            Long adjapprovalbillId = adjConfirmPersonData.getValue().getLong("adjapprovalbill");
            Long adjfileId = adjConfirmPersonData.getValue().getLong("adjfile.id");
            Map<Long, List<List<Map<String, String>>>> adjfileDatas = tplParamValueMap.get(adjapprovalbillId);
            if (adjfileDatas != null) {
                result.put(adjConfirmPersonData.getKey(), adjfileDatas.get(adjfileId));
            }
        }
        return result;
    }

    /**
     * 查看调薪确认通知
     *
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return key: 调薪确认人员ID，value: 包含 adjConfirmTemplate（调薪确认模板）、
     * htmlText（模板生成的html文本）、confirmstatus（确认状态）
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmNotify(long adjConfirmPersonId) {
        // Linked maps keep insertion order, so contentMap lists adjConfirmTemplate, htmlText and
        // confirmstatus in that order. Text generation follows the stored-data path of
        // queryAdjConfirmPreviewParam without a parameter map, but for a single person.
        Map<Long, Map<String, Object>> adjConfirmNotify = Maps.newLinkedHashMapWithExpectedSize(1);
        Map<String, Object> contentMap = Maps.newLinkedHashMapWithExpectedSize(2);
        List<Long> adjConfirmPersonIds = Lists.newArrayList(adjConfirmPersonId);
        Map<Long, DynamicObject> adjConfirmTemplates = adjApprovalDomainService.queryAdjConfirmTemplate(adjConfirmPersonIds);
        DynamicObject adjConfirmTemplate = adjConfirmTemplates.get(adjConfirmPersonId);
        contentMap.put("adjConfirmTemplate", adjConfirmTemplate);

        // 获取 编辑项 名称列表
        Map<Long, List<String>> confirmTemplateParams
                = adjApprovalDomainService.queryAdjConfirmTemplateParamNames(adjConfirmPersonIds);
        // 编辑项名称集合
        Set<String> paramNames = Sets.newHashSet();
        confirmTemplateParams.forEach((key, value) -> paramNames.addAll(value));

        Map<Long, List<List<Map<String, String>>>> paramValues
                = queryAdjConfirmTemplateParamValue(adjConfirmPersonIds, paramNames);
        // 根据编辑项值以及配置模板生成html 文本
        // person_id => html文本
        Map<Long, String> textMap = adjApprovalDomainService.generateAdjConfirmTextWithParam(paramValues);
        contentMap.put("htmlText", textMap.get(adjConfirmPersonId));

        // The confirmation person record must exist, since its status is read without a null
        // check.
        DynamicObject adjConfirmPerson = adjApprovalDomainService.queryAdjConfirmPersonById(adjConfirmPersonId);
        contentMap.put("confirmstatus", adjConfirmPerson.getString("confirmstatus"));
        adjConfirmNotify.put(adjConfirmPersonId, contentMap);
        return adjConfirmNotify;
    }

    /**
     * 重复发送调薪确认
     *
     * <p>
     * map 返回结果 key :"successPk" ; value 通过校验的adjConfirmPersonIds;
     * key：errorMsgList ,value:errorMsgList;
     * @param adjConfirmPersonIds 调薪确认人员ID
     * @return 重新发送调薪确认
     */
    public Map<String, Object> repeatSendAdjConfirm(List<Long> adjConfirmPersonIds) {

        // successPk starts as an empty list and is replaced only when someone is actually sent.
        // errorMsgList stays the same list object throughout, so messages that checkSmsNumLimit
        // adds also reach the caller.
        HashMap<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        List<String> errorMsgList = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        resultMap.put("successPk", Collections.emptyList());
        resultMap.put("errorMsgList", errorMsgList);

        // 获取反馈状态和发送状态
        Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap
                = adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
        Map<Long, AdjConfirmSendStatus> sendStatusMap
                = adjApprovalDomainService.queryAdjConfirmSendStatus(adjConfirmPersonIds);

        // 只有未确认且已发送的人员可以催办
        List<Long> needRepeatSend = adjConfirmPersonIds.stream()
                .filter(aLong -> feedbackStatusMap.get(aLong) == AdjConfirmFeedbackStatus.NOT_CONFIRM
                        && sendStatusMap.get(aLong) == AdjConfirmSendStatus.HAS_SENT)
                .collect(Collectors.toList());

        // Each person failing the filter gets a message. ListUtils.removeAll keeps input order and
        // drops every eligible id. Feedback status is checked first, so a person who is both
        // confirmed and not sent gets only the confirmation-status message.
        if (adjConfirmPersonIds.size() > needRepeatSend.size()) {
            // 不能催办的人员生成提示信息
            List unNormalPk = ListUtils.removeAll(adjConfirmPersonIds, needRepeatSend);
            Map<Long, Long> adjFileMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(unNormalPk);
            Map<Long, DynamicObject> adjFileObjMap
                    = adjFileDomainService.queryFileBizInfo(new ArrayList<>(adjFileMap.values()), "number,person.name,employee.empnumber");
            String sendMsgTpl = ResManager.loadKDString("{0}：{1}（{2}）调薪确认发送状态为“{3}”，不能进行催办。", "AdjApprovalApplicationService_11", "swc-hcdm-business", new Object[0]);
            String confirmMsgTpl = ResManager.loadKDString("{0}：{1}（{2}）调薪确认状态为“{3}”，不能进行催办。", "AdjApprovalApplicationService_12", "swc-hcdm-business", new Object[0]);
            for (Object adjConfirmPersonId : unNormalPk) {
                AdjConfirmSendStatus adjConfirmSendStatus = sendStatusMap.get(adjConfirmPersonId);
                AdjConfirmFeedbackStatus adjConfirmFeedbackStatus
                        = feedbackStatusMap.get(adjConfirmPersonId);


                Long fileId = adjFileMap.get(adjConfirmPersonId);
                // Each rejected person's file record must exist, since its number, person name and
                // employee number are read directly.
                DynamicObject fileObj = adjFileObjMap.get(fileId);
                String number = fileObj.getString("number");
                String personName = fileObj.getString("person.name");
                String personNumber = fileObj.getString("employee.empnumber");
                if (adjConfirmFeedbackStatus != AdjConfirmFeedbackStatus.NOT_CONFIRM) {
                    errorMsgList.add(MessageFormat.format(confirmMsgTpl, number, personName, personNumber, adjConfirmFeedbackStatus.getNameParam().loadKDString()));
                    continue;
                }
                if (adjConfirmSendStatus != AdjConfirmSendStatus.HAS_SENT) {
                    errorMsgList.add(MessageFormat.format(sendMsgTpl, number, personName, personNumber, adjConfirmSendStatus.getNameParam().loadKDString()));

                }
            }
        }


        // 没有需要催办的人员时直接返回
        if (needRepeatSend.isEmpty()) {
            return resultMap;
        }
        // 判断需要短信，短信条数有没有超过差异化配置的上限
        checkSmsNumLimit(errorMsgList, needRepeatSend);
        // 发送
        Map<Long, Date> personExpiryDateMap = sendAdjConfirmMsg(needRepeatSend);
        // checkSmsNumLimit has already removed over-limit SMS persons from needRepeatSend in
        // place. Only the rest are sent, marked with the resend flag true and reported as
        // successPk.
        adjApprovalDomainService.markAsSendConfirm(needRepeatSend, personExpiryDateMap, true);
        resultMap.put("successPk", needRepeatSend);
        return resultMap;
    }

    /**
     * Resolves each person's channel through bill, confirmation template, message template number
     * and message template, the same chain sendAdjConfirmMsg uses. For SMS only, a person whose
     * stored sendnum has reached the limit is removed from needRepeatSend and gets one error
     * message. Removal goes through the iterator to avoid ConcurrentModificationException.
     */
    private void checkSmsNumLimit(List<String> errorMsgList, List<Long> needRepeatSend) {
        // 先查msgtemplate 通知方式
        Map<Long, Long> adjBillIdMap = adjApprovalDomainService.queryAdjApprovalBillIds(needRepeatSend);
        HashSet<Long> adjBillIds = Sets.newHashSet(adjBillIdMap.values());
        Map<Long, Long> adjConfirmTemplateIdMap = adjApprovalDomainService.queryTemplateIdByAdjApprovalBillIds(adjBillIds);
        HashSet<Long> adjConfirmTemplateIds = Sets.newHashSet(adjConfirmTemplateIdMap.values());
        Map<Long, String> msgTemplateNumberMap = adjApprovalDomainService.queryMsgTemplateNumbers(adjConfirmTemplateIds);

        SWCDataServiceHelper templateService = new SWCDataServiceHelper("msg_template");
        DynamicObject[] templateObjs = templateService.query("id,msgchannel",
                new QFilter[]{new QFilter("number", "in", msgTemplateNumberMap.values())});
        Map<String, DynamicObject> msgTplMap = Arrays.stream(templateObjs).collect(Collectors.toMap(object -> object.getString("number"), Function.identity()));

        // 扩展配置的短信催办次数上限，最多不超过100
        int smsSendnumLimitExt = getSmsSendnumLimitExt();
        logger.info("smsSendnumLimitExt is {}", smsSendnumLimitExt);
        // The effective limit is the smaller of the extension value and 100: extension 150 gives
        // 100, the default 10 gives 10. Because the test is greater-or-equal, a sendnum of 10
        // under a limit of 10 is already blocked.
        int smsSendnumLimit = (smsSendnumLimitExt > SMS_SENDNUM_LIMIT) ? SMS_SENDNUM_LIMIT : smsSendnumLimitExt;

        Map<Long, DynamicObject> adjConfirmPersonMap = queryConfirmPerson(needRepeatSend);
        for (Iterator<Long> iterator = needRepeatSend.iterator(); iterator.hasNext(); ) {
            Long adjConfirmPersonId = iterator.next();
            // The channel is taken from each person's own bill template.
            Long adjBillId = adjBillIdMap.get(adjConfirmPersonId);
            Long confirmTemplateId = adjConfirmTemplateIdMap.get(adjBillId);
            String msgTemplateNumber = msgTemplateNumberMap.get(confirmTemplateId);
            DynamicObject msgTplObj = msgTplMap.get(msgTemplateNumber);
            // Every person's bill must lead to a message template, and every person must have a
            // confirmation record, as both are used without null checks.
            String msgChannel = msgTplObj.getString("msgchannel");
            DynamicObject adjConfirmPersonDyObj = adjConfirmPersonMap.get(adjConfirmPersonId);
            int sendNumDB = adjConfirmPersonDyObj.getInt("sendnum");
            if (StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber()) && sendNumDB >= smsSendnumLimit) {
                errorMsgList.add(ResManager.loadKDString("短信催办次数已达上限，无法继续催办。"
                        , "AdjApprovalApplicationService_16",
                        "swc-hcdm-business", smsSendnumLimitExt));
                iterator.remove();
            }
        }
    }

    /**
     * 调薪确认--调薪确认通知发送
     *
     * @param adjConfirmPersonIds 调薪确认人员ID
     * @return 返回被过滤后实际发送的id
     */
    public List<Long> sendAdjConfirm(List<Long> adjConfirmPersonIds) {
        // The domain service decides which of the requested persons still need a first send. Only
        // those are messaged and marked, with the resend flag false (repeatSendAdjConfirm passes
        // true), and the same filtered list is returned.
        List<Long> needSendPersonIds = adjApprovalDomainService.queryNeedSendConfirmPerson(adjConfirmPersonIds);

        if (CollectionUtils.isEmpty(needSendPersonIds)) {
            return needSendPersonIds;
        }
        // sendAdjConfirmMsg throws on the first failed send. markAsSendConfirm is then never
        // reached, so no one in this call is marked sent even if earlier messages went out.
        Map<Long, Date> personExpiryDateMap = sendAdjConfirmMsg(needSendPersonIds);
        adjApprovalDomainService.markAsSendConfirm(needSendPersonIds, personExpiryDateMap, false);

        return needSendPersonIds;
    }


    /**
     * 查询调薪确认反馈状态
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @return key: 调薪确认人员ID, value: 调薪确认反馈状态
     */
    public Map<Long, AdjConfirmFeedbackStatus> getAdjConfirmFeedbackStatus(List<Long> adjConfirmPersonIds) {
        return this.adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
    }

    /**
     * 调薪确认--线下确认--批量提交线下反馈
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @param attachments         上传附件
     * @return 操作成功的记录ID
     */
    public List<Long> submitOfflineConfirm(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments) {
        // 找出未确认的人员，保存附件，更新调薪确认人员状态
        Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap
                = this.adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);

        // Only persons whose status is not confirmed get attachments and the sync; ids absent from
        // the status map are dropped here. Attachments are matched to persons by file name inside
        // updateAttachment.
        List<Long> adjConfirmPersonNotConfirmed = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        for (Map.Entry<Long, AdjConfirmFeedbackStatus> entry : feedbackStatusMap.entrySet()) {
            if (entry.getValue() == AdjConfirmFeedbackStatus.NOT_CONFIRM) {
                adjConfirmPersonNotConfirmed.add(entry.getKey());
            }
        }

        // The attachment update runs before TX.required. It falls inside the rollback below only
        // when the caller already holds a transaction that encloses both steps.
        updateAttachment(adjConfirmPersonNotConfirmed, attachments);

        // TX.required joins a running transaction or starts one. Any Throwable marks it for
        // rollback and is rethrown, and close in finally always ends the handle. Every requested
        // id is marked offline-confirmed and returned, but only the previously unconfirmed ones
        // are synced to the bill, with status CONFIRMED.
        TXHandle txHandle = TX.required();
        try {
            // 线下确认状态同步到调薪资料
            this.adjApprovalDomainService.markAsOffLineConfirm(adjConfirmPersonIds);
            syncAdjApprovalDetailToAdjFile(adjConfirmPersonNotConfirmed, AdjConfirmFeedbackStatus.CONFIRMED);
            return adjConfirmPersonIds;
        } catch (Throwable throwable) {
            txHandle.markRollback();
            throw throwable;
        } finally {
            txHandle.close();
        }
    }


    /**
     * 更新调薪确认人员的附件
     *
     * @param adjConfirmPersonIds 调薪确认人员ID列表
     * @param attachments         附件集合
     * @return 操作成功的调薪确认人员ID
     */
    public List<Long> updateAttachment(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments) {
        // Attachments are assigned by name: a file named name_number with any extension goes to
        // the person whose file shows that person name and employee number. Every requested person
        // gets an entry, empty when nothing matched, so updateAdjConfirmAttachment receives the
        // full set. The returned list holds only persons that received at least one attachment.
        Map<Long, Long> fileIdMap
                = this.adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
        logger.info("调薪确认人员编码fileIdMap：{}", JSON.toJSONString(fileIdMap));
        Map<Long, DynamicObject> personObjs
                = this.adjFileDomainService.queryFileBizInfo(Lists.newArrayList(fileIdMap.values()),
                "person.name,employee.empnumber");
        // JSONUtils.toString declares IOException; a failure only loses this log line.
        try {
            logger.info("人员数据personObjs：{}", JSONUtils.toString(personObjs));
        } catch (IOException e) {
            logger.error(e);
        }
        logger.info("上传附件集合attachments：{}", JSON.toJSONString(attachments));
        Map<Long, List<Map<String, Object>>> fileAttachmentMap
                = this.mapFileToPerson(personObjs, attachments);
        logger.info("转换后的附件集合fileAttachmentMap：{} ", JSON.toJSONString(fileAttachmentMap));
        HashMap<Long, List<Map<String, Object>>> personAttachmentMap
                = Maps.newHashMapWithExpectedSize(fileAttachmentMap.size());
        List<Long> correctPerson = Lists.newArrayList();
        for (Map.Entry<Long, Long> entry : fileIdMap.entrySet()) {
            // mapFileToPerson is keyed by file id, so each confirmation person looks up its own
            // file's attachments. Two people with the same name and employee number would receive
            // the same files.
            List<Map<String, Object>> attachment
                    = fileAttachmentMap.getOrDefault(entry.getValue(), Lists.newArrayList());
            personAttachmentMap.put(entry.getKey(), attachment);
            if (CollectionUtils.isNotEmpty(attachment)) {
                correctPerson.add(entry.getKey());
            }
        }
        logger.info("人员附件集合personAttachmentMap： {}", JSON.toJSONString(personAttachmentMap));
        this.adjApprovalDomainService.updateAdjConfirmAttachment(personAttachmentMap);
        return correctPerson;
    }

    // 返回文件名与所选人员（姓名_工号）不匹配的附件uid
    public List<Object> matchFailAttachmentIds(DynamicObjectCollection selectPersonColl, Object[] urls) {
        // Returns the uid of every uploaded attachment whose name, minus its last extension, is
        // not name_number of a selected person. X_7.pdf passes only if a selected person has name
        // X and employee number 7. Entries of urls that are not maps are ignored, and each name
        // must contain a dot, since the suffix is cut at the last one.
        List<Object> pkIdList = Lists.newArrayListWithExpectedSize(selectPersonColl.size());
        List<String> psersonAliasList = Lists.newArrayListWithExpectedSize(selectPersonColl.size());

        for (DynamicObject selectPerson : selectPersonColl) {
            DynamicObject hrPerson = selectPerson.getDynamicObject("fbasedataid");
            String number = hrPerson.getString("employee.empnumber");
            String name = hrPerson.getString("person.name");
            String standardFileName = name + '_' + number;
            psersonAliasList.add(standardFileName);
        }

        logger.info("matchFailAttachmentIds psersonAliasList is {}", StringUtils.join(psersonAliasList, ";"));
        for (Object url : urls) {
            if (url instanceof Map) {
                String attachmentName = (String) ((Map<?, ?>) url).get("name");
                String nameWithoutSuffix = attachmentName.substring(0, attachmentName.lastIndexOf('.'));

                if (!psersonAliasList.contains(nameWithoutSuffix)) {
                    pkIdList.add(((Map<?, ?>) url).get("uid"));
                    logger.info("matchFailAttachmentIds not match file {}", attachmentName);
                }

            }
        }
        return pkIdList;
    }

    /**
     * 将上传附件列表映射到人员
     *
     * @param personObjs
     * @param attachmentFiles
     * @return Map - key:调薪资料ID，value:人员上传的附件
     */
    private Map<Long, List<Map<String, Object>>> mapFileToPerson(Map<Long, DynamicObject> personObjs, List<Map<String, Object>> attachmentFiles) {
        // Groups attachments by name minus the last extension; a null name counts as empty and a
        // name without a dot stays whole, so X_7.pdf and X_7.jpg both land under X_7. Each entry
        // of personObjs then gets the group matching its name_number, or an empty list, under the
        // same key it has in personObjs.
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(personObjs.size());

        Map<String, List<Map<String, Object>>> fileNameMap = Maps.newHashMap();
        for (Map<String, Object> attachmentFile : attachmentFiles) {
            Object nameObj = attachmentFile.get("name");
            String name = nameObj == null ? "" : nameObj.toString();
            // 去除后缀
            int suffixIndex = name.lastIndexOf('.');
            String nameWithoutSuffix = suffixIndex < 0 ? name : name.substring(0, suffixIndex);
            List<Map<String, Object>> maps = fileNameMap.computeIfAbsent(nameWithoutSuffix, value -> Lists.newArrayList());
            maps.add(attachmentFile);

        }
        for (Map.Entry<Long, DynamicObject> entry : personObjs.entrySet()) {
            Long confirmPersonId = entry.getKey();
            String number = entry.getValue().getString("employee.empnumber");
            String name = entry.getValue().getString("person.name");
            String standardFileName = name + '_' + number;
            List<Map<String, Object>> currentFiles = fileNameMap.getOrDefault(standardFileName, Lists.newArrayList());

            List<Map<String, Object>> subFiles = resultMap.computeIfAbsent(confirmPersonId, val -> Lists.newArrayList());
            subFiles.addAll(currentFiles);
        }
        return resultMap;
    }

    /**
     * 检查是否开启了与工资条对接
     *
     * @return true表示开启，false表示关闭
     */
    public boolean checkDockingPayslip() {
        //没有对接工资条模块
        return false;
    }

    /**
     * 通过工资条密码登录
     *
     * @param password            工资条密码
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 密码验证结果
     */
    public boolean payslipLogin(String password, long adjConfirmPersonId) {
        // The confirmation person must resolve to an HR person, since the Long is unboxed to long.
        // When the remote result has isExist set to false, login is rejected with a prompt to
        // initialize the payslip password; otherwise the result's authenticate value decides, and
        // that value must be present.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        Map<String, Object> payslipPassword = queryPayslipPassword(hrPersonId, password);
        // 工资条密码未初始化时提示
        if (MapUtils.isNotEmpty(payslipPassword) && payslipPassword.get("isExist") != null && !(Boolean) payslipPassword.get("isExist")) {
            throw new KDBizException(ResManager
                    .loadKDString("工资条密码未初始化，请先初始化工资条密码再登录。", "AdjApprovalApplicationService_8", "swc-hcdm-business", new Object[0]));
        }
        return (Boolean) payslipPassword.get("authenticate");

    }

    /**
     * 根据手机号和验证码登录 验证手机号码，还有图片验证码和短信验证码
     *
     * @param phone
     * @param imageCode
     * @param smsCode
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 返回错误列表信息
     */
    public ValidateResult validateUserPhone(String phone, String imageCode, String smsCode, long adjConfirmPersonId) {
        // 取缓存的验证码
        VerifyCodeDto smsVerifyCodeDto = queryLastSMS();
        // The cached codes are the last issued SMS and image codes from LoginVerifyCodeHelper. A
        // missing cache entry becomes an empty string, which the checks below reject.
        String randCodeSms = smsVerifyCodeDto == null ? "" : smsVerifyCodeDto.getCode();
        VerifyCodeDto imgVerifyCodeDto = queryLastImageCode();
        String randCodeImg = imgVerifyCodeDto == null ? "" : imgVerifyCodeDto.getCode();
        ValidateResult result = new ValidateResult(ErrorLevel.Info);
        List<String> errorList = Lists.newArrayListWithExpectedSize(3);

        // The three checks run independently, so one call reports every failing part at once.
        // imageCode must not be null when a cached image code exists.
        if (StringUtils.isBlank(phone) || !isUserPhoneLegal(phone, adjConfirmPersonId)) {
            errorList.add(ResManager.loadKDString("当前用户手机号不匹配。",
                    "AdjApprovalApplicationService_3", "swc-hcdm-business", new Object[0]));
        }
        if (StringUtils.isBlank(randCodeImg) || !imageCode.equals(randCodeImg)) {
            errorList.add(ResManager.loadKDString("随机验证码错误。",
                    "AdjApprovalApplicationService_4", "swc-hcdm-business", new Object[0]));
        }
        if (StringUtils.isBlank(smsCode) || !randCodeSms.equals(smsCode)) {
            errorList.add(ResManager.loadKDString("手机验证码错误。",
                    "AdjApprovalApplicationService_5", "swc-hcdm-business", new Object[0]));
        }

        // The errors are joined into one message. Each error except the last is followed by an
        // enumeration comma, the last by a comma, and then the retry prompt, so errors A and B
        // give A、B，followed by the prompt. The result starts at Info level and is marked failed
        // only in this branch.
        if (errorList.size() != 0) {
            List<String> errorMsgList = Lists.newArrayListWithExpectedSize(4);
            for (int i = 0; i < errorList.size(); i++) {
                String error = errorList.get(i);
                if (i == errorList.size() - 1) {
                    error = error + '，';
                } else {
                    error = error + '、';
                }
                errorMsgList.add(error);
            }
            errorMsgList.add(ResManager.loadKDString("请重新输入", "AdjApprovalApplicationService_9", "swc-hcdm-business", new Object[0]));
            StringBuilder sb = new StringBuilder();
            for (String errorMsg : errorMsgList) {
                sb.append(errorMsg);
            }
            result.setErrorList(Lists.newArrayList(sb.toString()));
            result.failed();
        }
        return result;
    }

    /**
     * 调薪确认--验证手机号
     *
     * @param phone
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 手机号匹配结果
     */
    public boolean isUserPhoneLegal(String phone, long adjConfirmPersonId) {
        // Compares the entered phone with the contact phone of the person's HR record after
        // removing hyphens from both, so 12-34 and 1234 match. A person with no contact record is
        // compared against an empty string. phone must not be null.
        Map<Long, Long> hrPersonIdMap
                = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));

        ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());
        Map<Long, DynamicObject> hrContactObjs = adjFileDomainService.queryPersonContactInfo(hrPersonIds, "phone");
        Map<Long, DynamicObject> adjConfirmPersonContactObjs = Maps.newHashMapWithExpectedSize(hrPersonIdMap.size());
        for (Map.Entry<Long, Long> entry : hrPersonIdMap.entrySet()) {
            adjConfirmPersonContactObjs.put(entry.getKey(), hrContactObjs.get(entry.getValue()));
        }
        DynamicObject contactObj = adjConfirmPersonContactObjs.get(adjConfirmPersonId);
        String hrPhone = contactObj == null ? "" : contactObj.getString("phone");

        hrPhone = hrPhone.replace("-", "");
        phone = phone.replace("-", "");
        return StringUtils.equals(hrPhone, phone);
    }

    /**
     * 调薪确认--调薪确认人员的系统用户id
     *
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 用户id 未找到人员或用户时返回0
     */
    public Long querySysUserId(long adjConfirmPersonId) {
        // Returns 0 when the confirmation person has no HR person or no linked system user comes
        // back. If the user map is non-empty but lacks this HR person, the result is null, which
        // sendSMSVerifyCodeByTpl also rejects.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        if (hrPersonIdMap == null || hrPersonIdMap.isEmpty()) {
            return 0L;
        }
        Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService.queryBosUserIdByHrPersonId(Lists.newArrayList(hrPersonIdMap.values()));
        if (hrPersonToBosUserMap == null || hrPersonToBosUserMap.isEmpty()) {
            return 0L;
        }
        Long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        return hrPersonToBosUserMap.get(hrPersonId);
    }

    /**
     * 重置工资条密码
     *
     * @param password 密码
     * @param hrPersonId 人员id
     * @return 是否重置成功
     */
    public ValidateResult resetPayslipPassword(String password, long hrPersonId) {

        return null;
    }

    /**
     * 设置调薪确认登陆密码
     *
     * @param password           密码
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 密码验证结果
     */
    public ValidateResult resetPassword(String password, long adjConfirmPersonId) {
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        // The password is reset for the HR person, not for the confirmation record; a missing
        // mapping fails on unboxing.
        long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        return adjApprovalDomainService.resetPassword(password, hrPersonId);
    }

    /**
     * 保存调薪确认密码
     *
     * @param password       密码
     * @param hrPersonId     人员id
     */
    public void saveAdjConfirmAccount(String password, long hrPersonId) {
        adjApprovalDomainService.saveAdjConfirmAccount(password, hrPersonId);
    }

    /**
     * 输入调薪确认密码直接查看时输入密码校验用
     *
     * @param password 密码
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 密码验证结果
     */
    public boolean adjConfirmQueryCountLogin(String password, long adjConfirmPersonId) {
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        // Verification goes through the HR person, as in resetPassword, and a missing mapping
        // fails on unboxing here too.
        long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        return adjApprovalDomainService.verifyPassword(password, hrPersonId);
    }

    /**
     * 检查是否存在调薪确认密码
     *
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 是否存在
     */
    public boolean isAdjConfirmAccount(long adjConfirmPersonId) {
        // True when an account record exists for the person's HR person; an unknown confirmation
        // person gives false.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());

        Map<Long, DynamicObject> adjConfirmAccounts = adjApprovalDomainService.queryAdjConfirmAccount(hrPersonIds);
        Map<Long, DynamicObject> adjConfirmAccountObjs = Maps.newHashMapWithExpectedSize(hrPersonIdMap.size());
        for (Map.Entry<Long, Long> entry : hrPersonIdMap.entrySet()) {
            adjConfirmAccountObjs.put(entry.getKey(), adjConfirmAccounts.get(entry.getValue()));
        }
        DynamicObject adjConfirmAccount = adjConfirmAccountObjs.get(adjConfirmPersonId);

        return adjConfirmAccount != null;
    }

    /**
     * 查询调薪确认人员对应调薪资料中的人员信息
     *
     * @param adjConfirmPersonId
     * @return
     */
    public Map<Long, DynamicObject> queryAdjFileInfo(long adjConfirmPersonId) {
        // 调薪确认人员和调薪资料是1对1的关系
        Map<Long, Long> adjFileIdsMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(Lists.newArrayList(adjConfirmPersonId));
        // The key is the confirmation person id and the value its file record with person id and
        // name, or null when that file record was not found.
        ArrayList<Long> adjFileIds = Lists.newArrayList(adjFileIdsMap.values());
        // 调薪资料表单
        Map<Long, DynamicObject> adjFileObjs = adjFileDomainService.queryFileBizInfo(adjFileIds, "person.id,person.name");

        Map<Long, DynamicObject> personAdjFileInfo = Maps.newHashMapWithExpectedSize(adjFileIdsMap.size());
        for (Map.Entry<Long, Long> adjFileIdMap : adjFileIdsMap.entrySet()) {
            personAdjFileInfo.put(adjFileIdMap.getKey(), adjFileObjs.get(adjFileIdMap.getValue()));
        }

        return personAdjFileInfo;
    }

    public Map<String, Object> queryLogUserInfo(long adjConfirmPersonId) {
        // userId is the system user linked to the file's HR person and orgId is the file's
        // organization. The map is empty when the confirmation person has no file; when one
        // exists, its file record must be found.
        Map<Long, Long> adjFileIdsMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(Lists.newArrayList(adjConfirmPersonId));
        ArrayList<Long> adjFileIds = Lists.newArrayList(adjFileIdsMap.values());
        Map<Long, DynamicObject> adjFileObjs = adjFileDomainService.queryFileBizInfo(adjFileIds, "person.id, person.name, org.id, org.name");
        Map<Long, DynamicObject> adjFileInfo = Maps.newHashMapWithExpectedSize(adjFileIdsMap.size());
        for (Map.Entry<Long, Long> adjFileIdMap : adjFileIdsMap.entrySet()) {
            adjFileInfo.put(adjFileIdMap.getKey(), adjFileObjs.get(adjFileIdMap.getValue()));
        }

        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        if (MapUtils.isNotEmpty(adjFileInfo)) {
            DynamicObject adjFileInfoDyObj = adjFileInfo.get(adjConfirmPersonId);
            Long personId = adjFileInfoDyObj.getLong("person.id");
            Map<Long, Long> hrPersonToBosUserMap
                    = adjFileDomainService.queryBosUserIdByHrPersonId(Lists.newArrayList(personId));
            Long bosUserId = hrPersonToBosUserMap.get(personId);
            Long orgId = adjFileInfoDyObj.getLong("org.id");
            map.put("userId",bosUserId);
            map.put("orgId",orgId);
        }
        return map;
    }

    /**
     * 调薪确认时更新调薪资料中的反馈状态
     * @param adjConfirmPersonIds
     * @param feedbackStatus
     */
    private void syncAdjApprovalDetailToAdjFile(List<Long> adjConfirmPersonIds, AdjConfirmFeedbackStatus feedbackStatus) {
        // 获取确认状态信息
        DynamicObject[] queryConfirmPerson = adjApprovalDomainService.queryConfirmPerson(adjConfirmPersonIds);
        // Keys are file ids, so two records on one file would make Collectors.toMap throw
        // IllegalStateException. Bills and their adjustment schemes are then loaded to check, per
        // file, whether confirmation is enabled and the scheme's transcondition contains this
        // feedback status code.
        Map<Long, Long> fileToBillIdMap = Arrays.stream(queryConfirmPerson)
                .collect(Collectors.toMap(object -> object.getLong("adjfile.id"), object -> object.getLong("adjapprovalbill")));
        Map<Long, DynamicObject> billEntityMap = adjApprovalDomainService.queryAdjBillObjs(null, Lists.newArrayList(fileToBillIdMap.values()));
        List<Long> scmIds = billEntityMap.values().stream().map(object -> object.getLong("salaryadjscm.id")).collect(Collectors.toList());
        Map<Long, DynamicObject> scmObjMap = adjApprovalDomainService
                .queryAdjSchema("id,enableconfirm,transcondition", scmIds);

        List<DynamicObject> fileIdBillObjList = new ArrayList<>(10);
        for (Map.Entry<Long, Long> entry : fileToBillIdMap.entrySet()) {
            Long billId = entry.getValue();
            DynamicObject billOj = billEntityMap.get(billId);
            long scmId = billOj.getLong("salaryadjscm.id");
            DynamicObject scmObj = scmObjMap.get(scmId);
            // A file is skipped when its scheme is missing, has confirmation disabled, or has a
            // transcondition without this status code. A refusal, for example, triggers no sync
            // when transcondition lists only the confirmed code. A bill may be added more than
            // once when several of its files qualify.
            if (scmObj == null || !scmObj.getBoolean("enableconfirm")) {
                continue;
            }
            if (scmObj.getString("transcondition").contains(feedbackStatus.getCode())) {
                fileIdBillObjList.add(billEntityMap.get(billId));
            }
        }
        if (CollectionUtils.isNotEmpty(fileIdBillObjList)) {
            // 反馈状态
            List<Long> adjApprBillIdList = fileIdBillObjList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            List<Long> adjConfirmPersonIdList = Arrays.stream(queryConfirmPerson).map(dynamicObject -> dynamicObject.getLong("person.id")).collect(Collectors.toList());
            this.updateAdjApprPerStatus(ConfirmStatusEnum.HAS_CONFIRM, DecAdjSynStatusEnum.TO_SYNC, adjApprBillIdList, adjConfirmPersonIdList);
            // 同步状态
            DecAdjApprBillSynService decAdjApprBillSynService = new DecAdjApprBillSynService();
            // 以调薪确认操作异步同步到调薪资料
            decAdjApprBillSynService.asynDecAdjApprBillPersonDatas(fileIdBillObjList.toArray(new DynamicObject[fileIdBillObjList.size()]),
                    SynOperationEnum.ADJ_CONFIRM.getCode());
        }
    }

    /**
     * 调薪确认-同意
     *
     * @param adjConfirmPersonId
     */
    public void onLineConfirmAgree(long adjConfirmPersonId) {
        // 更新调薪确认状态
        this.adjApprovalDomainService.onLineConfirmAgree(adjConfirmPersonId);
        // 调薪确认时更新调薪资料中的反馈状态为已确认
        this.syncAdjApprovalDetailToAdjFile(Collections.singletonList(adjConfirmPersonId), AdjConfirmFeedbackStatus.CONFIRMED);
    }

    /**
     * 调薪确认-拒绝
     *
     * @param adjConfirmPersonId
     */
    public void onLineConfirmRefuse(long adjConfirmPersonId) {
        // Works like onLineConfirmAgree: the domain update runs first, then the bill sync with
        // REFUSED, which acts only if the scheme's transfer condition includes it. Here the two
        // steps are not wrapped in TX.required, unlike submitOfflineConfirm.
        adjApprovalDomainService.onLineConfirmRefuse(adjConfirmPersonId);
        // 调薪确认时更新调薪资料中的反馈状态为已拒绝
        this.syncAdjApprovalDetailToAdjFile(Collections.singletonList(adjConfirmPersonId), AdjConfirmFeedbackStatus.REFUSED);
    }

    /**
     * Sends one message-center message per confirmation person and returns each person's link
     * expiry time. Recipients come from the HR person behind the file: phone for SMS, personal
     * email for email, system user for any other channel. The links open the hcdm guest login
     * forms with the confirmation person id as pkId.
     */
    public Map<Long, Date> sendAdjConfirmMsg(List<Long> adjConfirmPersonIds) {
        Map<Long, Long> adjFileIdMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
        Map<Long, Long> hrPersonMap = adjFileDomainService.queryHrPersonId(Lists.newArrayList(adjFileIdMap.values()));
        Map<Long, DynamicObject> contactMap = adjFileDomainService.queryPersonContactInfo(Lists.newArrayList(hrPersonMap.values()), "phone,peremail");
        Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService.queryBosUserIdByHrPersonId(Lists.newArrayList(hrPersonMap.values()));
        // 调薪确认人员 =》调薪确认单据=》调薪确认模板=》通知模板=》通知方式
        Map<Long, Long> adjBillIdMap = adjApprovalDomainService.queryAdjApprovalBillIds(adjConfirmPersonIds);
        HashSet<Long> adjBillIds = Sets.newHashSet(adjBillIdMap.values());
        Map<Long, Long> adjConfirmTemplateIdMap = adjApprovalDomainService.queryTemplateIdByAdjApprovalBillIds(adjBillIds);
        HashSet<Long> adjConfirmTemplateIds = Sets.newHashSet(adjConfirmTemplateIdMap.values());
        Map<Long, String> msgTemplateNumberMap = adjApprovalDomainService.queryMsgTemplateNumbers(adjConfirmTemplateIds);

        SWCDataServiceHelper templateService = new SWCDataServiceHelper("msg_template");
        DynamicObject[] templateObjs = templateService.query("id,msgchannel",
                new QFilter[]{new QFilter("number", "in", msgTemplateNumberMap.values())});
        Map<String, DynamicObject> msgTplMap = Arrays.stream(templateObjs).collect(Collectors.toMap(object -> object.getString("number"), Function.identity()));

        // 访客登录页面的链接参数
        RequestContext context = RequestContext.get();
        // The links carry the guest user id, app number, form id and current account id, plus the
        // confirmation person id as pkId. The web and mobile links use different forms, and they
        // name the form parameter differently (formId versus form).
        String accountId = context.getAccountId();
        String guestUserId = "Guest";
        String appNumber = "hcdm";
        String webFormId = "hcdm_pcadjlogin";
        String h5FormId = "hcdm_h5adjlogin";
        String webUrlPrefix = UrlService.getDomainContextUrl() + "/index.html?userId={0}&appNumber={1}&formId={2}&accountId={3}&pkId={4}";
        String mobileUrlPrefix = UrlService.getMobileDomainContextUrl() + "/mobile.html?userId={0}&appNumber={1}&form={2}&accountId={3}&pkId={4}";
        // These three lists are reused for every person and cleared after each send. bizParam
        // holds references to them, so the clearing must stay after sendMessage; as a result each
        // message carries at most one recipient.
        List<String> phoneList = Lists.newArrayListWithCapacity(10);
        List<String> emailList = Lists.newArrayListWithCapacity(10);
        List<Long> userIdList = Lists.newArrayListWithCapacity(10);
        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(adjConfirmPersonIds.size());
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            Long adjBillId = adjBillIdMap.get(adjConfirmPersonId);
            Long confirmTemplateId = adjConfirmTemplateIdMap.get(adjBillId);
            String msgTemplateNumber = msgTemplateNumberMap.get(confirmTemplateId);
            DynamicObject msgTplObj = msgTplMap.get(msgTemplateNumber);
            Long hrPersonId = hrPersonMap.get(adjFileIdMap.get(adjConfirmPersonId));
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setTemplateNumber(msgTemplateNumber);
            messageInfo.setEntityNumber("hcdm_adjconfirmperson");
            messageInfo.setBizDataId(adjConfirmPersonId);

            String webUrl = MessageFormat.format(webUrlPrefix
                    , guestUserId, appNumber, webFormId, accountId, adjConfirmPersonId.toString());
            String mobileUrl = MessageFormat.format(mobileUrlPrefix
                    , guestUserId, appNumber, h5FormId, accountId, adjConfirmPersonId.toString());
            // 长链接转为安全短链接
            SafeUrlDTO webUrlDTO
                    = (SafeUrlDTO) SWCMServiceUtils.invokeBizService("hrmp", "hbss",
                    "IHBSSSafeUrlService", "longToShortByConfig",
                    new Object[]{webUrl, "1060_S", "hcdm_adjconfirmperson"});
            SafeUrlDTO mobileUrlDTO
                    = (SafeUrlDTO) SWCMServiceUtils.invokeBizService("hrmp", "hbss",
                    "IHBSSSafeUrlService", "longToShortByConfig",
                    new Object[]{mobileUrl, "1060_S", "hcdm_adjconfirmperson"});
            // Both long links are shortened by the hbss safe-URL service, and the returned DTOs
            // are used without null checks. The mobile link's expiry is what the result map
            // records for markAsSendConfirm.
            messageInfo.setContentUrl(webUrlDTO.getSafeUrl());
            messageInfo.setMobContentUrl(mobileUrlDTO.getSafeUrl());
            String msgChannel = msgTplObj.getString("msgchannel");
            messageInfo.setNotifyType(msgChannel);

            Map<String, Object> bizParam = new HashMap<>();
            messageInfo.setParams(bizParam);
            resultMap.put(adjConfirmPersonId, mobileUrlDTO.getExpiryTime());

            // For SMS, the template content is computed and copied into the plain content field,
            // and the bizDescprtion marker is set along with the phone list. Email needs only the
            // address list. A person without contact data still gets a message, with an empty
            // recipient list.
            if (StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())
                    || StringUtils.equals(msgChannel, MessageChannels.EMAIL.getNumber())) {

                // 短信需要设置短信内容和接收人手机号集合
                if (StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())) {
                    MessageTemplateCalculate.updateToDoMsgContent(null, messageInfo, null);
                    if (messageInfo.getMessageContent() != null) {
                        messageInfo.setContent(messageInfo.getMessageContent().getLocaleValue());
                    }
                    DynamicObject contactInfo = contactMap.get(hrPersonId);
                    if (contactInfo != null) {
                        phoneList.add(contactInfo.getString("phone"));
                    }
                    bizParam.put("phone", phoneList);
                    bizParam.put("bizDescprtion", "bizUseOldImpl");
                }
                if (StringUtils.equals(msgChannel, MessageChannels.EMAIL.getNumber())) {
                    // 邮件需要设置接收人邮箱集合
                    DynamicObject contactInfo = contactMap.get(hrPersonId);
                    if (contactInfo != null) {
                        emailList.add(contactInfo.getString("peremail"));
                    }
                    bizParam.put("email", emailList);
                }
            } else {
                // 平台内部通知 设置用户id
                Long bosUserId = hrPersonToBosUserMap.get(hrPersonId);
                userIdList.add(bosUserId);
                messageInfo.setUserIds(userIdList);
            }
            long message = MessageCenterServiceHelper.sendMessage(messageInfo);
            userIdList.clear();
            phoneList.clear();
            emailList.clear();
            // A non-positive message id stops the loop with a RuntimeException. Messages already
            // sent stay sent, and neither caller reaches its markAsSendConfirm call.
            if (message <= 0) {
                throw new RuntimeException(ResManager.loadKDString("发送失败",
                        "AdjApprovalApplicationService_0", "swc-hcdm-business", new Object[0]));
            }
        }
        return resultMap;
    }

    /**
     * 获取调薪确认密码类型
     *
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return 调薪方案配置的密码类型
     */
    public AdjConfirmPasswordType getPasswordType(Long adjConfirmPersonId) {
        // Follows confirmation person to bill to adjustment scheme, then maps the scheme's
        // passwordtype code to the enum. Returns null when the person has no bill, the bill id is
        // 0 or the bill record is not found.
        Map<Long, Long> billIdMap = adjApprovalDomainService.queryAdjApprovalBillIds(Collections.singletonList(adjConfirmPersonId));
        Long billId = billIdMap.get(adjConfirmPersonId);
        if (!billIdMap.isEmpty() && billId != null && billId != 0) {
            Map<Long, DynamicObject> longDynamicObjectMap = adjApprovalDomainService.queryAdjBillObjs("id,salaryadjscm", Collections.singletonList(billId));
            DynamicObject billObj = longDynamicObjectMap.get(billId);
            if(billObj == null){
                return null;
            }
            long scmId = billObj.getLong("salaryadjscm.id");
            Map<Long, DynamicObject> scmObjMap = adjApprovalDomainService.queryAdjSchema("id,passwordtype", Collections.singletonList(scmId));
            return AdjConfirmPasswordType.getByCode(scmObjMap.get(scmId).getString("passwordtype"));
        }
        return null;
    }

    /**
     * 加密密码
     *
     * @param password 密码
     * @return 加密后的密码
     */
    public String encryptPassword(String password) {
        return null;
    }

    /**
     * 生成随机码
     *
     * @return 随机码
     */
    public VerifyCodeDto generateRandomImageCode() {
        return LoginVerifyCodeHelper.getVerifyCodeImageUrl();
    }

    /**
     * 发送短信验证码
     *
     * @param phone              手机号
     * @param adjConfirmPersonId 调薪确认人员ID
     * @return true 发送成功，false发送失败
     */
    public boolean sendSMSVerifyCodeByTpl(String phone, Long adjConfirmPersonId) {
        // 通过 调薪确认人员 查询 系统用户

        Long sysUserId = this.querySysUserId(adjConfirmPersonId);
        // A system user is needed as recipient, and querySysUserId returns null or 0 when none is
        // found. In that case false is returned before any code is generated.
        if (sysUserId == null || sysUserId == 0L) {
            return false;
        }

        // One message is built for each message template registered for the verification entity,
        // each with that template's channel and scene but the same code text, recipient and
        // business id. Any exception during generation or sending turns into false and is not
        // logged.
        boolean sendFlag = true;
        try {
            // 生成短信验证码
            VerifyCodeDto verifyCodeSms = LoginVerifyCodeHelper.getVerifyCodeSms(adjConfirmPersonId, phone);
            // 获取验证码消息模板的通知方式和场景
            DynamicObjectCollection msgInfoCol = this.getMsgInfoCol();
            List<MessageInfo> messageInfos = new ArrayList<>(10);
            String tag = ResManager.loadKDString("验证码"
                    , "AdjApprovalApplicationService_1", "swc-hcdm-business", new Object[0]);

            String title = ResManager.loadKDString("调薪确认验证码"
                    , "AdjApprovalApplicationService_2",
                    "swc-hcdm-business", new Object[0]);
            for (DynamicObject msg : msgInfoCol) {
                MessageInfo info = new MessageInfo();
                info.setNestBillno("hcdm_adjcfmverify");
                info.setTag(tag);
                info.setTitle(title);
                info.setSenderId(RequestContext.get().getCurrUserId());
                info.setUserIds(Lists.newArrayList(sysUserId));
                info.setType("message");
                info.setEntityNumber("hcdm_adjcfmverify");
                info.setBizDataId(verifyCodeSms.getId());
                info.setTplScene(msg.getString("msgscene"));
                info.setNotifyType(msg.getString("msgchannel"));
                // 这里手机验证码
                info.setContent(verifyCodeSms.getMessage());
                messageInfos.add(info);
            }
            // 发送消息
            MessageCenterServiceHelper.batchSendMessages(messageInfos);
        } catch (Exception exc) {
            sendFlag = false;
        }
        return sendFlag;
    }

    private DynamicObjectCollection getMsgInfoCol() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("msg_template");
        // Selects message templates whose msgentity is the verification entity; an in filter with
        // a single value acts as equality.
        QFilter filter = new QFilter("msgentity", "in", "hcdm_adjcfmverify");

        return helper.queryOriginalCollection("msgchannel,msgscene", new QFilter[]{filter});
    }


    @Deprecated
    public boolean sendSMSVerifyCode(String phone) {
        return false;
    }

    /**
     * 查询工资条密码
     *
     * @param hrPersonId 个人id
     * @param password   密码
     * @return Map 是否存在工资条密码，是否验证通过
     */
    public Map<String, Object> queryPayslipPassword(long hrPersonId, String password) {
        // Remote call to the payslip service; payslipLogin reads isExist and authenticate from the
        // returned map.
        return (Map) SWCMServiceUtils.invokeSWCService("hspp", "IHSPPService", "authenticatePwdByPersonId", new Object[]{hrPersonId, password});
    }


    public VerifyCodeDto queryLastSMS() {
        // false selects the cached SMS code, and true in queryLastImageCode selects the image code
        // of the same helper.
        return LoginVerifyCodeHelper.getCacheRandCode(false);
    }


    public VerifyCodeDto queryLastImageCode() {
        return LoginVerifyCodeHelper.getCacheRandCode(true);
    }

    /**
     * 调薪确认--解析变量
     *
     * @return
     */

    public Map<String, String> getVarParamMap() {
        return adjApprovalDomainService.getVarParamMap();
    }

    private String trimToZero(String value) {
        if (StringUtils.isBlank(value)) {
            return "0";
        }
        return value;
    }

    /**
     * 根据创建组织查询 当前权限的调薪字段配置
     *
     * @param createOrgId 创建组织
     * @return
     */
    public DynamicObject getFirstAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        DynamicObject[] dynamicObjects = adjApprovalDomainService.getAdjFieldCfgWithPerm(createOrgId, attributionType);
        // When several permitted configurations come back, only the first is used; a null or empty
        // result gives null.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects[0];
    }

    public DynamicObject getAdjFieldCfgById(Long pkId) {
        return adjApprovalDomainService.getAdjFieldCfgById(pkId);
    }

    /**
     * 获取指定编码的调薪信息明细字段
     */
    public List<DynamicObject> getAdjDetailField(List<String> targetFields, String attributionType) {
        DynamicObject[] fields = this.adjApprovalDomainService.getAdjDetailFields(attributionType);
        // Keeps the fields whose fieldnumber appears in targetFields; targetFields must not be
        // null.
        return Arrays.stream(fields).filter(field -> targetFields.contains(field.getString("fieldnumber"))).collect(Collectors.toList());
    }


    /**
     * 获取字段配置中导入必录的调薪信息明细字段编码
     */
    public Set<String> getAdjFdOfImportMustInput(Long pkId) {
        DynamicObject configObj = this.getAdjFieldCfgById(pkId);
        Set<String> resultSet = Sets.newHashSetWithExpectedSize(16);
        if (configObj == null) {
            // An unknown configuration id gives an empty set, the same as a configuration with no
            // mandatory fields.
            return resultSet;
        }
        // 获取调薪信息明细的字段配置值
        DynamicObjectCollection adjFieldCfgWithPermDetail = configObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject fieldCfg : adjFieldCfgWithPermDetail) {
            String propertyName = fieldCfg.getString("adjdetailfield.fieldnumber");
            // A field counts as mandatory on import only when importmustinput equals the string 1;
            // any other value, including null, leaves it out.
            boolean importMustInput = StringUtils.equals(fieldCfg.getString("adjdetailfield.importmustinput"), "1");
            if (importMustInput) {
                resultSet.add(propertyName);
            }
        }


        return resultSet;
    }

    /**
     * 获取对比属性值
     */
    public Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg
            , List<Long> fileIds, boolean isVersion) {
        // The event carries the property configuration, file ids and version flag.
        // HcdmContrastPropPlugin is the built-in implementation called through the proxy's
        // callAfter, and the returned nested map is whatever the event holds afterwards.
        ContrastPropLoadEvent contrastPropLoadEvent = new ContrastPropLoadEvent(this);
        contrastPropLoadEvent.setPropCfgList(propCfg);
        contrastPropLoadEvent.setAdjFileIdList(fileIds);
        contrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPlugin(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue", null);

        pluginProxy.callAfter(plugin -> {
            plugin.loadContrastPropValue(contrastPropLoadEvent);
            return null;
        });

        return contrastPropLoadEvent.getPropValues();
    }


    /**
     * 根据任职经历 获取对比属性值
     */
    public Map<Long, Map<Long, Object>> getContrastPropValueByDepEmp(List<ContrastPropConfigEntity> propCfg
            , List<Long> depEmpIds, boolean isVersion) {
        ContrastPropLoadEvent contrastPropLoadEvent = new ContrastPropLoadEvent(this);
        contrastPropLoadEvent.setPropCfgList(propCfg);

        // Each employment experience id becomes a query parameter with person type 2. The same
        // extension interface as getContrastPropValue is used, with HcdmContrastPropPluginByDepEmp
        // as the built-in implementation.
        List<PersonQueryParam> personParams = depEmpIds.stream().map(aLong -> {
            PersonQueryParam param = new PersonQueryParam();
            param.setDepEmpId(aLong);
            param.setPersonType("2");
            return param;
        }).collect(Collectors.toList());
        contrastPropLoadEvent.setPersonQueryParams(personParams);
        contrastPropLoadEvent.setVersion(isVersion);


        HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPluginByDepEmp(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue", null);

        pluginProxy.callAfter(plugin -> {
            plugin.loadContrastPropValue(contrastPropLoadEvent);
            return null;
        });

        return contrastPropLoadEvent.getPropValues();
    }

    /**
     * 获取对比属性值(候选人)
     */
    public Map<Long, Map<Long, Object>> getContrastPropValueOfCandidate(List<ContrastPropConfigEntity> propCfg
            , Map<Long, DynamicObject> candidateToDysMap, boolean isVersion) {
        // The candidate variant uses its own extension interface and
        // HcdmContrastPropPluginForCand. It is fed candidate data objects rather than ids, and the
        // values are again read back from the event.
        CandContrastPropLoadEvent candContrastPropLoadEvent = new CandContrastPropLoadEvent(this);
        candContrastPropLoadEvent.setPropCfg(propCfg);
        candContrastPropLoadEvent.setCandidateToDysMap(candidateToDysMap);
        candContrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropForCandExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPluginForCand(),
                IHcdmContrastPropForCandExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin#loadContrastPropValueForCand", null);

        pluginProxy.callAfter(plugin -> {
            plugin.loadContrastPropValueForCand(candContrastPropLoadEvent);
            return null;
        });

        return candContrastPropLoadEvent.getPropValues();
    }


    /**
     * 批量匹配标准表
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTable(List<MatchStdTableWithAdjFileParam> paramList) {
        // Matching is delegated to a new SalaryStdMatchManager for each call; this method adds no
        // checks of its own.
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();

        return matchManager.batchMatchStdTableWithAdjFile(paramList);
    }

    /**
     * 根据候选人匹配标准表
     *
     * @param paramList
     * @return 匹配结果
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableForCandidate(List<MatchStdTableForCandidateParam> paramList) {
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        return matchManager.batchMatchStdTableForCandidate(paramList);
    }

    /**
     * 批量查询标准表的对比属性
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        // The standard application service comes from DomainFactory on each call rather than being
        // injected like the domain services.
        SalaryStdApplicationService stdAppService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return stdAppService.getContrastProp(stdTableIdList);
    }

    /**
     * 薪资标准表匹配接口
     *
     * @param params
     * @return 匹配结果map
     */
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        SalaryStdApplicationService stdAppService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return stdAppService.matchTableRange(params);
    }

    /**
     * 批量更新确认状态和同步状态
     *
     * @param adjApprBillIdList
     * @param adjConfirmPersonIds
     */
    public void updateAdjApprPerStatus(ConfirmStatusEnum confirmStatus, DecAdjSynStatusEnum decAdjSynStatus, List<Long> adjApprBillIdList, List<Long> adjConfirmPersonIds) {
        // Selects the bill person rows of the given bills, narrowed to the given person ids only
        // when that list is non-empty. A null or empty list updates every person row of those
        // bills.
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        adjApprPerQueryParam.setAdjApprBillIds(adjApprBillIdList);
        if (CollectionUtils.isNotEmpty(adjConfirmPersonIds)) {
            adjApprPerQueryParam.setPersonIds(new HashSet<>(adjConfirmPersonIds));
        }
        DynamicObject[] adjApprPersonArray = DecAdjApprGridHelper.getAdjApprPersonData("id", adjApprPerQueryParam);
        String updateSql = "update t_hcdm_adjapprper set fconfirmstatus= ? ,fsynstatus= ? where fid in %s";
        List<Long> idList = Arrays.stream(adjApprPersonArray).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        // 分批处理
        Lists.partition(idList, 900).forEach(batchIds -> {
            String sqlStr = String.format(updateSql, HCDMDbHelper.getFidHolder(batchIds.size()));
            ArrayList<Object> params = Lists.newArrayListWithExpectedSize(batchIds.size() + 2);
            params.add(confirmStatus.getCode());
            params.add(decAdjSynStatus.getCode());
            params.addAll(batchIds);
            DB.execute(DBRoute.of("hcdm"), sqlStr, params.toArray());
        });

    }

    /**
     * 按任职经历批量匹配标准表
     */
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> params) {
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();

        return matchManager.batchMatchStdTableWithDepEmp(params);
    }


    /**
     * 根据标准表id匹配区间
     *
     * @param params
     * @return 匹配结果map
     */
    public Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params) {
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        return matchManager.matchRangeWithStdTableId(params);
    }


    private int getSmsSendnumLimitExt() {
        // The event starts at 10. DefaultDecAdjApprSupportPlugin is the built-in implementation,
        // and a registered extension can act in its place through callReplaceIfPresent. The value
        // the event holds afterwards is returned, and checkSmsNumLimit still caps it at 100.
        OnGetAdjConfirmSmsSendNumEvent event = new OnGetAdjConfirmSmsSendNumEvent(this);
        event.setSmsSendNum(10);

        HRPluginProxy<IDecAdjApprExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new DefaultDecAdjApprSupportPlugin(),
                IDecAdjApprExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#onGetAdjConfirmSmsSendNum", null);

        pluginProxy.callReplaceIfPresent(plugin -> {
            plugin.onGetAdjConfirmSmsSendNum(event);
            return null;
        });

        return event.getSmsSendNum();
    }


}
