// Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2-android library (no registry
// serves it): an element read from a response that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {
    /** A property holding this value is not written at all. */
    public static final Object NullSkip = new Object();
    /** A property holding this value is written as a nil element. */
    public static final Object NullNilElement = new Object();

    String namespace;
    String name;
    String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String toString() {
        return value;
    }
}
