/*
 * Drives AdjApprovalApplicationService through the salary-adjustment confirmation flow. This
 * covers creating confirmation persons for bills, counting and listing them per tab, and filling
 * notice templates. It also covers sending and reminding by email or SMS, employee sign-in with
 * phone codes and passwords, online and offline feedback with the sync that agreement starts,
 * attachments, PDF output, and configuration and contrast lookups. Each case builds its own
 * organisation, persons, files, bills and confirmation rows through the statically imported
 * AdjFixture helpers. It then checks stored rows, messages collected by
 * MessageCenterServiceHelper, print jobs or cached files. The person helper returns ids as used
 * below: index 0 the person, 1 the employee, 2 the system user.
 */
package kd.swc.hcdm.business.adjapplication;

import static kd.swc.hcdm.business.adjapplication.AdjFixture.bill;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.billPerson;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.confirmPerson;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.currency;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.date;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.file;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.load;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.named;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.person;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.scheme;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.template;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.print.core.service.PrintService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.hr.hbp.common.util.HRStreamUtils;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class AdjConfirmJobsTest {

    /**
     * Notice template with one person field and one table row of amount, salary percent and actual
     * range, so a filled notice shows both main and entry values.
     */
    private static final String TPL = "<p>${person.name}</p><table><tr><td>${entryentity.amount}</td>"
        + "<td>${entryentity.salarypercent}</td><td>${entryentity.actualrange}</td></tr></table>";

    private final AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    /**
     * Reads a bill's confirmation rows ordered by id, which fixes which row is checked as rows[0].
     */
    private static DynamicObject[] confirmRows(long billId) {
        return new SWCDataServiceHelper("hcdm_adjconfirmperson").query("id,adjfile.id,person.id,employee.id,"
            + "confirmstatus,confirmtype,issend", new QFilter[] {new QFilter("adjapprovalbill", "=", billId)}, "id");
    }

    @Test
    void createsOneNotSentConfirmationPersonPerFileOnce() {
        long org = named("bos_org", "O1");
        long[] zhang = person("张三", "E001", "13800000001", "z@x.cn", null);
        long[] li = person("李四", "E002", "13800000002", "l@x.cn", null);
        long fileZhang = file(zhang, "F001", org, date("2024-01-01"));
        long fileLi = file(li, "F002", org, date("2024-01-01"));
        long cur = currency("¥", 2);
        // Only the bill whose scheme is built with true gets confirmation persons. The bill on a
        // false scheme is passed in as well and must stay empty.
        long billId = bill(scheme(true, "1", "3", 0L), org);
        billPerson(billId, fileZhang, zhang, cur, BigDecimal.TEN, null, null);
        billPerson(billId, fileLi, li, cur, BigDecimal.TEN, null, null);
        long offBill = bill(scheme(false, "1", "3", 0L), org);
        billPerson(offBill, fileZhang, zhang, cur, BigDecimal.TEN, null, null);

        service.createAdjConfirmPerson(Arrays.asList(billId, offBill));
        // Repeating the call for the same bill must not add rows, so the count stays at one row
        // per file.
        service.createAdjConfirmPerson(Collections.singletonList(billId));

        DynamicObject[] rows = confirmRows(billId);
        assertEquals(2, rows.length);
        assertEquals(fileZhang, rows[0].getLong("adjfile.id"));
        assertEquals(zhang[0], rows[0].getLong("person.id"));
        assertEquals(zhang[1], rows[0].getLong("employee.id"));
        // A new row carries confirmstatus 0, confirmtype 1 and issend 0.
        assertEquals("0", rows[0].getString("confirmstatus"));
        assertEquals("1", rows[0].getString("confirmtype"));
        assertEquals("0", rows[0].getString("issend"));
        assertEquals(0, confirmRows(offBill).length);
    }

    @Test
    void listsAndCountsConfirmationPersonsPerTab() {
        long org = named("bos_org", "O2");
        long[] a = person("王五", "E101", "1", "a@x.cn", null);
        long[] b = person("赵六", "E102", "2", "b@x.cn", null);
        long[] c = person("钱七", "E103", "3", "c@x.cn", null);
        long billId = bill(scheme(true, "1", "3", 0L), org);
        // confirmPerson takes confirmstatus, then issend, then sendnum. Row A is unconfirmed and
        // unsent, B confirmed and sent, C unconfirmed but sent.
        long cpA = confirmPerson(billId, file(a, "F101", org, date("2024-01-01")), a, "0", "0", 0);
        long cpB = confirmPerson(billId, file(b, "F102", org, date("2024-01-01")), b, "1", "1", 0);
        long cpC = confirmPerson(billId, file(c, "F103", org, date("2024-01-01")), c, "0", "1", 0);

        // The counts follow from those flags: 3 rows in total, 2 sent (B and C), 1 confirmed (B).
        Map<String, Integer> stat = service.countAdjConfirmStatistic(Collections.singletonList(billId), null).get(billId);
        assertEquals(3, stat.get("total"));
        assertEquals(2, stat.get("hassent"));
        assertEquals(1, stat.get("confirmed"));
        assertEquals(3, service.queryAllConfirmPerson(billId, null).length);
        assertEquals(1, service.queryWaitSendConfirmPerson(billId, null).length);
        assertEquals(2, service.queryHasSentConfirmPerson(billId, null).length);
        assertEquals(2, service.queryOfflineConfirmPerson(billId, null).length);
        // In the list queries a null second argument returns every row, while E102 narrows the
        // list to the one person with that number.
        assertEquals(1, service.queryAllConfirmPerson(billId, "E102").length);
        assertEquals(cpB, service.queryConfirmPerson(Arrays.asList(cpA, cpB, cpC)).get(cpB).getLong("id"));
        // B's confirmstatus 1 maps to the CONFIRMED feedback status.
        assertEquals("CONFIRMED", service.getAdjConfirmFeedbackStatus(Collections.singletonList(cpB)).get(cpB).name());
    }

    @Test
    void fillsTheNoticeTemplateWithTheBillPersonsValues() {
        long org = named("bos_org", "O3");
        long[] p = person("孙八", "E201", "13900000000", "s@x.cn", "男");
        long f = file(p, "F201", org, date("2024-01-01"));
        long billId = bill(scheme(true, "1", "3", template(TPL, "email")), org);
        // Amount 1000 in a currency with symbol ¥ and 2 decimals renders as ¥1,000.00. Salary
        // percent 0.1234 renders as 12.34%, and actual range 5 renders as 5.00%.
        billPerson(billId, f, p, currency("¥", 2), new BigDecimal("1000"), new BigDecimal("0.1234"), new BigDecimal("5"));
        long cp = confirmPerson(billId, f, p, "0", "0", 0);

        Map<String, Object> notify = service.queryAdjConfirmNotify(cp).get(cp);
        String html = (String) notify.get("htmlText");
        assertTrue(html.contains("孙八"), html);
        assertTrue(html.contains("¥1,000.00"), html);
        assertTrue(html.contains("12.34%"), html);
        assertTrue(html.contains("5.00%"), html);
        assertEquals("0", notify.get("confirmstatus"));

        // The preview repeats the person's own name, number, phone and gender, and reuses exactly
        // the filled notice text.
        Map<String, Object> preview = service.queryAdjConfirmPreviewParam(Collections.singletonList(cp)).get(cp);
        assertEquals("孙八", preview.get("personname"));
        assertEquals("E201", preview.get("personnumber"));
        assertEquals("13900000000", preview.get("phone"));
        assertEquals("男", preview.get("gender"));
        assertEquals(html, preview.get("confirmtext"));
        // The variable map labels template keys, and this check expects 37 entries.
        assertEquals("工号", service.getVarParamMap().get("person.number"));
        assertEquals(37, service.getVarParamMap().size());
    }

    @Test
    void previewsPersonsOfTwoBillsEachWithItsOwnRows() {
        long org = named("bos_org", "O6");
        long tpl = template(TPL, "email");
        long cur = currency("$", 2);
        long[] p1 = person("甲", "E501", "1", "a@x.cn", null);
        long[] p2 = person("乙", "E502", "2", "b@x.cn", null);
        long f1 = file(p1, "F501", org, date("2024-01-01"));
        long f2 = file(p2, "F502", org, date("2024-01-01"));
        long bill1 = bill(scheme(true, "1", "3", tpl), org);
        long bill2 = bill(scheme(true, "1", "3", tpl), org);
        billPerson(bill1, f1, p1, cur, new BigDecimal("100"), null, null);
        billPerson(bill2, f2, p2, cur, new BigDecimal("200"), null, null);
        long cp1 = confirmPerson(bill1, f1, p1, "0", "0", 0);
        long cp2 = confirmPerson(bill2, f2, p2, "0", "0", 0);

        // Both persons share one template but belong to different bills, so each preview must be
        // filled from its own bill's rows only.
        Map<Long, Map<String, Object>> preview = service.queryAdjConfirmPreviewParam(Arrays.asList(cp1, cp2));

        assertTrue(preview.get(cp1).get("confirmtext").toString().contains("$100.00"));
        assertTrue(preview.get(cp2).get("confirmtext").toString().contains("$200.00"));
        assertFalse(preview.get(cp1).get("confirmtext").toString().contains("$200.00"));
    }

    @Test
    void sendsNoticesByEmailAndRefusesRemindersThatDoNotApply() {
        long org = named("bos_org", "O4");
        long[] p1 = person("周一", "E301", "13700000001", "p1@x.cn", null);
        long[] p2 = person("吴二", "E302", "13700000002", "p2@x.cn", null);
        long billId = bill(scheme(true, "1", "3", template(TPL, "email")), org);
        long cp1 = confirmPerson(billId, file(p1, "F301", org, date("2024-01-01")), p1, "0", "0", 0);
        // cp2 is already confirmed and sent, so only cp1 is eligible for the first send.
        long cp2 = confirmPerson(billId, file(p2, "F302", org, date("2024-01-01")), p2, "1", "1", 0);
        int before = MessageCenterServiceHelper.getSentMessages().size();

        // Exactly one message is added: it goes to cp1's email address, with cp1 as business id
        // and a content URL containing /s/. The row is then marked sent and gets an expiry time.
        assertEquals(Collections.singletonList(cp1), service.sendAdjConfirm(Arrays.asList(cp1, cp2)));

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(before + 1, sent.size());
        MessageInfo msg = sent.get(sent.size() - 1);
        assertEquals(Collections.singletonList("p1@x.cn"), msg.getParams().get("email"));
        assertEquals(Long.valueOf(cp1), msg.getBizDataId());
        assertTrue(msg.getContentUrl().contains("/s/"));
        DynamicObject row1 = load("hcdm_adjconfirmperson", cp1);
        assertEquals("1", row1.getString("issend"));
        assertNotNull(row1.getDate("expirytime"));

        // A reminder succeeds for cp1 and yields one error naming the already-confirmed person for
        // cp2. After the send and this reminder, cp1's sendnum reads 1.
        Map<String, Object> result = service.repeatSendAdjConfirm(Arrays.asList(cp1, cp2));
        assertEquals(Collections.singletonList(cp1), result.get("successPk"));
        List<?> errors = (List<?>) result.get("errorMsgList");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).toString().contains("吴二") && errors.get(0).toString().contains("已确认"));
        assertEquals(1, load("hcdm_adjconfirmperson", cp1).getInt("sendnum"));
    }

    @Test
    void smsRemindersStopAtTheLimit() {
        long org = named("bos_org", "O5");
        long[] p = person("郑三", "E401", "13600000000", "z3@x.cn", null);
        long billId = bill(scheme(true, "1", "3", template(TPL, "sms")), org);
        // This row already has sendnum 10 on an SMS scheme, which the service treats as the
        // reminder limit. The email-scheme row at 0 serves as the control.
        long cp = confirmPerson(billId, file(p, "F401", org, date("2024-01-01")), p, "0", "1", 10);
        long[] byMail = person("王四", "E402", "13600000001", "w4@x.cn", null);
        long mailCp = confirmPerson(bill(scheme(true, "1", "3", template(TPL, "email")), org),
            file(byMail, "F402", org, date("2024-01-01")), byMail, "0", "1", 0);

        Map<String, Object> result = service.repeatSendAdjConfirm(Arrays.asList(mailCp, cp));

        assertEquals(Collections.singletonList(mailCp), result.get("successPk"));
        assertTrue(result.get("errorMsgList").toString().contains("短信催办次数已达上限"));
        assertEquals(10, load("hcdm_adjconfirmperson", cp).getInt("sendnum"));
        // Besides the error, no message is sent for the capped row, and its count stays at 10.
        assertFalse(MessageCenterServiceHelper.getSentMessages().stream()
            .anyMatch(m -> Long.valueOf(cp).equals(m.getBizDataId())));
    }

    @Test
    void employeeLogsInWithPhoneAndCodesPasswordOrPayslipPassword() {
        long org = named("bos_org", "O7");
        // The phone is stored with dashes, yet the digits-only number is accepted and a different
        // number is rejected.
        long[] p = person("冯九", "E601", "138-0000-0000", "f@x.cn", null);
        long billId = bill(scheme(true, "1", "2", 0L), org);
        long cp = confirmPerson(billId, file(p, "F601", org, date("2024-01-01")), p, "0", "1", 0);
        // An SMS verify template for the hcdm_adjcfmverify entity is saved before any code is
        // sent. The nanoTime suffix keeps its number unique.
        DynamicObject verifyTpl = AdjFixture.newObj("msg_template");
        verifyTpl.set("number", "VERIFY" + System.nanoTime());
        verifyTpl.set("msgentity", "hcdm_adjcfmverify");
        verifyTpl.set("msgchannel", "sms");
        verifyTpl.set("msgscene", "verify");
        AdjFixture.save(verifyTpl);

        assertTrue(service.isUserPhoneLegal("13800000000", cp));
        assertFalse(service.isUserPhoneLegal("13800000009", cp));
        assertEquals(p[2], service.querySysUserId(cp).longValue());
        assertEquals("PHONE_VERIFY_CODE", service.getPasswordType(cp).name());

        // The image code is generated first because validateUserPhone checks it together with the
        // SMS code, which is read back through queryLastSMS.
        String imageCode = service.generateRandomImageCode().getCode();
        assertTrue(service.sendSMSVerifyCodeByTpl("13800000000", cp));
        MessageInfo sms = last();
        String smsCode = service.queryLastSMS().getCode();
        assertTrue(sms.getContent().contains(smsCode));
        assertEquals(Collections.singletonList(p[2]), sms.getUserIds());
        assertTrue(service.validateUserPhone("13800000000", imageCode, smsCode, cp).isSuccess());
        // Changing only the image code makes validation fail with a single error message.
        ValidateResult wrong = service.validateUserPhone("13800000000", "X" + imageCode, smsCode, cp);
        assertFalse(wrong.isSuccess());
        assertEquals(Collections.singletonList("随机验证码错误。，请重新输入"), wrong.getErrorList());

        // abc is rejected and creates no account. abc123 succeeds, creates the account, and is
        // then the password adjConfirmQueryCountLogin accepts.
        assertFalse(service.resetPassword("abc", cp).isSuccess());
        assertFalse(service.isAdjConfirmAccount(cp));
        assertTrue(service.resetPassword("abc123", cp).isSuccess());
        assertTrue(service.isAdjConfirmAccount(cp));
        assertTrue(service.adjConfirmQueryCountLogin("abc123", cp));
        assertFalse(service.adjConfirmQueryCountLogin("abc124", cp));

        // Payslip login throws while no payslip password row exists for the person. Once a row
        // stores the SHA-256 hex of pw, pw passes and px fails.
        KDBizException noPayslip = assertThrows(KDBizException.class, () -> service.payslipLogin("pw", cp));
        assertTrue(noPayslip.getMessage().contains("工资条密码未初始化"));
        DynamicObject pwd = AdjFixture.newObj("hspp_payslippwd");
        pwd.set("person", p[0]);
        pwd.set("password", sha256("pw"));
        AdjFixture.save(pwd);
        assertTrue(service.payslipLogin("pw", cp));
        assertFalse(service.payslipLogin("px", cp));
    }

    private static MessageInfo last() {
        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        return sent.get(sent.size() - 1);
    }

    /**
     * Hex-encodes the SHA-256 digest of the UTF-8 bytes, two lower-case digits per byte, 64
     * characters in all. Every Java platform provides SHA-256, so the catch only wraps the checked
     * exception.
     */
    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a bill person's confirmation and sync flags by id.
     */
    private static DynamicObject billPersonRow(long id) {
        return new SWCDataServiceHelper("hcdm_adjapprperson").queryOne("id,confirmstatus,synstatus", id);
    }

    @Test
    void agreementMarksTheBillPersonConfirmedAndStartsTheSync() throws InterruptedException {
        long org = named("bos_org", "O8");
        long cur = currency("¥", 2);
        long[] p = person("陈一", "E701", "1", "c1@x.cn", null);
        long[] q = person("陈二", "E702", "2", "c2@x.cn", null);
        long f = file(p, "F701", org, date("2024-01-01"));
        long g = file(q, "F702", org, date("2024-01-01"));
        long billId = bill(scheme(true, "1", "3", 0L), org);
        long per = billPerson(billId, f, p, cur, BigDecimal.TEN, null, null);
        long other = billPerson(billId, g, q, cur, BigDecimal.TEN, null, null);
        long cp = confirmPerson(billId, f, p, "0", "1", 0);
        long cq = confirmPerson(billId, g, q, "0", "1", 0);
        // Record field mapping is set up before agreeing, because the sync checked below writes a
        // salary adjustment record.
        AdjFixture.recordFieldMapping();

        // Agreeing confirms the online row and the matching bill person only; the other person on
        // the same bill is untouched.
        service.onLineConfirmAgree(cp);

        DynamicObject row = load("hcdm_adjconfirmperson", cp);
        assertEquals("1", row.getString("confirmstatus"));
        assertNotNull(row.getDate("confirmtime"));
        assertEquals("1", billPersonRow(per).getString("confirmstatus"));
        assertFalse("1".equals(billPersonRow(other).getString("confirmstatus")));
        // The sync completes asynchronously. This loop polls while synstatus is still 0, up to 50
        // times at 100 ms (about five seconds), before asserting 1.
        for (int i = 0; i < 50 && "0".equals(billPersonRow(per).getString("synstatus")); i++) {
            Thread.sleep(100);
        }
        assertEquals("1", billPersonRow(per).getString("synstatus"));
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,amount,bsed",
            new QFilter[] {new QFilter("salaryadjfile", "=", f), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        // Exactly one current-version record exists for the file. Its amount equals 10 under
        // compareTo, which ignores scale, so 10 and 10.00 both match.
        assertEquals(1, records.length);
        assertEquals(0, BigDecimal.TEN.compareTo(records[0].getBigDecimal("amount")));

        // Refusing sets status 2 without confirming the bill person. A later agreement is then
        // rejected with a message about the refusal.
        service.onLineConfirmRefuse(cq);
        assertEquals("2", load("hcdm_adjconfirmperson", cq).getString("confirmstatus"));
        assertFalse("1".equals(billPersonRow(other).getString("confirmstatus")));
        KDBizException again = assertThrows(KDBizException.class, () -> service.onLineConfirmAgree(cq));
        assertTrue(again.getMessage().contains("已拒绝"));
    }

    @Test
    void offlineFeedbackConfirmsOnlyThoseWithoutOnlineFeedbackAndKeepsTheirFiles() {
        long org = named("bos_org", "O9");
        long[] p = person("褚一", "E801", "1", "a@x.cn", null);
        long[] q = person("褚二", "E802", "2", "b@x.cn", null);
        long billId = bill(scheme(false, "1", "3", 0L), org);
        long cp = confirmPerson(billId, file(p, "F801", org, date("2024-01-01")), p, "0", "1", 0);
        // cq already carries online feedback status 2 while cp is still unconfirmed.
        long cq = confirmPerson(billId, file(q, "F802", org, date("2024-01-01")), q, "2", "1", 0);
        // Uploads are matched to persons by a name_number file name; other.pdf matches nobody.
        List<Map<String, Object>> uploads = Arrays.asList(upload("褚一_E801.pdf", "one"), upload("褚二_E802.pdf", "two"),
            upload("other.pdf", "x"));

        // Both ids come back, yet only cp changes: it becomes confirmed (1) with confirmtype 2 and
        // keeps its file. cq stays at status 2 and type 1 with no attachment.
        assertEquals(Arrays.asList(cp, cq), service.submitOfflineConfirm(Arrays.asList(cp, cq), uploads));

        DynamicObject rowP = load("hcdm_adjconfirmperson", cp);
        assertEquals("1", rowP.getString("confirmstatus"));
        assertEquals("2", rowP.getString("confirmtype"));
        DynamicObject rowQ = load("hcdm_adjconfirmperson", cq);
        assertEquals("2", rowQ.getString("confirmstatus"));
        assertEquals("1", rowQ.getString("confirmtype"));
        Map<Long, List<Map<String, Object>>> files = service.getConfirmPersonAttachment(Arrays.asList(cp, cq), false);
        assertEquals("褚一_E801.pdf", files.get(cp).get(0).get("name"));
        assertTrue(files.get(cq).isEmpty());
    }

    @Test
    void zipsAttachmentsNumberingEqualNamesAndReportsUnmatchedUploads() throws IOException {
        long org = named("bos_org", "组织A");
        long[] p = person("蒋一", "E901", "1", "a@x.cn", null);
        long f = file(p, "F901", org, date("2024-01-01"));
        long cp = confirmPerson(bill(scheme(true, "1", "3", 0L), org), f, p, "0", "1", 0);

        // Two uploads with the same name both attach to the one person.
        assertEquals(Collections.singletonList(cp), service.updateAttachment(Collections.singletonList(cp),
            Arrays.asList(upload("蒋一_E901.pdf", "first"), upload("蒋一_E901.pdf", "second"))));
        // With true, the attachments come back as one zip stored in the temporary file cache under
        // the returned url.
        Map<Long, List<Map<String, Object>>> zipped = service.getConfirmPersonAttachment(Collections.singletonList(cp), true);

        String url = (String) zipped.get(cp).get(0).get("url");
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(
            CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(HRStreamUtils.readInputStream(zip), StandardCharsets.UTF_8));
            }
        }
        // Equal names are numbered inside the zip: the first keeps its name and the second becomes
        // name(1).pdf.
        assertEquals("first", entries.get("蒋一_E901.pdf"));
        assertEquals("second", entries.get("蒋一_E901(1).pdf"));
        // An empty id list gives an empty map.
        assertTrue(service.getConfirmPersonAttachment(Collections.<Long>emptyList(), true).isEmpty());

        // Builds a one-row selection collection whose fbasedataid property references the file, in
        // the shape matchFailAttachmentIds reads.
        DynamicObjectType rowType = new DynamicObjectType("selectperson");
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId("hcdm_adjfileinfo");
        rowType.registerProperty(ref);
        DynamicObjectCollection selected = new DynamicObjectCollection(rowType, null);
        selected.addNew().set("fbasedataid", load("hcdm_adjfileinfo", f));
        Map<String, Object> good = upload("蒋一_E901.pdf", "x");
        Map<String, Object> bad = upload("蒋二_E902.pdf", "y");
        // Only the upload whose name matches no selected person is reported, by its uid.
        assertEquals(Collections.singletonList(bad.get("uid")),
            service.matchFailAttachmentIds(selected, new Object[] {good, bad}));
    }

    @Test
    void producesConfirmationPdfsForPreviewDownloadAndOnePage() throws IOException {
        long org = named("bos_org", "O10");
        long[] p = person("沈一", "E951", "1", "a@x.cn", null);
        long f = file(p, "F951", org, date("2024-01-01"));
        long tpl = template(TPL, "email");
        long billId = bill(scheme(true, "1", "3", tpl), org);
        billPerson(billId, f, p, currency("¥", 2), new BigDecimal("300"), null, null);
        long cp = confirmPerson(billId, f, p, "0", "1", 0);

        // Preview returns one print download URL per person. Download returns one temporary cache
        // key per person, whose content is a PDF.
        List<String> preview = service.previewAdjConfirmPDF(Collections.singletonList(cp));
        assertEquals(1, preview.size());
        assertTrue(preview.get(0).contains("/api/print/download.do?taskId="));
        List<String> download = service.downloadAdjConfirmPDF(Collections.singletonList(cp));
        assertEquals(1, download.size());
        assertTrue(startsWithPdf(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(download.get(0))));

        // The one-page input maps a template to its persons, and overrides the person name and one
        // entry amount for that person.
        Map<String, Object> page = new HashMap<>();
        page.put("adjConfirmTplAndPersonMap", Collections.singletonMap(tpl, Collections.singletonList(cp)));
        page.put("dataRowMainMap", Collections.singletonMap(cp, Collections.singletonMap("person.name", "沈一改")));
        page.put("dataRowItemMap", Collections.singletonMap(cp,
            Collections.singletonList(Collections.singletonMap("entryentity.amount", "¥999.00"))));
        String onePage = service.downloadAdjConfirmPDFOnePage(page);
        Date now = new Date();
        // The result ends with a file name built from today's year, month and day.
        assertTrue(onePage.endsWith("&fileName=调薪确认_" + SWCDateTimeUtils.getYear(now) + "年"
            + SWCDateTimeUtils.getMonth(now) + "月" + SWCDateTimeUtils.getDay(now) + "日.pdf"), onePage);
        // The attachment path is the text between path= and &fileName=.
        String path = onePage.substring(onePage.indexOf("path=") + 5, onePage.indexOf("&fileName="));
        assertTrue(startsWithPdf(FileServiceFactory.getAttachmentFileService().getInputStream(path)));
        // The service writes each person's filled text back into the passed map. That text
        // contains the override values, not the stored ones.
        String text = ((Map<?, ?>) page.get("adjConfirmPersonTextMap")).get(cp).toString();
        assertTrue(text.contains("沈一改") && text.contains("¥999.00"), text);

        // Printing queues a job for the named printer whose first attachment is a PDF in the
        // temporary file cache.
        service.doPrintAdjConfirmPDF(Collections.singletonList(cp), "printer-1");
        PrintService.PrintJob job = PrintService.getPrintJobs().get(PrintService.getPrintJobs().size() - 1);
        assertEquals("printer-1", job.getPrinterId());
        assertTrue(startsWithPdf(CacheFactory.getCommonCacheFactory().getTempFileCache()
            .getInputStream(job.getAttach().getAttachDetail().get(0).getFilePath())));
    }

    /**
     * Reads the whole stream and checks for the %PDF- header. ISO-8859-1 maps each byte to exactly
     * one char, so binary content cannot disturb the prefix.
     */
    private static boolean startsWithPdf(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(HRStreamUtils.readInputStream(stream), StandardCharsets.ISO_8859_1).startsWith("%PDF-");
        }
    }

    @Test
    void givesLogInfoAndFieldConfiguration() {
        long org = named("bos_org", "O11");
        long[] p = person("韩一", "E961", "1", "a@x.cn", null);
        long f = file(p, "F961", org, date("2024-01-01"));
        long cp = confirmPerson(bill(scheme(true, "1", "3", 0L), org), f, p, "0", "1", 0);

        assertEquals("韩一", service.queryAdjFileInfo(cp).get(cp).getString("person.name"));
        // The log info carries the system user (index 2) and the organisation; an unknown id such
        // as -1 gives an empty map.
        Map<String, Object> log = service.queryLogUserInfo(cp);
        assertEquals(p[2], log.get("userId"));
        assertEquals(org, log.get("orgId"));
        assertTrue(service.queryLogUserInfo(-1L).isEmpty());

        // Field and configuration numbers end with cp's id to keep them unique.
        DynamicObject must = AdjFixture.newObj("hcdm_adjdetailfield");
        must.set("fieldnumber", "cfgamount" + cp);
        must.set("importmustinput", "1");
        must.set("attributiontype", "2");
        DynamicObject optional = AdjFixture.newObj("hcdm_adjdetailfield");
        optional.set("fieldnumber", "cfgreason" + cp);
        optional.set("importmustinput", "0");
        optional.set("attributiontype", "2");
        DynamicObject cfg = AdjFixture.newObj("hcdm_adjfieldcfg");
        cfg.set("number", "CFG" + cp);
        cfg.set("createorg", org);
        cfg.set("attributiontype", "2");
        cfg.set("enable", "1");
        cfg.getDynamicObjectCollection("entryentity").addNew().set("adjdetailfield", AdjFixture.save(must));
        cfg.getDynamicObjectCollection("entryentity").addNew().set("adjdetailfield", AdjFixture.save(optional));
        long cfgId = AdjFixture.save(cfg);

        // Only the field flagged importmustinput 1 is returned; id 0 gives an empty set.
        assertEquals(Collections.singleton("cfgamount" + cp), service.getAdjFdOfImportMustInput(cfgId));
        assertTrue(service.getAdjFdOfImportMustInput(0L).isEmpty());
        // The first configuration found for the organisation and attribution type 2 is the one
        // just saved.
        assertEquals(cfgId, service.getFirstAdjFieldCfgWithPerm(org, "2").getLong("id"));
        assertEquals(1, service.getAdjDetailField(Collections.singletonList("cfgreason" + cp), "2").size());
    }

    @Test
    void readsContrastValuesOfFilesAndOfEmployments() {
        long org = named("bos_org", "O12");
        long deptA = named("haos_adminorghr", "部门A");
        long deptB = named("haos_adminorghr", "部门B");
        // The file's own adminorg is department A. The current-version employment relation of a
        // separate depemp points to department B.
        DynamicObject fileObj = load("hcdm_adjfileinfo", file(person("杨一", "E971", "1", "a@x.cn", null), "F971", org,
            date("2024-01-01")));
        fileObj.set("adminorg", deptA);
        AdjFixture.save(fileObj);
        long depEmp = AdjFixture.save(AdjFixture.newObj("hrpi_depemp"));
        DynamicObject rel = AdjFixture.newObj("hrpi_empposorgrel");
        rel.set("depemp", depEmp);
        rel.set("adminorg", deptB);
        rel.set("iscurrentversion", Boolean.TRUE);
        AdjFixture.save(rel);
        ContrastPropConfigEntity dept = new ContrastPropConfigEntity();
        dept.setId(7001L);
        dept.setObjectTypeIId("haos_adminorghr");
        List<ContrastPropConfigEntity> cfg = Collections.singletonList(dept);

        // The same department config, keyed by id 7001, yields department A when read through
        // files and department B when read through depemps.
        Map<Long, Map<Long, Object>> byFile = service.getContrastPropValue(cfg,
            Collections.singletonList(fileObj.getLong("id")), false);
        Map<Long, Map<Long, Object>> byDepEmp = service.getContrastPropValueByDepEmp(cfg, Collections.singletonList(depEmp), false);

        assertEquals(deptA, byFile.get(fileObj.getLong("id")).get(7001L));
        assertEquals(deptB, byDepEmp.get(depEmp).get(7001L));
    }

    /**
     * Uploads the content under a nanoTime path so equal names do not overwrite each other.
     * Returns the map the service reads: name, the extension as type, the full url, and a uid
     * derived from the name, so equal names share a uid.
     */
    static Map<String, Object> upload(String name, String content) {
        String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, "/hcdm/adjconfirm/"
            + System.nanoTime() + "/" + name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))));
        Map<String, Object> file = new HashMap<>();
        file.put("name", name);
        file.put("type", name.substring(name.lastIndexOf('.') + 1));
        file.put("url", UrlService.getAttachmentFullUrl(path));
        file.put("uid", "uid-" + name);
        return file;
    }
}
