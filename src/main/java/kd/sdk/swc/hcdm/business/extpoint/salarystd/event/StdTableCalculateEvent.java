/*
 * Passes the form view, plus the current and previous entry data, to the calculate hooks. The same
 * event type serves both doCalculate and afterCalculate.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.bos.form.IFormView;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;

/**
 * 薪酬标准表自动计算事件：本次与上次的表格数据
 */
public class StdTableCalculateEvent {

    /**
     * Typed as IFormView rather than Object like the other events' sources, and exposed through
     * getView instead of getSource.
     */
    private final IFormView source;

    /**
     * 本次数据
     */
    private SalaryStandardEntryData currentData;

    /**
     * 上次数据
     */
    private SalaryStandardEntryData lastData;

    public StdTableCalculateEvent(IFormView source) {
        this.source = source;
    }

    public IFormView getView() {
        return source;
    }

    public SalaryStandardEntryData getCurrentData() {
        return currentData;
    }

    public void setCurrentData(SalaryStandardEntryData currentData) {
        this.currentData = currentData;
    }

    /**
     * Null until setLastData is called, so check it before comparing it with currentData.
     */
    public SalaryStandardEntryData getLastData() {
        return lastData;
    }

    public void setLastData(SalaryStandardEntryData lastData) {
        this.lastData = lastData;
    }
}
