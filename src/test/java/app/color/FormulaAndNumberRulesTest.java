/*
 * Checks how formulas are evaluated, judged complete and shown, and how values are formatted and
 * parsed. A formula is a CalcState in mode 1: toPostfix turns its expression into postfix tokens,
 * and NumberUtils.evaluateExpression evaluates them against a list of counters. Values are scaled
 * by 1000, so 1+2*3 yields 7000.
 */
package app.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.calc.CalcState;

@RunWith(RobolectricTestRunner.class)
public class FormulaAndNumberRulesTest {
    private static CalcState formula(String expression) {
        CalcState state = new CalcState();
        state.mode = 1;
        state.expression = expression;
        return state;
    }

    /**
     * Returns null when the expression is malformed.
     */
    private static Long evaluate(String expression, ArrayList<CalcState> counters) {
        return NumberUtils.evaluateExpression(formula(expression).toPostfix(), counters);
    }

    @Test
    public void precedenceParenthesesAndCounterReferences() {
        // A countValue of 2500 is 2.5 in thousandths: C7*2 gives 2.5*2 = 5, that is 5000. C9 has
        // no counter in the list and counts as 0, so C9+1.5 gives 1500.
        CalcState seven = new CalcState();
        seven.id = 7;
        seven.countValue = 2500;
        ArrayList<CalcState> counters = new ArrayList<>();
        counters.add(seven);

        assertEquals(Long.valueOf(7000), evaluate("1+2*3", counters));
        assertEquals(Long.valueOf(9000), evaluate("(1+2)*3", counters));
        // Operators of equal precedence evaluate left to right: 1-2+3 is (1-2)+3 = 2, and 2*3%4 is
        // 6 mod 4 = 2.
        assertEquals(Long.valueOf(2000), evaluate("1-2+3", counters));
        assertEquals(Long.valueOf(2000), evaluate("2*3%4", counters));
        assertEquals(Long.valueOf(5000), evaluate("C7*2", counters));
        assertEquals(Long.valueOf(1500), evaluate("C9+1.5", counters));
        assertEquals("[1, 2, -, 3, +]", formula("1-2+3").toPostfix().toString());
    }

    @Test
    public void divisionByZeroGivesZeroAndMalformedInputGivesNull() {
        // Dividing by zero yields 0 instead of throwing, a trailing operator yields null, and an
        // empty expression yields 0.
        assertEquals(Long.valueOf(0), evaluate("5/0", new ArrayList<>()));
        assertNull(evaluate("5+", new ArrayList<>()));
        assertEquals(Long.valueOf(0), evaluate("", new ArrayList<>()));
    }

    @Test
    public void aFormulaIsCompleteWhenItEndsInAnOperandAndItsParenthesesMatch() {
        assertTrue(formula("(1+C2)*3").isExpressionComplete());
        assertFalse(formula("1+").isExpressionComplete());
        assertFalse(formula("(1+2").isExpressionComplete());
        assertFalse(formula("").isExpressionComplete());
        // The display form writes % as "mod" and shows a counter missing from the list as 0.
        assertEquals("0 mod 2", formula("C5%2").toDisplayString(new ArrayList<>()));
    }

    @Test
    public void valuesAreShownAndReadInTheirNumberFormat() {
        // Under "00:00", 3725000 ms is 1 h 2 min 5 s, shown as "1:02:05"; below an hour the hour
        // field is dropped, so 125000 shows as "2:05". Under "0", 1500 rounds 1.5 up to "2".
        // Parsing accepts a sign and grouping commas, and unparsable text gives 0.
        assertEquals("1:02:05", NumberUtils.formatValue("00:00", 3725000));
        assertEquals("2:05", NumberUtils.formatValue("00:00", 125000));
        assertEquals("1.50", NumberUtils.formatValue("0.00", 1500));
        assertEquals("2", NumberUtils.formatValue("0", 1500));
        assertEquals("1,234.50", NumberUtils.formatFixed("0.00", 1234500));
        assertEquals(-1234500, NumberUtils.parseToMillis("-1,234.50"));
        assertEquals(-1234.5, NumberUtils.parseDouble("-1,234.50"), 0);
        assertEquals(0, NumberUtils.parseDouble("abc"), 0);
        assertEquals(3, NumberUtils.getDecimalPlaces("0.000"));
    }
}
