/*
 * Builds the detail grid of the bill page from a field configuration and checks its column groups,
 * widths and hidden flags. It then checks that the same configuration registers matching
 * properties on an entry type. The columns helper flattens the two-level grid, where groups hold
 * columns, into a map keyed by column key so single columns can be looked up.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;

class DecAdjApprCreateGridHelperTest {

    /**
     * Assumes every top-level grid item is a container of columns; a plain column at the top level
     * would fail the cast.
     */
    private static Map<String, ControlAp<?>> columns(EntryAp grid) {
        Map<String, ControlAp<?>> columns = new HashMap<>();
        for (ControlAp<?> group : grid.getItems()) {
            for (Object column : ((ContainerAp<?>) group).getItems()) {
                columns.put(((ControlAp<?>) column).getKey(), (ControlAp<?>) column);
            }
        }
        return columns;
    }

    @Test
    void buildsGroupedColumnsFromTheFieldConfiguration() {
        // This field is created but not passed to fieldCfg, yet its dy_stdscm column is still
        // expected below.
        AdjApprFixture.gridField("stdscm", "2", 0, false, false);
        long cfgId = AdjApprFixture.fieldCfg("1",
            AdjApprFixture.gridField("standarditem", "2", 0, true, false),
            AdjApprFixture.gridField("grade", "2", 300, false, false),
            AdjApprFixture.gridField("amount", "3", 150, true, false),
            AdjApprFixture.gridField("remark", "3", 0, false, true),
            AdjApprFixture.gridField("name", "1", 0, false, false));
        DynamicObjectType personType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");

        EntryAp grid = DecAdjApprCreateGridHelper.createEntryAp(null, cfgId, personType);

        assertEquals("adjapprdetailentry", grid.getKey());
        // The grid has three groups, one for each distinct group code ("1", "2" and "3") among the
        // configured fields.
        assertEquals(3, grid.getItems().size());
        Map<String, ControlAp<?>> columns = columns(grid);
        assertTrue(columns.containsKey("dy_stdscm"));
        // Configured widths of 0 and 300 come out as 200px and 120px, while a width of 150 is kept
        // as 150px.
        assertEquals("200px", columns.get("dy_standarditem").getWidth().getLocaleValue());
        assertEquals("120px", columns.get("dy_grade").getWidth().getLocaleValue());
        assertEquals("150px", columns.get("dy_amount").getWidth().getLocaleValue());
        // remark is the only field configured with the last flag true, and it is the one expected
        // to be hidden.
        assertTrue(columns.get("dy_remark").isHidden());
        assertFalse(columns.get("dy_amount").isHidden());
        // These columns are not in the configuration but must still exist and be hidden; a missing
        // one ends in a null pointer instead of a failed assertion.
        for (String helper : new String[] {"dy_salarystd", "dy_coefficient", "dy_stdamount", "dy_exratevalue",
            "dy_employee", "dy_person", "dy_adjfilevid"}) {
            assertTrue(columns.get(helper).isHidden(), helper);
        }

        EntityType entryType = new EntityType("adjapprdetailentry");
        // Registering on a fresh entry type must add both configured fields (dy_amount) and helper
        // fields (dy_coefficient).
        DecAdjApprCreateGridHelper.registerProp(entryType, cfgId, personType);
        assertTrue(entryType.getProperties().containsKey("dy_amount"));
        assertTrue(entryType.getProperties().containsKey("dy_coefficient"));
    }
}
