/*
 * Builds import templates with AdjFileSXSSFWorkbookBuilder and AdjDecisionSXSSFWorkbookBuilder,
 * round-trips them through the attachment file service and inspects the sheets. Each builder is
 * set up by chained prepare calls and yields its workbook from build(). Sheet 0 is the template:
 * row 0 holds the entity name and row 1 the field keys. Named explanation and reference sheets
 * follow, and the tests check that the reference sheets list the expected base data and leave out
 * the rest.
 */
package kd.swc.hcdm.business.imports.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.service.StoreBaseDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ImportTemplateBuilderTest {

    /**
     * Passed to each prepare call that reads base data for a reference sheet.
     */
    private static final StoreBaseDataService BASE_DATA = new StoreBaseDataService();

    /**
     * Saves base data with the given number and name plus field/value pairs and returns its id,
     * which lets the decision test nest a call for the category id.
     */
    private static long save(String entity, String number, String name, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject o = helper.generateEmptyDynamicObject();
        o.set("number", number);
        o.set("name", name);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(o);
    }

    /** Stores the template in the file service as the download plug-in does and opens the stored file. */
    private static XSSFWorkbook storeAndOpen(Workbook wb, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole workbook is written to memory and then closed, so the builder's workbook is
        // unusable afterwards.
        wb.write(out);
        wb.close();
        FileService files = FileServiceFactory.getAttachmentFileService();
        // upload returns the storage path, which is then used to read the file back.
        String path = files.upload(new FileItem(name, "/templates/" + name, new ByteArrayInputStream(out.toByteArray())));
        try (InputStream in = files.getInputStream(path)) {
            return new XSSFWorkbook(in);
        }
    }

    /**
     * Collects one column's text from row 1 to the last row, skipping header row 0; missing rows
     * or cells give null, so a list index plus one is the sheet row.
     */
    private static List<String> column(Sheet sheet, int col) {
        List<String> values = new ArrayList<>();
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            values.add(row == null || row.getCell(col) == null ? null : row.getCell(col).getStringCellValue());
        }
        return values;
    }

    @Test
    void adjFileTemplateHasHeaderExplanationAndPermittedReferenceSheets() throws Exception {
        // One enabled and one disabled country; only CN should reach the country sheet.
        save("bd_country", "CN", "中国", "status", "C", "enable", "1");
        save("bd_country", "XX", "停用国", "status", "C", "enable", "0");
        long structure = save("hcdm_salaystructure", "ST1", "结构一");
        HRBaseServiceHelper scms = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject scm = scms.generateEmptyDynamicObject();
        scm.set("number", "SCM1");
        scm.set("name", "体系一");
        scm.set("status", "C");
        scm.set("enable", "1");
        scm.set("iscurrentversion", true);
        // The scheme's entry links to the structure, whose name the scheme sheet lists.
        scm.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        scms.saveOne(scm);

        AdjFileSXSSFWorkbookBuilder builder = AdjFileSXSSFWorkbookBuilder.newInstance()
            .prepareExportData("hcdm", "hcdm_adjfileinfo", "1", null, null)
            .prepareExportExplain("导入说明", AdjFileSXSSFWorkbookBuilder.buildAdjFileInfoImportInfoMsg(),
                AdjFileSXSSFWorkbookBuilder.getAdjFileInfoImportInfoEntryArray(), 4)
            .prepareExportCountry(BASE_DATA, "bd_country", AdjFileSXSSFWorkbookBuilder.propertie("bd_country"))
            .prepareExportStdScm(BASE_DATA, "hcdm_stdscm");

        try (XSSFWorkbook wb = storeAndOpen(builder.build(), "adjfile-template.xlsx")) {
            Sheet template = wb.getSheetAt(0);
            assertEquals("导入模板", template.getSheetName());
            assertEquals("hcdm_adjfileinfo", template.getRow(0).getCell(0).getStringCellValue());
            List<String> keys = new ArrayList<>();
            template.getRow(1).forEach(cell -> keys.add(cell.getStringCellValue()));
            // Row 1 holds field keys, including nested ones such as employee.number.
            assertTrue(keys.contains("number") && keys.contains("employee.number"), keys.toString());
            Sheet explain = wb.getSheet("导入说明");
            assertEquals("导入说明", explain.getRow(0).getCell(0).getStringCellValue());
            String msg = explain.getRow(1).getCell(0).getStringCellValue();
            // The explanation is one cell with embedded newlines.
            assertTrue(msg.contains("\n3）导入数据版本处理举例如下："), msg);
            // The explanation's entry table puts its 序号 header in row 4, column 0.
            assertEquals("序号", explain.getRow(4).getCell(0).getStringCellValue());
            Sheet country = wb.getSheet("国家地区");
            assertEquals("国家地区编码", country.getRow(0).getCell(0).getStringCellValue());
            assertEquals("国家地区名称", country.getRow(0).getCell(1).getStringCellValue());
            assertTrue(column(country, 0).contains("CN"));
            assertTrue(!column(country, 0).contains("XX"));
            Sheet stdScm = wb.getSheet("标准定薪方案");
            assertEquals("薪酬结构", stdScm.getRow(0).getCell(0).getStringCellValue());
            assertTrue(column(stdScm, 0).contains("结构一"));
        }
    }

    @Test
    void decisionTemplateListsHrOrgsAndBusinessItems() throws Exception {
        // Only the org with fishr true is expected on the creation org sheet.
        save("bos_org", "HR1", "人力组织", "status", "C", "enable", "1", "fishr", true);
        save("bos_org", "FIN", "财务组织", "status", "C", "enable", "1", "fishr", false);
        // The item is saved under a category created inline; the sheet lists the category name,
        // then the item name.
        save("hsbs_bizitem", "B1", "项目甲", "bizitemcategory", save("hsbs_bizitemcategory", "C1", "分类甲"));

        AdjDecisionSXSSFWorkbookBuilder builder = AdjDecisionSXSSFWorkbookBuilder.newInstance()
            .prepareExportData("hcdm", "hcdm_adjapprbill", "2", "", null)
            .prepareExportCreateOrg(BASE_DATA, "bos_org", AdjDecisionSXSSFWorkbookBuilder.propertie("bos_org", "创建组织"))
            .prepareExportBizItemAndCategory(BASE_DATA, "hsbs_bizitem",
                AdjDecisionSXSSFWorkbookBuilder.propertie("业务项目", new String[] {"bizitemcategory.name", "name"},
                    new String[] {"业务分类", "业务项目"}));

        try (XSSFWorkbook wb = storeAndOpen(builder.build(), "decision-template.xlsx")) {
            assertEquals("导入模板", wb.getSheetAt(0).getSheetName());
            assertEquals("hcdm_adjapprbill", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            Sheet orgs = wb.getSheet("创建组织");
            assertEquals("创建组织编码", orgs.getRow(0).getCell(0).getStringCellValue());
            assertTrue(column(orgs, 0).contains("HR1"));
            assertTrue(!column(orgs, 0).contains("FIN"));
            Sheet items = wb.getSheet("业务项目");
            assertEquals("业务分类", items.getRow(0).getCell(0).getStringCellValue());
            // Adding one turns the list index into the sheet row; a missing name gives -1 + 1 = 0
            // and fails the next check.
            int row = column(items, 1).indexOf("项目甲") + 1;
            assertTrue(row > 0);
            assertEquals("分类甲", items.getRow(row).getCell(0).getStringCellValue());
        }
    }
}
