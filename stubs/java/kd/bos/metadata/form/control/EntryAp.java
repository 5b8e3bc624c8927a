// Stand-in for the platform's kd.bos.metadata.form.control.EntryAp: designer metadata of an entry grid and its columns.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.form.ContainerAp;

public class EntryAp extends ContainerAp<EntryGrid> {
    private static final long serialVersionUID = 1L;
    private boolean showGridConfig;
    private boolean showSelChexkbox;
    private boolean multi;
    private boolean showSeq;
    private int orderAndFilter;

    public boolean isShowGridConfig() {
        return showGridConfig;
    }

    public void setShowGridConfig(boolean showGridConfig) {
        this.showGridConfig = showGridConfig;
    }

    public boolean isShowSelChexkbox() {
        return showSelChexkbox;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public int getOrderAndFilter() {
        return orderAndFilter;
    }

    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("showGridConfig", showGridConfig);
        map.put("showSelChexkbox", showSelChexkbox);
        map.put("multi", multi);
        map.put("showSeq", showSeq);
        map.put("orderAndFilter", orderAndFilter);
        return map;
    }

    @Override
    protected EntryGrid createRuntimeControl() {
        return new EntryGrid();
    }
}
