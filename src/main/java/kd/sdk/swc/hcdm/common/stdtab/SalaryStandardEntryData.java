/*
 * Collects the parts of one standard table in a single serializable object. A caller creates it
 * with instance(), fills each part with the matching build method and reads the parts back through
 * the getters. The build methods are independent and may be called in any order or not at all.
 * Each one stores the argument itself without copying, so later changes to the caller's list or
 * map show up here. No method checks that the parts agree with one another, for example that
 * grades and ranks match the stored data keys.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * All data of one salary standard table: header, items, grades, ranks, standard data (parsed
 * cells and the stored per-item strings), interval properties, applied ranges, display
 * settings, contrast properties and contrast rows, and the view control. Parts not built are
 * empty.
 */
public class SalaryStandardEntryData implements Serializable {

    private static final long serialVersionUID = 1L;

    private SalaryStandardBaseEntity stdBaseEntity;

    /**
     * Lists start empty rather than null, so a getter on a part that was never built returns an
     * empty list. Passing null to a build method replaces that default with null.
     */
    private List<SalaryStdItemEntity> itemEntities = new ArrayList<>(0);

    private List<SalaryGradeEntity> gradeEntities = new ArrayList<>(0);

    private List<SalaryRankEntity> rankEntities = new ArrayList<>(0);

    private List<SalaryStdDataEntity> stdDataEntities = new ArrayList<>(0);

    /**
     * A LinkedHashMap keeps entries in insertion order, so iteration follows the order the caller
     * put them in rather than key order.
     */
    private LinkedHashMap<Long, String> stdDataStrs = new LinkedHashMap<>(0);

    private List<IntervalPropEntity> propEntities = new ArrayList<>(0);

    private List<AppliedRangeEntity> appliedRangeEntities = new ArrayList<>(0);

    private List<DisplayParamPropEntity> displayParamPropEntities = new ArrayList<>(0);

    /**
     * Like stdBaseEntity and viewControlParam, this has no default and stays null until its build
     * method is called.
     */
    private DisplayParamNew displayParam;

    /**
     * contrastPropEntities and contrastRowEntities are set through separate build methods; nothing
     * here ties the rows to the properties.
     */
    private List<ContrastPropEntity> contrastPropEntities = new ArrayList<>(0);

    private List<ContrastRowDataEntity> contrastRowEntities = new ArrayList<>(0);

    /** Contrast data in the earlier per-value form; no longer built, so always empty. */
    private final List<ContrastDataEntity> contrastDataEntities = new ArrayList<>(0);

    private ViewControlParam viewControlParam;

    /**
     * Equivalent to the no-argument constructor; it returns a new, empty object on each call.
     */
    public static SalaryStandardEntryData instance() {
        return new SalaryStandardEntryData();
    }

    /**
     * Stores the header by reference, and a later call replaces the earlier value.
     */
    public void buildBase(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public void buildItem(List<SalaryStdItemEntity> itemEntities) {
        this.itemEntities = itemEntities;
    }

    public void buildGrade(List<SalaryGradeEntity> gradeEntities) {
        this.gradeEntities = gradeEntities;
    }

    public void buildRank(List<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }

    public void buildStdData(List<SalaryStdDataEntity> stdDataEntities) {
        this.stdDataEntities = stdDataEntities;
    }

    public void buildStdDataStrs(LinkedHashMap<Long, String> stdDataStrs) {
        this.stdDataStrs = stdDataStrs;
    }

    public void buildIntervalProp(List<IntervalPropEntity> propEntities) {
        this.propEntities = propEntities;
    }

    public void buildAppliedRange(List<AppliedRangeEntity> appliedRangeEntities) {
        this.appliedRangeEntities = appliedRangeEntities;
    }

    public void buildDisplayParamProp(List<DisplayParamPropEntity> displayParamPropEntities) {
        this.displayParamPropEntities = displayParamPropEntities;
    }

    public void buildDisplayParamNew(DisplayParamNew displayParam) {
        this.displayParam = displayParam;
    }

    public void buildContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        this.contrastPropEntities = contrastPropEntities;
    }

    public void buildContrastRowData(List<ContrastRowDataEntity> contrastRowEntities) {
        this.contrastRowEntities = contrastRowEntities;
    }

    public void buildViewControlParam(ViewControlParam viewControlParam) {
        this.viewControlParam = viewControlParam;
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public List<SalaryStdItemEntity> getItemEntities() {
        return itemEntities;
    }

    public List<SalaryGradeEntity> getGradeEntities() {
        return gradeEntities;
    }

    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public List<SalaryStdDataEntity> getStdDataEntities() {
        return stdDataEntities;
    }

    /**
     * Returns the stored map itself, so edits made by the caller change this object.
     */
    public LinkedHashMap<Long, String> getStdDataStrs() {
        return stdDataStrs;
    }

    public List<IntervalPropEntity> getPropEntities() {
        return propEntities;
    }

    public List<AppliedRangeEntity> getAppliedRangeEntities() {
        return appliedRangeEntities;
    }

    public List<DisplayParamPropEntity> getDisplayParamPropEntities() {
        return displayParamPropEntities;
    }

    public DisplayParamNew getDisplayParam() {
        return displayParam;
    }

    public List<ContrastPropEntity> getContrastPropEntities() {
        return contrastPropEntities;
    }

    public List<ContrastRowDataEntity> getContrastRowEntities() {
        return contrastRowEntities;
    }

    public List<ContrastDataEntity> getContrastDataEntities() {
        return contrastDataEntities;
    }

    public ViewControlParam getViewControlParam() {
        return viewControlParam;
    }
}
