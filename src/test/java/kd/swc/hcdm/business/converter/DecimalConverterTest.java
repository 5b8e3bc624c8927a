/*
 * Tests DecimalConverter, which is built from a range text, a precision and a scale, through its
 * checkVal and convert methods. checkVal returns a result with a success flag and a list of
 * messages, and convert turns strings, doubles and longs into BigDecimal. Each case expects
 * exactly one message, even when the value breaks only one of the rules.
 */
package kd.swc.hcdm.business.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DecimalConverterTest {

    /**
     * Returns only the messages of a check, so a test can compare the whole list and prove that
     * exactly one rule fired.
     */
    private static List<String> errors(DecimalConverter converter, Object value) {
        return converter.checkVal(value).getErrorMsgs();
    }

    @Test
    void checksAndConvertsAValueInScope() {
        // Precision 10 with scale 2 leaves 8 integer digits, and the square brackets make the
        // range closed, so 100 itself passes.
        DecimalConverter converter = new DecimalConverter("[0,100]", 10, 2);
        assertTrue(converter.checkVal("99.5").isSuccess());
        assertEquals(new BigDecimal("99.5"), converter.convert("99.5"));
        // The expected value is 0.1 with scale 1, so the converter must not keep the full binary
        // expansion of the double.
        assertEquals(new BigDecimal("0.1"), converter.convert(0.1d));
        assertEquals(new BigDecimal("7"), converter.convert(7L));
    }

    @Test
    void reportsEachRuleItBreaks() {
        DecimalConverter percent = new DecimalConverter("[0,100]", 10, 2);
        assertEquals(Collections.singletonList("请填写数值在[0,100]范围内的数据。"), errors(percent, "100.5"));
        assertEquals(Collections.singletonList("数据小数位超过规定长度2位，请确保不超过规定长度。"), errors(percent, "1.234"));
        // With the extra flag set to true, the 3-decimal value passes, so the flag turns off the
        // scale rule; the amount case below shows that the length rule still applies.
        assertTrue(percent.checkVal("1.234", true).isSuccess());
        assertEquals(Collections.singletonList("请确保数据是数字类型。"), errors(percent, "abc"));
        // For text the check reports as non-numeric, convert returns null rather than throwing.
        assertNull(percent.convert("abc"));

        // "[0,]" sets no upper bound, and a negative value gets the lower-bound message instead of
        // the range message.
        DecimalConverter amount = new DecimalConverter("[0,]", 10, 2);
        assertEquals(Collections.singletonList("存在<0的值，请填写>=0的值。"), errors(amount, "-1"));
        // 123456789 has 9 integer digits, one more than the 10 − 2 = 8 allowed.
        assertEquals(Collections.singletonList("数据超过规定长度8位，请确保长度不超过规定长度。"), errors(amount, "123456789"));
        assertEquals(Collections.singletonList("数据超过规定长度8位，请确保长度不超过规定长度。"), amount.checkVal("123456789.123", true).getErrorMsgs());
        // Parentheses make the bounds open, so 5 fails; an Integer input is checked like the
        // others.
        assertEquals(Collections.singletonList("请填写数值在(0,5)范围内的数据。"), errors(new DecimalConverter("(0,5)", 10, 2), 5));
        // An empty range text sets no bound, so -3 passes.
        assertTrue(new DecimalConverter("", 10, 2).checkVal(new BigDecimal("-3")).isSuccess());
    }
}
