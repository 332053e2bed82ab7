// Stand-in for org.ksoap2.SoapFault of the ksoap2-android library (no registry serves it):
// a SOAP 1.1 Fault element read from a response body.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;

    public SoapFault(String faultcode, String faultstring, String faultactor) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
    }

    @Override
    public String getMessage() {
        return faultcode + ": " + faultstring;
    }
}
