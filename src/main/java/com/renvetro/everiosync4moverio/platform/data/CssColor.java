/*
 * Converts CSS3 colour text to an Android ARGB int, and holds small colour helpers for teams.
 * parseColor trims and lower-cases the input, then tries these forms in order: #rgb expanded to
 * #rrggbb, #rrggbb, the rgb/rgba/hsl/hsla function forms matched by a regex, and the keyword
 * table. Only when none of them fits does it throw. The helpers give a fixed list of suggested
 * names, a rounded-rectangle background, and light/dark and warm tests.
 */
package com.renvetro.everiosync4moverio.platform.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CSS3 colour values (#rgb, #rrggbb, rgb(), rgba(), hsl(), hsla() and the colour keywords) as
 * Android colour ints, and the team colour helpers.
 */
public class CssColor {

    /** The CSS3 colour keywords with their #rrggbb values. */
    private static final String KEYWORDS = "aliceblue f0f8ff antiquewhite faebd7 aqua 00ffff aquamarine 7fffd4 azure f0ffff "
            + "beige f5f5dc bisque ffe4c4 black 000000 blanchedalmond ffebcd blue 0000ff blueviolet 8a2be2 brown a52a2a "
            + "burlywood deb887 cadetblue 5f9ea0 chartreuse 7fff00 chocolate d2691e coral ff7f50 cornflowerblue 6495ed "
            + "cornsilk fff8dc crimson dc143c cyan 00ffff darkblue 00008b darkcyan 008b8b darkgoldenrod b8860b "
            + "darkgray a9a9a9 darkgreen 006400 darkgrey a9a9a9 darkkhaki bdb76b darkmagenta 8b008b darkolivegreen 556b2f "
            + "darkorange ff8c00 darkorchid 9932cc darkred 8b0000 darksalmon e9967a darkseagreen 8fbc8f "
            + "darkslateblue 483d8b darkslategray 2f4f4f darkslategrey 2f4f4f darkturquoise 00ced1 darkviolet 9400d3 "
            + "deeppink ff1493 deepskyblue 00bfff dimgray 696969 dimgrey 696969 dodgerblue 1e90ff firebrick b22222 "
            + "floralwhite fffaf0 forestgreen 228b22 fuchsia ff00ff gainsboro dcdcdc ghostwhite f8f8ff gold ffd700 "
            + "goldenrod daa520 gray 808080 grey 808080 green 008000 greenyellow adff2f honeydew f0fff0 hotpink ff69b4 "
            + "indianred cd5c5c indigo 4b0082 ivory fffff0 khaki f0e68c lavender e6e6fa lavenderblush fff0f5 "
            + "lawngreen 7cfc00 lemonchiffon fffacd lightblue add8e6 lightcoral f08080 lightcyan e0ffff "
            + "lightgoldenrodyellow fafad2 lightgray d3d3d3 lightgreen 90ee90 lightgrey d3d3d3 lightpink ffb6c1 "
            + "lightsalmon ffa07a lightseagreen 20b2aa lightskyblue 87cefa lightslategray 778899 lightslategrey 778899 "
            + "lightsteelblue b0c4de lightyellow ffffe0 lime 00ff00 limegreen 32cd32 linen faf0e6 magenta ff00ff "
            + "maroon 800000 mediumaquamarine 66cdaa mediumblue 0000cd mediumorchid ba55d3 mediumpurple 9370db "
            + "mediumseagreen 3cb371 mediumslateblue 7b68ee mediumspringgreen 00fa9a mediumturquoise 48d1cc "
            + "mediumvioletred c71585 midnightblue 191970 mintcream f5fffa mistyrose ffe4e1 moccasin ffe4b5 "
            + "navajowhite ffdead navy 000080 oldlace fdf5e6 olive 808000 olivedrab 6b8e23 orange ffa500 "
            + "orangered ff4500 orchid da70d6 palegoldenrod eee8aa palegreen 98fb98 paleturquoise afeeee "
            + "palevioletred db7093 papayawhip ffefd5 peachpuff ffdab9 peru cd853f pink ffc0cb plum dda0dd "
            + "powderblue b0e0e6 purple 800080 red ff0000 rosybrown bc8f8f royalblue 4169e1 saddlebrown 8b4513 "
            + "salmon fa8072 sandybrown f4a460 seagreen 2e8b57 seashell fff5ee sienna a0522d silver c0c0c0 "
            + "skyblue 87ceeb slateblue 6a5acd slategray 708090 slategrey 708090 snow fffafa springgreen 00ff7f "
            + "steelblue 4682b4 tan d2b48c teal 008080 thistle d8bfd8 tomato ff6347 turquoise 40e0d0 violet ee82ee "
            + "wheat f5deb3 white ffffff whitesmoke f5f5f5 yellow ffff00 yellowgreen 9acd32";

    /**
     * Suggested team colour names; each is also a key in NAMES, so parseColor accepts it.
     */
    private static final String[] RECOMMEND_NAMES = {
        "red", "blue", "green", "yellow", "orange", "purple",
        "pink", "skyblue", "navy", "black", "white", "gray",
    };

    /**
     * Group 1 is rgb or hsl, group 2 the optional "a", groups 3 to 5 the three values, and group 6
     * the optional fourth value; values cannot contain commas, and the last two cannot contain
     * ")".
     */
    private static final Pattern FUNCTION = Pattern.compile(
            "(rgb|hsl)(a?)\\(([^,]+),([^,]+),([^,)]+)(?:,([^,)]+))?\\)");

    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static final HashMap<String, Integer> NAMES = new HashMap<String, Integer>();
    static {
        String[] pairs = KEYWORDS.split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            // The string alternates name and hex value. Six hex digits fit in an int, and the OR
            // sets alpha to fully opaque.
            NAMES.put(pairs[i], 0xff000000 | Integer.parseInt(pairs[i + 1], 16));
        }
        // transparent is added on its own because its alpha is 0, which the opaque table cannot
        // express.
        NAMES.put("transparent", Color.TRANSPARENT);
    }

    /**
     * @param value a CSS3 colour value, e.g. "navy", "#f80", "rgb(255, 0, 0)", "hsl(120, 100%, 50%)"
     * @return the colour as ARGB
     * @throws IllegalArgumentException for null or a value that is not a CSS3 colour
     */
    public static int parseColor(String value) {
        if (value == null) {
            throw new IllegalArgumentException("null colour");
        }
        // Locale.US keeps lower-casing the same on every device locale.
        String s = value.trim().toLowerCase(Locale.US);
        if (s.matches("#[0-9a-f]{3}")) {
            // Each digit is doubled: "#f80" becomes "#ff8800", which the next check parses to
            // 0xffff8800.
            s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
        }
        if (s.matches("#[0-9a-f]{6}")) {
            return 0xff000000 | Integer.parseInt(s.substring(1), 16);
        }
        // Only spaces are removed before matching, so "rgb(255, 0, 0)" matches as "rgb(255,0,0)".
        // Hex text that failed both checks, such as "#ff00", also falls through here to the
        // keyword lookup and then throws.
        Matcher m = FUNCTION.matcher(s.replace(" ", ""));
        // rgba() and hsla() take the alpha as a fourth value, rgb() and hsl() take none.
        if (m.matches() && m.group(2).isEmpty() == (m.group(6) == null)) {
            // Alpha is clamped to 0..1 and scaled: rgba(255,0,0,0.5) gives round(127.5) = 128. A
            // non-numeric value throws NumberFormatException, which is an
            // IllegalArgumentException.
            int alpha = (m.group(6) == null) ? 255 : Math.round(clamp(Float.parseFloat(m.group(6))) * 255);
            if (m.group(1).equals("rgb")) {
                return Color.argb(alpha, rgbValue(m.group(3)), rgbValue(m.group(4)), rgbValue(m.group(5)));
            }
            // Hue is wrapped into 0..360 even when negative, then scaled to 0..1: -120 becomes
            // 240, then 2/3.
            float h = (((Float.parseFloat(m.group(3)) % 360) + 360) % 360) / 360;
            float sat = percent(m.group(4));
            float l = percent(m.group(5));
            // m2 and m1 are the upper and lower ends of the channel range, with m1 + m2 = 2l.
            // hsl(120, 100%, 50%) gives m2 = 1 and m1 = 0.
            float m2 = (l <= 0.5f) ? l * (sat + 1) : l + sat - l * sat;
            float m1 = l * 2 - m2;
            // Red samples the hue a third ahead and blue a third behind. For hsl(120, 100%, 50%),
            // red gets hue(0, 1, 2/3) = 0, green hue(0, 1, 1/3) = 1 and blue hue(0, 1, 0) = 0, so
            // the result is 0xff00ff00.
            return Color.argb(alpha, Math.round(hue(m1, m2, h + 1f / 3) * 255),
                    Math.round(hue(m1, m2, h) * 255), Math.round(hue(m1, m2, h - 1f / 3) * 255));
        }
        Integer named = NAMES.get(s);
        if (named == null) {
            throw new IllegalArgumentException("not a CSS3 colour: " + value);
        }
        return named;
    }

    /** The colour names offered for a team. */
    public static String[] getRecommendColorNames() {
        // A copy is returned, so callers cannot change the shared array.
        return RECOMMEND_NAMES.clone();
    }

    /** A rounded rectangle filled with the colour, the background of a team's board. */
    public static Drawable getTeamBoardBgDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** True when white text reads better than black on the colour. */
    public static boolean isDark(int color) {
        // Weighted brightness with integer division: pure blue gives 255*114/1000 = 29, below 128,
        // so it is dark; white gives 255, so it is not.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
    }

    /** True for reds, oranges and yellows (hue below 90 or from 330 degrees), not for greys. */
    public static boolean isWarm(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation must be above 0 because greys, black and white have hue 0 and would otherwise
        // count as warm.
        return hsv[1] > 0 && (hsv[0] < 90 || hsv[0] >= 330);
    }

    private static int rgbValue(String v) {
        // Integers are clamped to 0..255: rgb(300,-5,0) gives 255, 0, 0. Percentages are scaled,
        // so "50%" gives round(127.5) = 128. A decimal such as "1.5" without % throws
        // NumberFormatException.
        return v.endsWith("%") ? Math.round(percent(v) * 255) : Math.max(0, Math.min(255, Integer.parseInt(v)));
    }

    private static float percent(String v) {
        if (!v.endsWith("%")) {
            throw new IllegalArgumentException("not a percentage: " + v);
        }
        // Percent values are clamped to 0..1: "150%" gives 1.0. HSL saturation and lightness must
        // carry %, or this method throws.
        return clamp(Float.parseFloat(v.substring(0, v.length() - 1)) / 100);
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }

    private static float hue(float m1, float m2, float h) {
        // One wrap is enough because callers pass h in 0..1 shifted by at most 1/3.
        if (h < 0) h += 1;
        if (h > 1) h -= 1;
        // The rising part over the first sixth of the wheel, from m1 up to m2.
        if (h * 6 < 1) return m1 + (m2 - m1) * h * 6;
        if (h * 2 < 1) return m2;
        // The falling part from m2 back to m1 between 1/2 and 2/3; the rest stays at m1.
        if (h * 3 < 2) return m1 + (m2 - m1) * (2f / 3 - h) * 6;
        return m1;
    }
}
