// Stand-in for com.easywsdl.exksoap2.transport.AdvancedHttpsTransportSE of the EasyWSDL ExKsoap2
// library (no registry serves it): a SOAP call over HTTPS POST to host, port and path.
package com.easywsdl.exksoap2.transport;

import com.easywsdl.exksoap2.ws_specifications.profile.WS_Profile;

import java.io.File;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.Transport;

public class AdvancedHttpsTransportSE extends Transport {

    public AdvancedHttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }

    /** Posts the envelope with the headers and fills envelope.bodyIn; outputFile is not used. */
    public List call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers, File outputFile,
                     WS_Profile profile) throws Exception {
        return post(soapAction, envelope, headers);
    }
}
