/*
 * Runs the adjustment-file validators through a ValidatorTree and checks the error messages they
 * collect. It covers the save check, the overlap check against other files of the same person, and
 * the check that a tab's dates stay inside its base info range. The file table is cleared before
 * each test. Person, depemp, org, country and scheme references are created for the AdjFileInfo
 * objects that info builds.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.salaryadjfile.AdjFileFixture;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hcdm.business.validator.impl.Validator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjFileValidatorTest {
    private long person;
    private long depemp;
    private long org;
    private long country;
    private long stdscm;

    @BeforeEach
    void seed() {
        new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        AdjFileFixture.clear("t_hcdm_adjfileinfo");
        person = ref("hrpi_person", "P1");
        depemp = ref("hrpi_depemp", "D1");
        org = ref("bos_org", "O1");
        country = ref("bd_country", "CN");
        stdscm = ref("hcdm_stdscm", "S1");
    }

    /**
     * Builds the AdjFileInfo under validation from the seeded references. A null date string
     * leaves that date unset, which is how an open end is expressed.
     */
    private AdjFileInfo info(String bsed, String bsled) {
        AdjFileInfo info = new AdjFileInfo();
        info.setPersonId(person);
        info.setDepempId(depemp);
        info.setOrgId(org);
        info.setCountryId(country);
        info.setStdscmId(stdscm);
        info.setBsed(bsed == null ? null : date(bsed));
        info.setBsled(bsled == null ? null : date(bsled));
        return info;
    }

    /**
     * Adds every validator as a direct child of the tree root, validates once, and flattens the
     * error lists of all results in their order.
     */
    private static List<String> run(Validator<?>... validators) {
        ValidatorTree tree = new ValidatorTree();
        for (Validator<?> validator : validators) {
            tree.addNode(tree.getRoot(), new ValidatorTree.ValidatorNode<>(validator));
        }
        List<String> messages = new ArrayList<>();
        for (ValidateResult result : tree.validate()) {
            messages.addAll(result.getErrorList());
        }
        return messages;
    }

    @Test
    void saveCheckRefusesASecondFileOfThePersonAndBadDates() {
        // A saved confirmed file with the same person, org, country and scheme makes a new info
        // for them a duplicate, reported with "已存在".
        file("F001", depemp, "C", "person", person, "org", org, "country", country, "stdscm", stdscm);

        List<String> duplicate = run(new AdjFileSaveValidator(new ValidateContext<>(info("2024-01-01", null)),
            ErrorLevel.Error));
        // A start after the end plus a zero depemp id gives two errors, so each fault is reported
        // on its own.
        AdjFileInfo empty = info("2024-05-01", "2024-04-01");
        empty.setDepempId(0L);
        List<String> bad = run(new AdjFileSaveValidator(new ValidateContext<>(empty), ErrorLevel.Error));

        assertEquals(1, duplicate.size(), duplicate.toString());
        assertTrue(duplicate.get(0).contains("已存在"), duplicate.toString());
        assertEquals(2, bad.size(), bad.toString());
    }

    @Test
    void repeatCheckNamesTheOtherFileWhoseDatesOverlap() {
        // F009 ends 2024-06-30. The info starting 2024-06-01 overlaps it, and its message names
        // F009. The one starting 2024-07-01 does not overlap. The one carrying F009's own boid is
        // not checked against itself.
        DynamicObject other = file("F009", depemp, "C", "person", person, "bsled", date("2024-06-30"));
        AdjFileInfo later = info("2024-07-01", "2999-12-31");
        later.setBoId(123L);
        AdjFileInfo overlapping = info("2024-06-01", "2999-12-31");
        overlapping.setBoId(123L);
        AdjFileInfo itself = info("2024-06-01", "2999-12-31");
        itself.setBoId(other.getLong("boid"));

        List<String> messages = run(new AdjFileRepeatValidator(new ValidateContext<>(overlapping), ErrorLevel.Error));

        assertEquals(1, messages.size());
        assertTrue(messages.get(0).contains("F009"), messages.get(0));
        assertTrue(run(new AdjFileRepeatValidator(new ValidateContext<>(later), ErrorLevel.Error)).isEmpty());
        assertTrue(run(new AdjFileRepeatValidator(new ValidateContext<>(itself), ErrorLevel.Error)).isEmpty());
    }

    @Test
    void dateCheckFlagsATabOutsideTheBaseInfoRange() {
        DynamicObject base = file("F001", depemp, "C", "bsled", date("2024-12-31"));
        AdjFileInfo outside = info("2025-01-01", null);
        // Giving the info the base row's id and the salary-info part makes the date check compare
        // against that row, which ends 2024-12-31. A 2025-01-01 start lies outside it and
        // 2024-06-01 lies inside.
        outside.setId(base.getLong("id"));
        outside.setAdjFilePart(SalaryAdjFilePartEnum.decideSalaryInfo);
        AdjFileInfo inside = info("2024-06-01", null);
        inside.setId(base.getLong("id"));
        inside.setAdjFilePart(SalaryAdjFilePartEnum.decideSalaryInfo);

        assertEquals(1, run(new AdjFileDateValidator(new ValidateContext<>(outside), ErrorLevel.Error)).size());
        assertTrue(run(new AdjFileDateValidator(new ValidateContext<>(inside), ErrorLevel.Error)).isEmpty());
    }
}
