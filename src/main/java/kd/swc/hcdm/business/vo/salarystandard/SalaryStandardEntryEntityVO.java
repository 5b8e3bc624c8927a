/*
 * Bundles the inputs for working on one dimension of a standard table, grade or rank. These are
 * the parameters for preset names, the existing rows, the index step, and which dimension it is.
 * All four fields are final and set once in the constructor.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import java.util.List;

import kd.swc.hcdm.business.enums.StdDimensionsType;

/**
 * 薪酬标准表一个维度（薪等或薪档）的数据：预置名称参数、已有的薪等或薪档、序号步长、维度
 */
public class SalaryStandardEntryEntityVO {

    private final SalaryStandardPreDataParam preDataParam;

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it are visible
     * through the getter.
     */
    private final List<SalaryStandardEntryEntity> entryEntities;

    private final int step;

    private final StdDimensionsType dimensionsType;

    public SalaryStandardEntryEntityVO(SalaryStandardPreDataParam preDataParam,
            List<SalaryStandardEntryEntity> entryEntities, int step, StdDimensionsType dimensionsType) {
        this.preDataParam = preDataParam;
        this.entryEntities = entryEntities;
        this.step = step;
        this.dimensionsType = dimensionsType;
    }

    public SalaryStandardPreDataParam getPreDataParam() {
        return preDataParam;
    }

    public List<SalaryStandardEntryEntity> getEntryEntities() {
        return entryEntities;
    }

    public int getStep() {
        return step;
    }

    public StdDimensionsType getDimensionsType() {
        return dimensionsType;
    }
}
