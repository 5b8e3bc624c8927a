/*
 * Tests for the import helper of adjustment bill entries. Two tests build a streaming workbook
 * sheet laid out like an import template and check how reDrawColProperty rewrites the
 * required-column stars and cell comments on the label row. A third saves reference records
 * through AdjApprFixture and checks the employee and frequency lookups and star removal.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.enums.AdjImportAnnotationType;

class AdjBillEntryImpHelperTest {

    /**
     * Builds five rows on a sheet named detail. The varargs hold the column keys first and then
     * their labels, so their count must be even. The keys go to row 2, the labels to row 4, and
     * every other cell gets an empty string. With ten arguments, columns is 5 and label c sits at
     * index 5 + c.
     */
    private static SXSSFSheet template(SXSSFWorkbook wb, String... keysThenLabels) {
        SXSSFSheet sheet = wb.createSheet("detail");
        int columns = keysThenLabels.length / 2;
        for (int r = 0; r < 5; r++) {
            SXSSFRow row = sheet.createRow(r);
            for (int c = 0; c < columns; c++) {
                String value = r == 2 ? keysThenLabels[c] : r == 4 ? keysThenLabels[columns + c] : "";
                row.createCell(c).setCellValue(value);
            }
        }
        return sheet;
    }

    @Test
    void marksRequiredColumnsAndAnnotatesTheDecisionTemplate() throws Exception {
        try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
            SXSSFSheet sheet = template(wb, "dy_number", "dy_grade", "dy_salbsed", "dy_frequency", "dy_amount",
                "工号", "*薪等", "*生效日期", "*频度", "*金额");

            // With "1", the checks below expect dy_number to gain a star and dy_salbsed and
            // dy_frequency to lose theirs. dy_grade keeps its star and gains a comment, and
            // dy_amount is unchanged.
            AdjBillEntryImpHelper.reDrawColProperty(wb, "1");

            SXSSFRow labels = sheet.getRow(4);
            assertEquals("*工号", labels.getCell(0).getStringCellValue());
            assertEquals("*薪等", labels.getCell(1).getStringCellValue());
            assertEquals(AdjImportAnnotationType.getDisplayNameByCode("dy_grade_dec"),
                labels.getCell(1).getCellComment().getString().getString());
            assertEquals("生效日期", labels.getCell(2).getStringCellValue());
            assertEquals("频度", labels.getCell(3).getStringCellValue());
            // Row 1 of the frequency column starts as an empty string, so any text there was
            // written by reDrawColProperty.
            assertTrue(sheet.getRow(1).getCell(3).getStringCellValue().length() > 0);
            assertEquals("*金额", labels.getCell(4).getStringCellValue());
            assertNull(labels.getCell(0).getCellComment());
        }
    }

    @Test
    void adjustmentTemplateMakesTheAmountOptional() throws Exception {
        try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
            SXSSFSheet sheet = template(wb, "dy_rank", "dy_amount", "*薪档", "*金额");

            // With "2", the amount column loses its star and the dy_rank label gets the comment
            // looked up by code dy_rank_adj.
            AdjBillEntryImpHelper.reDrawColProperty(wb, "2");

            assertEquals("金额", sheet.getRow(4).getCell(1).getStringCellValue());
            assertEquals(AdjImportAnnotationType.getDisplayNameByCode("dy_rank_adj"),
                sheet.getRow(4).getCell(0).getCellComment().getString().getString());
        }
    }

    @Test
    void looksUpImportReferences() {
        DynamicObject person = AdjApprFixture.save("hrpi_person", "number", "P1", "name", "Zhang");
        AdjApprFixture.save("hrpi_employee", "number", "E001", "empnumber", "E001", "person", person);
        AdjApprFixture.save("hsbs_calfrequency", "number", "M1", "name", "月", "enable", "1");
        // This has the same name as M1 but enable "0". The single-name lookup below returns one
        // row, which shows the disabled frequency is left out.
        AdjApprFixture.save("hsbs_calfrequency", "number", "M2", "name", "月", "enable", "0");
        AdjApprFixture.save("hsbs_calfrequency", "number", "Y", "name", "年", "enable", "1");

        DynamicObject[] employees = AdjBillEntryImpHelper.getEmployeeByEmpnumber(Collections.singleton("E001"));
        assertEquals(1, employees.length);
        assertEquals(person.getLong("id"), employees[0].getLong("person.id"));
        assertEquals(1, AdjBillEntryImpHelper.getFrequencyByName(Collections.singleton("月")).length);
        // Two names give two rows, M1 and Y, with M2 still excluded.
        assertEquals(2, AdjBillEntryImpHelper.getFrequencyByName(new HashSet<>(Arrays.asList("月", "年"))).length);
        assertEquals("Name", AdjBillEntryImpHelper.removeAster("*Name"));
        assertEquals("Name", AdjBillEntryImpHelper.removeAster("Name"));
    }
}
