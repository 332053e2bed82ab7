package pl.renrevan.mctreader.Utils;

/**
 * Text helpers shared by settings and Utils.
 */
public class UtilsStringHelper {

    /** null, blank and the text "null" count as empty. */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().equals("null") || text.trim().length() <= 0;
    }

    /** Left-pads with '0' to len; a longer text keeps its rightmost len characters. */
    public static String StringLeftTrim(String s, int len) {
        while (s.length() < len) s = "0" + s;
        return s.substring(s.length() - len);
    }

    public static String removeLeadingZeros(String s) {
        return s.replaceFirst("^0+", "");
    }
}
