/*
 * Checks that AdjFileImportDataLogger writes one message per row number, with the file number
 * placed between a prefix and a fixed suffix, and marks every logged row as failed.
 */
package kd.swc.hcdm.business.salaryadjfile.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.plugin.ImportLogger;
import kd.swc.hcdm.business.imports.IImportDataLogger;

class AdjFileImportDataLoggerTest {
    @Test
    void logsTheFileNumberBetweenPrefixAndSuffixAndFailsTheRow() {
        ImportLogger log = new ImportLogger();
        IImportDataLogger logger = new AdjFileImportDataLogger();

        logger.logger(null, 3, "F001", log);
        // A format containing %s replaces the default prefix, and the file number is put where %s
        // stands.
        new AdjFileImportDataLogger("档案%s：").logger(null, 5, "F002", log);

        assertEquals(Collections.singletonList("定调薪档案编号：F001 不存在或者不符合字段筛选条件，请调整。"), log.getLogs().get(3));
        assertEquals(Collections.singletonList("档案F002：不存在或者不符合字段筛选条件，请调整。"), log.getLogs().get(5));
        assertEquals(2, log.getFailedRows().size());
    }
}
