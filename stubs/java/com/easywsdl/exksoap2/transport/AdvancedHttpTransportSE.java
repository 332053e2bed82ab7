// Stand-in for com.easywsdl.exksoap2.transport.AdvancedHttpTransportSE of the EasyWSDL ExKsoap2
// library (no registry serves it): a SOAP call over HTTP POST to the given url.
package com.easywsdl.exksoap2.transport;

import com.easywsdl.exksoap2.ws_specifications.profile.WS_Profile;

import java.io.File;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.Transport;

public class AdvancedHttpTransportSE extends Transport {

    public AdvancedHttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    /** Posts the envelope with the headers and fills envelope.bodyIn; outputFile is not used. */
    public List call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers, File outputFile,
                     WS_Profile profile) throws Exception {
        return post(soapAction, envelope, headers);
    }
}
