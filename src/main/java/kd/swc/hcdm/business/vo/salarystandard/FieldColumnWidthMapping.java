/*
 * Resolves the column width string for a salary-standard grid field. A default comes from four
 * static tables, chosen by whether the item and rank labels are STANDARD, and falls back to "120".
 * Each table is keyed by the type code, any non-standard item or rank identity, and the sequence
 * code. Extension plugins then receive an event and may override the default.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * Each instance builds its own plugin proxy; getInstance returns a new instance on every call.
 */
public class FieldColumnWidthMapping {
    /**
     * Uses DefaultStdTableExtPlugin as the default implementation for the onGetFieldColumnWidth
     * extension point.
     */
    private  HRPluginProxy<IStdTableExtPlugin> proxy =
            HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
                    "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldColumnWidth", null);
    /**
     * The tables are filled once in the static block and only read afterwards; keys are strings
     * built from the templates below.
     */
    private static Map<String, String> stdItemStdRankMap = new HashMap<>(32);
    private static Map<String, String> stdItemSpRankMap = new HashMap<>(32);
    private static Map<String, String> spItemStdRankMap = new HashMap<>(32);
    private static Map<String, String> spItemSpRankMap = new HashMap<>(32);
    /**
     * The %d placeholders require integer arguments, so the sequence codes and identity constants
     * formatted into them must be integral, or String.format throws. A type code c with sequence s
     * gives the key "c-s".
     */
    private static final String TWO_PART_TPL = "%s-%d";
    private static final String THREE_PART_TPL = "%s-%d-%d";
    private static final String FOUR_PART_TPL = "%s-%d-%d-%d";

    static {
        // 标准项目、标准薪等
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()), "120");
        // All standard-item, standard-rank entries equal the "120" fallback; they make the covered
        // type and sequence combinations explicit.
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode()), "120");
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()), "120");
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()), "120");
        stdItemStdRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()), "120");
        // 标准项目、非标准薪等
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        // Non-standard rank entries exist only for BROADBAND with MIN_SEQ; any other sequence for
        // these ranks falls back to "120".
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 非标准项目、标准薪等
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // Total-item columns are the widest at 130; the fixed-salary scale columns are 115.
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130");
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130");
        // 非标准项目、非标准薪等
        spItemSpRankMap.put(String.format(FOUR_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // Only two four-part keys exist, both BROADBAND with the median-value rank at MIN_SEQ.
        spItemSpRankMap.put(String.format(FOUR_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130");
    }


    public static FieldColumnWidthMapping getInstance(){
        return new FieldColumnWidthMapping();
    }


    /**
     * The default width is computed first. The event then carries type, item, rank and sequence to
     * plugins via callAfter, and any non-null width a plugin sets replaces the default.
     */
    public String getFieldColWidthForGroupItemExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank,int seq) {
        String width = getDefaultFieldColWidthForGroupItem(type, item, rank, seq);
        OnGetFieldParamEvent evt = new OnGetFieldParamEvent(type);
        evt.setType(type);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        // The lambda returns null because the callback result is unused; the width is read back
        // from the event instead.
        proxy.callAfter(plugin -> {
            plugin.onGetFieldColumnWidth(evt);
            return null;
        });
        if (evt.getFieldWidth() != null){
            width = evt.getFieldWidth();
        }
        return width;
    }

    /**
     * The item label and rank label choose the table, and identities enter the key only for the
     * non-standard side. For example, a standard item with a rank of identity r gives the key
     * "c-r-s" in stdItemSpRankMap. A null item, rank or label throws NullPointerException at the
     * getItemLabel, getRankLabel or equals call.
     */
    public static String getDefaultFieldColWidthForGroupItem(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank,int seq) {
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        SalaryRankLabelEnum rankLabel = rank.getRankLabel();
        String width = null;
        if(itemLabel.equals(SalaryItemLabelEnum.STANDARD)){
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)){
                width = stdItemStdRankMap.get(String.format(TWO_PART_TPL,type.getCode(),seq));
            }else {
                width = stdItemSpRankMap.get(String.format(THREE_PART_TPL,type.getCode(),rank.getRankIdentity(),seq));
            }
        }else {
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)){
                // A non-standard item with a standard rank is keyed by the item identity, giving
                // "c-i-s".
                width = spItemStdRankMap.get(String.format(THREE_PART_TPL,type.getCode(),item.getItemIdentity(),seq));
            }else {
                width = spItemSpRankMap.get(String.format(FOUR_PART_TPL,type.getCode(),item.getItemIdentity(),rank.getRankIdentity(),seq));
            }
        }
        // Any combination missing from the tables, including every sequence other than MIN_SEQ in
        // the three- and four-part tables, defaults to "120".
        if (width == null){
            width = "120";
        }
        return width;
    }

}
