/*
 * Static helpers for pressed-state drawables, fixed-point numbers kept as thousandths, and a
 * postfix calculator. Formatting methods take a pattern string ("0.0", "0.00", "0.000", "00:00" or
 * anything else) and divide the stored long by 1000. Parsing methods log failures through
 * MyApp.logError and return 0. evaluateExpression classifies tokens with isNumericToken and an
 * uppercase 'C' check, reads numbers with atof and toMillis, and takes counter values from
 * CalcState entries.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;

import app.calc.CalcState;
import xyz.draderex.multicounter.MyApp;

public abstract class NumberUtils {

    public static StateListDrawable createStateDrawable(int color) {
        return createStateDrawableWithRadius(color, 0.0f, 2);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the not-pressed entry must come
     * first. Pressed alpha is integer-divided, e.g. alpha 255 with divisor 2 gives 127, and a
     * divisor of 0 throws ArithmeticException.
     */
    public static StateListDrawable createStateDrawableWithRadius(int color, float radius, int pressedAlphaDivisor) {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadius(radius);
        normalDrawable.setColor(color);

        GradientDrawable indicatorDrawable = new GradientDrawable();
        indicatorDrawable.setShape(GradientDrawable.RECTANGLE);
        indicatorDrawable.setCornerRadius(radius);
        indicatorDrawable.setColor(Color.argb(
                Color.alpha(color) / pressedAlphaDivisor,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        ));

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, indicatorDrawable);

        return stateDrawable;
    }

    /**
     * Throws if the background is null or is not a ColorDrawable.
     */
    public static int getBackgroundColor(View view) {
        Drawable bg = view.getBackground();
        return ((ColorDrawable) bg).getColor();
    }

    /**
     * Any other pattern, including "00:00", yields 0 places.
     */
    public static int getDecimalPlaces(String pattern) {
        if (pattern.compareTo("0.0") == 0) return 1;
        else if (pattern.compareTo("0.00") == 0) return 2;
        else if (pattern.compareTo("0.000") == 0) return 3;
        return 0;
    }

    /**
     * Uses US symbols with grouping, so "0.0" and 1234567 give "1,234.6", whereas
     * formatWithPattern gives "1234.6" with the default locale's separator.
     */
    public static String formatFixed(String pattern, long value) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        int digits = 0;

        if (pattern.compareTo("0.0") == 0) digits = 1;
        else if (pattern.compareTo("0.00") == 0) digits = 2;
        else if (pattern.compareTo("0.000") == 0) digits = 3;

        format.setMaximumFractionDigits(digits);
        format.setMinimumFractionDigits(digits);

        return format.format(value / 1000d);
    }

    public static String formatWithPattern(String pattern, long value) {
        DecimalFormat format;
        if (pattern.compareTo("0.0") == 0) format = new DecimalFormat("#0.0");
        else if (pattern.compareTo("0.00") == 0) format = new DecimalFormat("#0.00");
        else if (pattern.compareTo("0.000") == 0) format = new DecimalFormat("#0.000");
        else format = new DecimalFormat("#0");

        return format.format(value / 1000d);
    }

    /**
     * For "00:00" the value is read as milliseconds: 125000 gives "2:05", and 3725000 gives
     * "1:02:05", where minutes are padded to two digits only once hours are shown.
     */
    public static String formatValue(String pattern, long value) {
        String result;
        DecimalFormat format;

        if (pattern.compareTo("0.0") == 0) {
            format = new DecimalFormat("#0.0");
            result = format.format(value / 1000d);
        } else if (pattern.compareTo("0.00") == 0) {
            format = new DecimalFormat("#0.00");
            result = format.format(value / 1000d);
        } else if (pattern.compareTo("0.000") == 0) {
            format = new DecimalFormat("#0.000");
            result = format.format(value / 1000d);
        } else if (pattern.compareTo("00:00") == 0) {
            long totalSeconds = value / 1000L;

            DecimalFormat df;
            if (totalSeconds >= 3600) {
                df = new DecimalFormat("#0");
                result = df.format(totalSeconds / 3600L) + ":";
                df = new DecimalFormat("00");
            } else {
                result = "";
                df = new DecimalFormat("#0");
            }

            result += df.format((totalSeconds % 3600L) / 60L);
            result += ":";
            result += new DecimalFormat("00").format(totalSeconds % 60L);
        } else {
            format = new DecimalFormat("#0");
            result = format.format(value / 1000d);
        }
        return result;
    }

    /**
     * Math.round rounds half up and saturates at the long range, e.g. 1.5 gives 1500.
     */
    public static long toMillis(double value) {
        return Math.round(value * 1000d);
    }

    /**
     * US parsing then scaling, e.g. "1,234.5" gives 1234500.
     */
    public static long parseToMillis(String value) {
        return toMillis(parseDouble(value));
    }

    /**
     * Parses US-formatted text as the number pad shows it, so "-1,234.50" gives -1234.5;
     * unparsable text is logged and yields 0.
     */
    public static double parseDouble(String value) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        double parsed = 0.0;
        try {
            parsed = format.parse(value).doubleValue();
        } catch (Exception e) {
            MyApp.logError("getDefaultFormatValue", e.getMessage());
        }
        return parsed;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static int getColorById(Context context, int colorId) {
        return ColorUtils.ColorPalette.getContrastingTextColor(colorId);
    }

    /**
     * Unlike parseDouble, this reads the default locale's format, so "1,5" means 1.5 where comma
     * is the decimal separator. NumberFormat.parse reads a leading number, so "12abc" gives 12,
     * and null or unparsable text gives 0.
     */
    public static double atof(String value) {
        double value_ = 0.0;
        NumberFormat format = NumberFormat.getInstance();
        try {
            if (isNumber(value)) {
                value_ = format.parse(value).doubleValue();
            }
        } catch (Exception e) {
            MyApp.logError("atof", e.getMessage());
        }

        return value_;
    }

    /**
     * intValue truncates, so "3.9" in a US-style locale gives 3.
     */
    public static int atoi(String value) {
        int value_ = 0;
        NumberFormat format = NumberFormat.getInstance();

        try {
            if (isNumber(value)) {
                value_ = format.parse(value).intValue();
            }
        } catch (Exception e) {
            MyApp.logError("atoi", e.getMessage());
        }

        return value_;
    }

    public static long atol(String value) {
        long value_ = 0;
        NumberFormat format = NumberFormat.getInstance();
        try {
            if (isNumber(value)) {
                value_ = format.parse(value).longValue();
            }
        } catch (Exception e) {
            MyApp.logError("atol", e.getMessage());
        }

        return value_;
    }

    /**
     * True when a number can be parsed from the start of the text; each failed attempt is logged,
     * and null text is caught and gives false.
     */
    public static boolean isNumber(String str) {
        NumberFormat format = NumberFormat.getInstance();
        try {
            format.parse(str).longValue();
            return true;
        } catch (Exception e) {
            MyApp.logError("isNumber", e.getMessage());
        }
        try {
            format.parse(str).doubleValue();
            return true;
        } catch (Exception e) {
            MyApp.logError("isNumber", e.getMessage());
        }
        return false;
    }

    /**
     * Only the first character is checked, so "-5" is not numeric here; a leading minus is handled
     * as an operator instead.
     */
    public static boolean isNumericToken(String token) {
        if (token.length() == 0) {
            return false;
        }
        char first = token.charAt(0);
        if (Character.isDigit(first) || first == '.' || first == ',') {
            return true;
        }
        return false;
    }

    /**
     * The empty string is accepted as an operator along with the five symbols.
     */
    public static boolean isOperator(String token) {
        switch (token) {
            case "+":
            case "-":
            case "*":
            case "/":
            case "":
            case "%":
                return true;
            default:
                return false;
        }
    }

    public static boolean isOpenParen(String token) {
        if ("(".equals(token)) {
            return true;
        }
        return false;
    }

    public static boolean isCloseParen(String token) {
        if (")".equals(token)) {
            return true;
        }
        return false;
    }

    /**
     * Matches "C" or "c"; evaluateExpression itself only recognizes an uppercase 'C'.
     */
    public static boolean isCounterToken(String token) {
        return token.length() > 0 && token.substring(0, 1).compareToIgnoreCase("C") == 0;
    }

    // Evaluates postfix tokens; values are kept as fixed-point numbers scaled by 1000.
    public static Long evaluateExpression(ArrayDeque<String> tokens, ArrayList<CalcState> states) {
        ArrayDeque<Long> stack = new ArrayDeque<>();
        // Numeric tokens are written with '.', but atof parses in the default locale, so where
        // that locale uses ',' the dot is swapped first, e.g. "2.5" becomes "2,5" and is pushed as
        // 2500.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance();
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        char decimalSeparator = dfs.getDecimalSeparator();

        for (String token : tokens) {
            if (isNumericToken(token)) {
                if (decimalSeparator == ',') {
                    token = token.replace('.', ',');
                }
                // Scaled to thousandths and rounded, as toMillis does.
                stack.push(toMillis(atof(token)));
            } else if (token.charAt(0) == 'C') {
                // Every 'C' is stripped, so "C12" looks up id 12; the last matching state whose
                // mode is not 1 supplies the value, and no match pushes 0.
                long id = atol(token.replace("C", ""));
                long value = 0;
                for (int j = 0; j < states.size(); j++) {
                    CalcState state = states.get(j);
                    if (state.id == id && state.mode != 1) {
                        value = state.countValue;
                    }
                }
                stack.push(value);
            } else {
                // Too few operands returns null, which callers can tell apart from a 0 result.
                if (stack.size() < 2) {
                    return null;
                }
                // The right operand is popped first: tokens "10", "4", "-" give a=10 and b=4,
                // pushing 6000.
                double b = stack.pop() / 1000.0;
                double a = stack.pop() / 1000.0;
                Long r = 0L;
                switch (token) {
                    case "+":
                        r = NumberUtils.toMillis(a + b);
                        break;
                    case "-":
                        r = NumberUtils.toMillis(a - b);
                        break;
                    case "*":
                        r = NumberUtils.toMillis(a * b);
                        break;
                    case "/":
                        // Dividing by zero leaves r at 0, so 0 is pushed.
                        if (b != 0.0) {
                            r = NumberUtils.toMillis(a / b);
                        }
                        break;
                    case "%":
                        // Java's floating remainder keeps the sign of a, so -7 % 3 gives -1,
                        // pushed as -1000.
                        r = NumberUtils.toMillis(a % b);
                        break;
                    // An unrecognized token skips the push, so its two popped operands are
                    // dropped.
                    default:
                        continue;
                }
                stack.push(r);
            }
        }

        // Leftover operands give 0, e.g. "1", "2" with no operator.
        return stack.size() == 1 ? stack.pop() : 0;
    }

    /**
     * Overwrites dst with the whole of src through channel transfer; an IOException is printed and
     * not rethrown, so callers get no failure signal.
     */
    public static void copyFile(File src, File dst) {
        try {
            try (FileInputStream inStream = new FileInputStream(src);
                 FileChannel inChannel = inStream.getChannel();
                 FileOutputStream outStream = new FileOutputStream(dst);
                 FileChannel outChannel = outStream.getChannel()) {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
