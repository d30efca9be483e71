/*
 * Colour helpers: a fixed palette turned into ARGB ints, black-or-white text chosen against a
 * background by comparing contrast ratios built from gamma-corrected channels, and a counter-size
 * to row-height lookup.
 */
package app.color;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.function.Function;

public abstract class ColorUtils {
    /**
     * Indices 0 to 3 give zero to three decimal places; the last entry is a colon pattern, not a
     * decimal one.
     */
    public static final String[] DECIMAL_PATTERNS = {"0","0.0","0.00","0.000","00:00"};

    public abstract static class ColorPalette {
        /**
         * Ten groups of four opaque RGB shades, each group running from darkest to lightest;
         * getPaletteColors keeps this order.
         */
        public static final String PALETTE_HEX[] = {
                "#512510", "#B75A07", "#ffb46b", "#ffcb98",
                "#4b4100", "#7B6F23", "#ffff6d", "#ffffc3",
                "#083508", "#0e800e", "#38ff9b", "#d3ffa9",
                "#2c4136", "#466856", "#78ae91", "#8df1bd",
                "#1A313B", "#305B6E", "#458AA7", "#54BCE7",
                "#123a61", "#1966B4", "#38ffff", "#cbffff",
                "#000074", "#2828ff", "#7979ff", "#cacaff",
                "#2a1045", "#9b38ff", "#ff38ff", "#ffaeff",
                "#7b0000", "#B70202", "#ff64b1", "#ffc6e2",
                "#121212", "#323232", "#888888", "#eeeeee"};

        public static Double linearize(Integer color) {
            return srgbToLinear(color);
        }

        public static int getContrastingTextColor(int backgroundColor) {
            Function<Integer, Double> linearize = ColorPalette::linearize;

            // Alpha is ignored because each shift is masked to one byte; the weights sum to 1, so
            // luminance runs from 0 for black to 1 for white.
            double luminance = 0.2126 * linearize.apply((backgroundColor >> 16) & 0xFF)
                    + 0.7152 * linearize.apply((backgroundColor >> 8) & 0xFF)
                    + 0.0722 * linearize.apply(backgroundColor & 0xFF);

            double whiteContrast = (Math.max(luminance, 1.0) + 0.05) / (Math.min(luminance, 1.0) + 0.05);
            double blackContrast = (Math.max(luminance, 0.0) + 0.05) / (Math.min(luminance, 0.0) + 0.05);

            // Ties pick white. Example: grey 0x808080 linearizes to about 0.216, giving 1.05/0.266
            // ≈ 3.9 against white and 0.266/0.05 ≈ 5.3 against black, so the text is black; the
            // switch happens near luminance 0.18.
            int contrastTextColor = whiteContrast < blackContrast ? 0xFF000000 : 0xFFFFFFFF;

            return contrastTextColor;
        }

        public static ArrayList<Integer> getPaletteColors(){
            ArrayList<Integer> colors = new ArrayList<>();
            for (int i = 0; i < PALETTE_HEX.length; i++) {
                colors.add(Color.parseColor(PALETTE_HEX[i]));
            }
            return colors;
        }

        private static Double srgbToLinear(Integer color) {
            // normalize color to 0-1 range
            double normalized = color / 255.0;

            // apply gamma correction to convert to linear space
            if (normalized <= 0.03928) {
                // Channel values 0 to 10 (0.03928 × 255 ≈ 10.0) use this linear segment; 11 and
                // above use the power curve.
                normalized = normalized / 12.92;
            } else {
                normalized = Math.pow((normalized + 0.055) / 1.055, 2.4);
            }

            return normalized;
        }
    }


    /**
     * Row height in dp for a counter size. Only 1–3 have their own values. Any other size,
     * including 0 and negatives, gets 65.
     */
    public static int getCounterHeight(int counterSize){
        if (counterSize==1){
            return 50;
        }else if (counterSize==2){
            return 80;
        }else if (counterSize==3){
            return 100;
        }else{
            return 65;
        }
    }
}
