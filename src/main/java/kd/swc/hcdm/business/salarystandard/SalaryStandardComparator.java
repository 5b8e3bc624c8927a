/*
 * Holds three serializable comparators that order ranks and contrast data for the standard table.
 * Ranks sort by rank index alone. Contrast data sort by row index and then by sub index. The
 * prop-aware variant inserts a middle key: the position of the contrast prop config id in a
 * caller-supplied list.
 */
package kd.swc.hcdm.business.salarystandard;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;

/**
 * 薪酬标准表数据的排序规则
 */
public class SalaryStandardComparator {

    private SalaryStandardComparator() {
    }

    /**
     * 薪档按顺序号升序
     */
    public static class RankComparator implements Comparator<SalaryRankEntity>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(SalaryRankEntity o1, SalaryRankEntity o2) {
            // Integer.compare is used instead of subtraction, so large or negative indexes cannot
            // overflow and flip the order.
            return Integer.compare(o1.getRankIndex(), o2.getRankIndex());
        }
    }

    /**
     * 对照数据按行索引、行内顺序升序
     */
    public static class ContrastDataComparator implements Comparator<ContrastDataEntity>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ContrastDataEntity o1, ContrastDataEntity o2) {
            int result = Integer.compare(o1.getRowIndex(), o2.getRowIndex());
            // The sub index is only consulted when two entries share a row index.
            return result != 0 ? result : Integer.compare(o1.getSubIndex(), o2.getSubIndex());
        }
    }

    /**
     * 对照数据按行索引、对照属性顺序、行内顺序升序；不在属性顺序中的属性排在最后
     */
    public static class ContrastDataWithPropComparator implements Comparator<ContrastDataEntity>, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The list is kept as given, not copied, so later changes by the caller change the
         * ordering.
         */
        private final List<Long> props;

        public ContrastDataWithPropComparator(List<Long> props) {
            this.props = props;
        }

        @Override
        public int compare(ContrastDataEntity o1, ContrastDataEntity o2) {
            int result = Integer.compare(o1.getRowIndex(), o2.getRowIndex());
            if (result != 0) {
                return result;
            }
            result = Integer.compare(propOrder(o1.getContrastPropConfId()), propOrder(o2.getContrastPropConfId()));
            return result != 0 ? result : Integer.compare(o1.getSubIndex(), o2.getSubIndex());
        }

        private int propOrder(Long propConfigId) {
            // indexOf matches Long ids with equals. For example, with props [7, 3], id 3 ranks 1
            // and id 9 ranks Integer.MAX_VALUE. A null list or unlisted ids all tie at the end and
            // are then ordered by sub index.
            int index = props == null ? -1 : props.indexOf(propConfigId);
            return index < 0 ? Integer.MAX_VALUE : index;
        }
    }
}
