/*
 * Reads child-page ids from the designer page's PageCache under two fixed keys. The methods only
 * read, so a value is returned only after something has stored it under the same key for that
 * parent page.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.form.PageCache;

/**
 * 薪酬标准设计器页面缓存：设计器（父页面）缓存其第二步、第四步子页面的页面 id
 */
public class SalaryStandardCacheHelper {

    public static final String KEY_SECOND_PAGE_ID = "secondpageid";

    public static final String KEY_FOURTH_PAGE_ID = "fourthpageid";

    private SalaryStandardCacheHelper() {
    }

    /**
     * 取父页面缓存的第二步页面 id
     */
    public static String getSecondPageId(String parentPageId) {
        // A null parent page id returns null without building a PageCache.
        return parentPageId == null ? null : new PageCache(parentPageId).get(KEY_SECOND_PAGE_ID);
    }

    /**
     * 取父页面缓存的第四步页面 id
     */
    public static String getFourthPageId(String parentPageId) {
        return parentPageId == null ? null : new PageCache(parentPageId).get(KEY_FOURTH_PAGE_ID);
    }
}
