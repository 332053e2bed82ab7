package pl.renrevan.mctreader.soap;

import java.util.Map;

import org.joda.time.DateTime;

public class Helper {

    /**
     * The first key mapped to value, or null.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Parses xsd:dateTime text (fraction and offset optional); null or empty text gives null.
     */
    public static DateTime ConvertFromWebService(String strDate) {
        if (strDate == null || strDate.length() == 0) {
            return null;
        }
        return new DateTime(strDate);
    }
}
