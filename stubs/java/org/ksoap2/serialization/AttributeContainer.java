// Stand-in for org.ksoap2.serialization.AttributeContainer of the ksoap2-android library (no
// registry serves it): common base of SoapObject and SoapPrimitive. The app uses no attributes.
package org.ksoap2.serialization;

public class AttributeContainer {
    public AttributeContainer() {
    }
}
