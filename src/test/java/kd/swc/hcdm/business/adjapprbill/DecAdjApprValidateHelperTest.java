/*
 * Checks that DecAdjApprValidateHelper.validateEntryRowMustInputForPerson produces one message per
 * empty required field. Each message names the person's number and the field, ordered by person
 * and then by field. Fields are read from the person header and its entry rows. The adjustment
 * attribution type adds required fields of its own even when the given list is empty.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjApprValidateHelperTest {

    /**
     * The number is derived from the name so that messages stay identifiable after the name is
     * cleared. actualrange and actualamount start null so the adjustment checks have something to
     * report.
     */
    private static DynamicObject person(String name, BigDecimal amount, BigDecimal presalary) {
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        person.set("name", name);
        person.set("number", "E-" + name);
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("amount", amount);
        entry.set("presalary", presalary);
        entry.set("actualrange", null);
        entry.set("actualamount", null);
        return person;
    }

    @Test
    void reportsEachEmptyRequiredFieldOfPersonAndEntries() {
        DynamicObject empty = person("Zhang", null, null);
        empty.set("name", null);
        // This person has both a name and an amount, so it adds no message.
        DynamicObject filled = person("Li", new BigDecimal("10"), null);

        List<String> messages = DecAdjApprValidateHelper.validateEntryRowMustInputForPerson(
            new DynamicObject[] {empty, filled}, Arrays.asList("name", "amount"), AdjAttributionType.DECATTRTYPE);

        assertEquals(2, messages.size());
        assertTrue(messages.get(0).contains("E-Zhang") && messages.get(0).contains("name"), messages.get(0));
        assertTrue(messages.get(1).contains("E-Zhang") && messages.get(1).contains("amount"), messages.get(1));
        // An empty person array yields an empty list rather than an error.
        assertEquals(0, DecAdjApprValidateHelper.validateEntryRowMustInputForPerson(new DynamicObject[0],
            Arrays.asList("name"), AdjAttributionType.DECATTRTYPE).size());
    }

    @Test
    void adjustmentRowsNeedTheRaiseAndItsRatioOnlyWithABaseSalary() {
        DynamicObject noBase = person("Wang", new BigDecimal("10"), null);
        DynamicObject withBase = person("Zhao", new BigDecimal("10"), new BigDecimal("1000"));

        // With an empty field list, every message comes from the adjustment-type rules.
        // actualamount is required in both rows, and actualrange only in the row whose presalary
        // is set.
        List<String> messages = DecAdjApprValidateHelper.validateEntryRowMustInputForPerson(
            new DynamicObject[] {noBase, withBase}, Collections.<String>emptyList(), AdjAttributionType.ADJATTRTYPE);

        // Wang lacks only actualamount because it has no base salary, while Zhao lacks both
        // fields, giving 1 + 2 = 3 messages.
        assertEquals(3, messages.size());
        assertTrue(messages.get(0).contains("E-Wang") && messages.get(0).contains("actualamount"), messages.get(0));
        assertTrue(messages.get(1).contains("E-Zhao") && messages.get(1).contains("actualrange"), messages.get(1));
        assertTrue(messages.get(2).contains("E-Zhao") && messages.get(2).contains("actualamount"), messages.get(2));
    }
}
