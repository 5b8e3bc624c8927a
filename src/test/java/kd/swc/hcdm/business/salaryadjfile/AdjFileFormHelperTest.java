/*
 * Tests how the salary file form helper chooses the page for a tab and builds the caption and
 * effect button state from a salary file id. The id reaches the helper as a custom parameter of
 * the parent form. Each test starts from emptied file, record and user permission tables, with one
 * employee and one standard item. Files and records are then saved through the fixture, and each
 * test checks the returned page's form id, its custom parameters and its list filter.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjFileFormHelperTest {
    private long depemp;
    private long item;

    @BeforeEach
    void seed() {
        // Builds and discards an empty object of each entity before the tables below are emptied.
        for (String entity : new String[] {"hcdm_adjfileinfo", "hcdm_salaryadjrecord", "hsbp_userperm"}) {
            new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        }
        AdjFileFixture.clear("t_hcdm_adjfileinfo", "t_hcdm_salaryadjrecord", "t_hsbp_userperm");
        depemp = ref("hrpi_depemp", "D001");
        item = ref("hsbs_standarditem", "BASE");
    }

    private static FormShowParameter parent(Object fileId) {
        FormShowParameter parent = new FormShowParameter();
        // The file id is stored as text through String.valueOf, so a Long key 123 is stored as
        // "123".
        parent.setCustomParam("key_custom_param_fileid", String.valueOf(fileId));
        return parent;
    }

    private static long record(DynamicObject file, long item, String bsed) {
        // Records are saved as non-current versions that run to 2999-12-31, with status, enable
        // and data status set as in the file fixture.
        DynamicObject record = save("hcdm_salaryadjrecord", "salaryadjfile", file.getPkValue(), "standarditem", item,
            "bsed", date(bsed), "bsled", date("2999-12-31"), "iscurrentversion", Boolean.FALSE, "status", "C",
            "enable", "1", "datastatus", "1", "initstatus", "2");
        return (Long) record.getPkValue();
    }

    @Test
    void recordTabListsTheFilesRecordsInEffectToday() {
        DynamicObject file = file("F001", depemp, "C");
        long first = record(file, item, "2024-01-01");
        // The second record has another item and starts later, so the tab should list both ids and
        // report 2024-03-01, the later start date, formatted the way I18nServiceHelper formats it.
        long second = record(file, ref("hsbs_standarditem", "POST"), "2024-03-01");

        FormShowParameter page = AdjFileFormHelper.getFormShowParameterByEntityId("hcdm_salaryadjrecordview",
            parent(file.getPkValue()));

        assertTrue(page instanceof ListShowParameter);
        assertEquals("hsbp_nosearch_list_inh", page.getFormId());
        assertEquals(I18nServiceHelper.dateFormat(date("2024-03-01")), page.getCustomParam("bsed"));
        QFilter filter = ((ListShowParameter) page).getListFilterParameter().getQFilters().get(0);
        assertTrue(filter.toString().contains(String.valueOf(first)) && filter.toString().contains(String.valueOf(second)),
            filter.toString());
    }

    @Test
    void emptyAbandonedAndForbiddenTabsShowPlaceholdersOrNothing() {
        DynamicObject file = file("F001", depemp, "C");
        DynamicObject abandoned = file("F002", ref("hrpi_depemp", "D002"), "E");

        // These checks run before any record exists: a file with no records gets the null page,
        // while the status E file gets its own placeholder, with its status passed on as a custom
        // parameter.
        assertEquals("hcdm_nullpage", AdjFileFormHelper.getFormShowParameterByEntityId("hcdm_salaryadjrecordview",
            parent(file.getPkValue())).getFormId());
        FormShowParameter abandonedPage = AdjFileFormHelper.getFormShowParameterByEntityId("hcdm_salaryadjrecordview",
            parent(abandoned.getPkValue()));
        assertEquals("hcdm_abandonednullpage", abandonedPage.getFormId());
        assertEquals("E", abandonedPage.getCustomParam("key_custom_param_filestatus"));
        assertEquals("hcdm_adjfileinfo", AdjFileFormHelper.getFormShowParameterByEntityId("hcdm_adjfileinfo",
            parent(file.getPkValue())).getFormId());
        // An entity id that the helper does not handle yields null rather than a page.
        assertNull(AdjFileFormHelper.getFormShowParameterByEntityId("hcdm_unknown", parent(file.getPkValue())));

        // The permission row for the current user is saved before the record, so once the record
        // exists the tab is no longer empty and the null result is traced to the permission row;
        // the app id string is used as given.
        save("hsbp_userperm", "userid", RequestContext.get().getCurrUserId(), "appid", "0VO5EV13=I9W",
            "entitynum", "hcdm_salaryadjrecordquery", "permitem", "other", "kind", "org", "value", 1L);
        record(file, item, "2024-01-01");
        assertNull(AdjFileFormHelper.getFormShowParameterByEntityId("hcdm_salaryadjrecordview", parent(file.getPkValue())));
    }

    @Test
    void captionAndEffectButtonFollowTheFile() {
        long person = ref("hrpi_person", "Li");
        DynamicObject draft = file("F001", depemp, "A", "person", person);

        // The caption is a fixed prefix joined by a hyphen to Li, the name that ref gave the
        // person; id 0 matches no file and gives null.
        assertEquals("定调薪档案-Li", AdjFileFormHelper.getAdjFileCaption((Long) draft.getPkValue()));
        assertNull(AdjFileFormHelper.getAdjFileCaption(0L));
        assertTrue(AdjFileFormHelper.getEffectVisible(String.valueOf(draft.getPkValue())));
        // Comparing with Boolean.FALSE pins an empty id to a boxed false rather than null.
        assertEquals(Boolean.FALSE, AdjFileFormHelper.getEffectVisible(""));
    }
}
