package hu.lanroto.util;

import java.util.HashMap;

/**
 * Colours as ARGB ints (as Android views take them): parsing and making lighter or darker. The
 * alpha of a colour is kept by every change of its red, green and blue.
 */
public class MyColor {
    /** The HTML colour names, lower case, as opaque RGB. */
    private static final HashMap<String, Integer> namedColors = new HashMap<String, Integer>();

    static {
        String[] names = {"black", "silver", "gray", "grey", "white", "maroon", "red", "purple", "fuchsia", "green",
                "lime", "olive", "yellow", "navy", "blue", "teal", "aqua", "orange"};
        int[] rgbs = {0x000000, 0xC0C0C0, 0x808080, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080, 0xFF00FF, 0x008000,
                0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF, 0xFFA500};
        for (int i = 0; i < names.length; i++) {
            namedColors.put(names[i], Integer.valueOf(0xFF000000 | rgbs[i]));
        }
    }

    /**
     * "#rrggbb" (opaque), "#aarrggbb" or a lower-case HTML colour name; null for anything else.
     */
    public static Integer getColor (String color) {
        if (color == null) {
            return null;
        }
        Integer named = namedColors.get(color);
        if (named != null) {
            return named;
        }
        if (color.startsWith("#") && (color.length() == 7 || color.length() == 9)) {
            try {
                long value = Long.parseLong(color.substring(1), 16);
                if (color.length() == 7) {
                    value |= 0xFF000000L;
                }
                return Integer.valueOf((int) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Adds plus to red, green and blue, each kept within 0..255. */
    public static int getColorPlus (int color, int plus) {
        return rgb(color, red(color) + plus, green(color) + plus, blue(color) + plus);
    }

    /** The same colour with alpha 0..255. */
    public static int getColorWithAlpha (int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /** True when the perceived brightness is below the middle. */
    public static boolean isDarkColor (int color) {
        return red(color) * 299 + green(color) * 587 + blue(color) * 114 < 128000;
    }

    /** Maps each of red, green and blue into the bright third of its range (170..255). */
    public static int toBrightThird (int color) {
        return rgb(color, 170 + red(color) / 3, 170 + green(color) / 3, 170 + blue(color) / 3);
    }

    /** Maps each of red, green and blue into the dark third of its range (0..85). */
    public static int toDark (int color) {
        return rgb(color, red(color) / 3, green(color) / 3, blue(color) / 3);
    }

    /** Each of red, green and blue divided by 0.7; black becomes a very dark grey. */
    public static int brighter (int color) {
        int r = red(color), g = green(color), b = blue(color);
        int least = (int) (1.0 / (1.0 - 0.7));
        if (r == 0 && g == 0 && b == 0) {
            return rgb(color, least, least, least);
        }
        if (r > 0 && r < least) r = least;
        if (g > 0 && g < least) g = least;
        if (b > 0 && b < least) b = least;
        return rgb(color, (int) (r / 0.7), (int) (g / 0.7), (int) (b / 0.7));
    }

    private static int red (int color) {
        return (color >> 16) & 0xFF;
    }

    private static int green (int color) {
        return (color >> 8) & 0xFF;
    }

    private static int blue (int color) {
        return color & 0xFF;
    }

    /** The alpha of color with the given red, green and blue, each clamped to 0..255. */
    private static int rgb (int color, int r, int g, int b) {
        r = Math.max(0, Math.min(255, r));
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
