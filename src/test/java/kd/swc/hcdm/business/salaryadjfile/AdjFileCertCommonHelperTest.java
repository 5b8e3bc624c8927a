/*
 * Exercises AdjFileCertCommonHelper's certificate checks with two persons: one whose file has
 * status C, and one whose only file has status D. The tests expect verifyCert to fail every person
 * and its message to equal those of the file and person checks. They also expect the count check
 * to raise one error notification, and the calculation and initialisation calls to throw once a
 * person with a status-C file is involved.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.RecordingFormView;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjFileCertCommonHelperTest {
    private DynamicObject occupying;
    private DynamicObject lapsedOnly;
    private DynamicObject lapsedFile;

    @BeforeEach
    void seed() {
        new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        // The file table is emptied before each test, so only the files created in that test
        // exist.
        AdjFileFixture.clear("t_hcdm_adjfileinfo");
        occupying = save("hrpi_person", "number", "P1", "personindexid", 901L, "iscurrentversion", Boolean.TRUE);
        lapsedOnly = save("hrpi_person", "number", "P2", "personindexid", 902L, "iscurrentversion", Boolean.TRUE);
        file("F001", ref("hrpi_depemp", "D1"), "C", "person", occupying.getPkValue());
        lapsedFile = file("F002", ref("hrpi_depemp", "D2"), "D", "person", lapsedOnly.getPkValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    void theCertificateCheckRefusesEveryPerson() {
        // occupying is passed twice, but failList is a set of personindexid values and holds 901
        // and 902 once each.
        Map<String, Object> result = AdjFileCertCommonHelper.verifyCert(Arrays.asList(occupying, lapsedOnly, occupying));

        assertEquals(new HashSet<>(Arrays.asList(901L, 902L)), result.get("failList"));
        assertTrue(((Set<Long>) result.get("successList")).isEmpty());
        assertNotNull(result.get("message"));
        // verifyExistFile and verifyExistPerson return the same message text as verifyCert.
        assertEquals(result.get("message"), AdjFileCertCommonHelper.verifyExistFile(
            Collections.singletonList((Long) lapsedFile.getPkValue())));
        assertEquals(result.get("message"), AdjFileCertCommonHelper.verifyExistPerson(
            Collections.singletonList((Long) occupying.getPkValue())));

        // The recorded view lets the test count the error notifications verifyCertCount raises:
        // exactly one.
        RecordingFormView main = new RecordingFormView("hcdm_adjfileinfo");
        assertFalse(AdjFileCertCommonHelper.verifyCertCount(main));
        assertEquals(1, main.getErrorNotifications().size());
    }

    @Test
    void onlyPersonsWithAnAuditedCurrentFileAskForACertificate() {
        // For the person and the file that have only a status-D file, both calculations return
        // without throwing.
        AdjFileCertCommonHelper.calPersonCertByPersonId(Collections.singletonList((Long) lapsedOnly.getPkValue()));
        AdjFileCertCommonHelper.calPersonCertByFileId(Collections.singletonList((Long) lapsedFile.getPkValue()));

        // Adding occupying, whose file has status C, makes the same call throw.
        assertThrows(KDBizException.class, () -> AdjFileCertCommonHelper.calPersonCertByPersonId(
            Arrays.asList((Long) occupying.getPkValue(), (Long) lapsedOnly.getPkValue())));
        assertThrows(KDBizException.class, AdjFileCertCommonHelper::initCertData);
        // A new status-C file F003, saved without a person, requires a certificate, while the
        // status-D file does not.
        assertTrue(AdjFileCertCommonHelper.isRequireCert(AdjFileFixture.load("hcdm_adjfileinfo",
            file("F003", ref("hrpi_depemp", "D3"), "C").getPkValue())));
        assertFalse(AdjFileCertCommonHelper.isRequireCert(lapsedFile));
    }
}
