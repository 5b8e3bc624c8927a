/*
 * Validates and converts incoming values into BigDecimal against a decimal column definition:
 * total digit count, allowed fraction digits and an optional range written as interval text such
 * as "[0,100)". checkVal first runs checkType, and only then calls convert, so convert sees only
 * values that have already passed the type check. It then applies the range, fraction-digit and
 * integer-digit checks in that order and reports only the first failure. The range helpers parse
 * dataScope again on every call, so changing it through setDataScope takes effect immediately.
 */
package kd.swc.hcdm.business.converter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.business.imports.ValidateResults;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class DecimalConverter implements Converter {

    /**
     * Interval text whose first character marks an inclusive "[" or exclusive "(" lower bound and
     * whose last character does the same for the upper bound; an empty value disables the range
     * check.
     */
    private String dataScope;
    /**
     * Total digits allowed; the integer digits allowed are precision minus scale.
     */
    private int precision;
    private int scale;

    public DecimalConverter() {}

    public DecimalConverter(String dataScope, int precision, int scale) {
        this.dataScope = dataScope;
        this.precision = precision;
        this.scale = scale;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getDataScope() {
        return dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    @Override
    public ValidateResults checkType(Object val) {
        // Boxed or primitive integer and floating types pass here; other Number subclasses such as
        // BigDecimal pass on the next line.
        boolean checkPassed = checkBaseNumberType(val.getClass());
        if (!checkPassed && val instanceof Number) {
            checkPassed = true;
        }
        if (!checkPassed && val instanceof String) {
            // Strings pass only when NumberUtils.isNumber accepts them, so " 12" or "abc" fail the
            // type check.
            checkPassed = NumberUtils.isNumber((String) val);
        }
        // The result carries an error message only when the type check failed.
        ValidateResults result = new ValidateResults(ErrorLevel.Error);
        if (!checkPassed) {
            result.addErrorMsgs(Lists.newArrayList(ResManager.loadKDString("请确保数据是数字类型。", "DecimalConverter_0", "swc-hcdm-business",
                new Object[0])));
        }
        return result;
    }

    @Override
    public ValidateResults checkVal(Object val) {
        return checkVal(val, false);
    }

    /**
     * Passing true for ignoreScaleCheck skips the fraction-digit check, but the range and
     * integer-digit checks still apply.
     */
    public ValidateResults checkVal(Object val, boolean ignoreScaleCheck) {
        ValidateResults typeResult = checkType(val);
        if (!typeResult.isSuccess()) {
            return typeResult;
        }

        BigDecimal convertVal = convert(val);
        boolean checkPassed = true;
        String errorMsg = null;

        // These locals are the value's own BigDecimal precision and scale, while this.precision
        // and this.scale are the configured limits.
        int precision = convertVal.precision();
        int scale = convertVal.scale();
        // With precision 10 and scale 2, integerBit is 8, so 123456789.1 (precision 10, scale 1)
        // fails because it has 9 integer digits.
        int integerBit = this.precision - this.scale;

        if (!isInDataScope(convertVal)) {
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("请填写数值在{0}范围内的数据。", "DecimalConverter_3",
                "swc-hcdm-business", new Object[0]), parseScopeValue());
            BigDecimal minScope = minScope();
            boolean minScopeMark = minScopeMark();
            boolean maxScopeMark = maxScopeMark();
            // Without an upper bound, a value below the lower bound gets a message that names the
            // operator: for "[0," and value -5 it uses "<" for the existing value and ">=" for the
            // required one.
            if (maxScope() == null && minScope != null && convertVal.compareTo(minScope) < 0) {
                String le = minScopeMark ? "<" : "<=";
                String ge = minScopeMark ? ">=" : ">";
                errorMsg = ResManager.loadKDString("存在{0}{1}的值，请填写{2}{3}的值。", "DecimalConverter_4", "swc-hcdm-business",
                    le, minScope, ge, minScope);
            }
        } else if (scale > this.scale && !ignoreScaleCheck) {
            // With scale 2, 123.456 has scale 3 and is rejected here unless ignoreScaleCheck is
            // true.
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("数据小数位超过规定长度{0}位，请确保不超过规定长度。", "DecimalConverter_2",
                "swc-hcdm-business", new Object[0]), this.scale);
        } else if (precision - scale > integerBit) {
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("数据超过规定长度{0}位，请确保长度不超过规定长度。", "DecimalConverter_1",
                "swc-hcdm-business", new Object[0]), integerBit);
        }
        ValidateResults result = new ValidateResults(ErrorLevel.Error);
        if (!checkPassed) {
            result.addErrorMsgs(Lists.newArrayList(errorMsg));
        }
        return result;
    }

    /**
     * Rebuilds the interval for messages from the parsed bounds, so "(,50]" is rendered as
     * "(-∞,50]".
     */
    private String parseScopeValue() {
        BigDecimal maxScope = maxScope();
        BigDecimal minScope = minScope();
        boolean maxScopeMark = maxScopeMark();
        boolean minScopeMark = minScopeMark();
        String left = minScopeMark ? "[" : "(";
        String right = maxScopeMark ? "]" : ")";
        String leftVal = minScope == null ? "-∞" : minScope.toString();
        String rightVal = maxScope == null ? "+∞" : maxScope.toString();
        return left + leftVal + "," + rightVal + right;
    }

    @Override
    public BigDecimal convert(Object val) {
        if (checkBaseNumberType(val.getClass())) {
            return convertFromBaseNumberType(val);
        } else if (val instanceof Number) {
            // other Number types (e.g. BigDecimal) also pass checkType
            return new BigDecimal(val.toString());
        } else if (val instanceof String && NumberUtils.isNumber((String) val)) {
            // For any other input this method returns null, which checkVal never reaches because
            // checkType fails first.
            return new BigDecimal((String) val);
        }
        return null;
    }

    /**
     * The upper bound is checked first; the lower bound is checked only if the value passed the
     * upper bound. With "[0,100)", 0 is accepted and 100 is rejected.
     */
    boolean isInDataScope(BigDecimal val) {
        if (StringUtils.isEmpty(dataScope)) {
            return true;
        }
        BigDecimal maxScope = maxScope();
        BigDecimal minScope = minScope();
        boolean maxScopeMark = maxScopeMark();
        boolean minScopeMark = minScopeMark();
        boolean result = true;
        if (maxScope != null) {
            if (maxScopeMark) {
                result = val.compareTo(maxScope) <= 0;
            } else {
                result = val.compareTo(maxScope) < 0;
            }
        }
        if (result && minScope != null) {
            if (minScopeMark) {
                result = val.compareTo(minScope) >= 0;
            } else {
                result = val.compareTo(minScope) > 0;
            }
        }
        return result;
    }

    /**
     * Matching is done on the exact runtime class, so subclasses of Number are not treated as base
     * types.
     */
    private boolean checkBaseNumberType(Class<?> className) {
        return className.equals(Integer.class) || className.equals(int.class) || className.equals(Byte.class) || className.equals(byte.class)
                || className.equals(Long.class) || className.equals(long.class) || className.equals(Double.class) || className.equals(double.class)
                || className.equals(Float.class) || className.equals(float.class) || className.equals(Short.class) || className.equals(short.class);
    }

    private BigDecimal convertFromBaseNumberType(Object val) {
        Class<?> className = val.getClass();
        if (className.equals(Integer.class) || className.equals(int.class)) {
            return new BigDecimal((int) val);
        } else if (className.equals(Byte.class) || className.equals(byte.class)) {
            return new BigDecimal((byte) val);
        } else if (className.equals(Long.class) || className.equals(long.class)) {
            return new BigDecimal((long) val);
        } else if (className.equals(Double.class) || className.equals(double.class)) {
            // Converting through toString keeps the short decimal form, so 0.1 becomes 0.1 rather
            // than the binary expansion new BigDecimal(double) would produce.
            return new BigDecimal(val.toString());
        } else if (className.equals(Float.class) || className.equals(float.class)) {
            return new BigDecimal(val.toString());
        } else if (className.equals(Short.class) || className.equals(short.class)) {
            return new BigDecimal((short) val);
        } else {
            return null;
        }
    }

    private BigDecimal maxScope() {
        String scope = StringUtils.substringAfter(dataScope, ",");
        if (StringUtils.isBlank(scope)) {
            return null;
        }
        // Drops the closing bracket: for "[0,100)" the text after the comma is "100)", which gives
        // 100.
        String maxValStr = scope.substring(0, scope.length() - 1);
        return StringUtils.isEmpty(maxValStr) ? null : new BigDecimal(maxValStr);
    }

    private BigDecimal minScope() {
        String scope = StringUtils.substringBefore(dataScope, ",");
        if (StringUtils.isBlank(scope)) {
            return null;
        }
        // Drops the opening bracket: for "[0,100)" the text before the comma is "[0", which gives
        // 0; an empty bound such as "(" yields null.
        String minValStr = scope.substring(1);
        return StringUtils.isEmpty(minValStr) ? null : new BigDecimal(minValStr);
    }

    /**
     * The bracket is read from the whole string, independent of whether that bound has a number.
     */
    private boolean maxScopeMark() {
        return StringUtils.isNotEmpty(dataScope) && dataScope.endsWith("]");
    }

    private boolean minScopeMark() {
        return StringUtils.isNotEmpty(dataScope) && dataScope.startsWith("[");
    }
}
