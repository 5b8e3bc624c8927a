/*
 * Builds a TableValueSetter that fills the contrast summary entry in bulk from contrast row data.
 * Its three columns take row index, standard prop value and grade-rank range in that positional
 * order.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.List;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;

/**
 * 薪酬标准表分录批量赋值工具
 */
public class StdTabValSetHelper {

    private StdTabValSetHelper() {
    }

    /**
     * 生成对照关系汇总分录（contrastsumdata）的批量赋值数据：行索引、对照属性值、薪等薪档范围
     */
    public static TableValueSetter getContrastpsDataTableSetter(List<ContrastRowDataEntity> rowDataEntities) {
        TableValueSetter setter = new TableValueSetter("sumrowindex", "standardpropvalue", "graderankrange");
        if (rowDataEntities == null) {
            return setter;
        }
        for (ContrastRowDataEntity rowData : rowDataEntities) {
            // saveChange is called on each row before its DB-form values are read, so the read
            // happens after the row's own step.
            rowData.saveChange();
            // Values line up positionally with the three column names given to the setter.
            setter.addRow(rowData.getRowIndex(), rowData.getStdPropValueDBVal(), rowData.getGradeRankRangeDBVal());
        }
        return setter;
    }
}
