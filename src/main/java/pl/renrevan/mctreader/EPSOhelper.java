/*
 * Treats a value string as environmental when it starts with one of four three-letter prefixes,
 * matched case-sensitively.
 */
package pl.renrevan.mctreader;

public class EPSOhelper {
    public static boolean IsEnvironmental (String iv){
        if (iv.startsWith("TEM") ||
                iv.startsWith("HIG") ||
                iv.startsWith("PRS") ||
                iv.startsWith("LUX")) {
            return true;
        }else{
            return false;
        }
    }
}
