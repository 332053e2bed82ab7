// Stand-in for org.ksoap2.HeaderProperty of the ksoap2-android library (no registry serves it):
// one HTTP header of a SOAP call. Only the members the app calls.
package org.ksoap2;

public class HeaderProperty {
    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
