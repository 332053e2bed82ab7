// Stand-in for com.easywsdl.exksoap2.serialization.ExSoapSerializationEnvelope of the EasyWSDL
// ExKsoap2 library (no registry serves it): the envelope without multi-reference objects.
package com.easywsdl.exksoap2.serialization;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class ExSoapSerializationEnvelope extends SoapSerializationEnvelope {

    public ExSoapSerializationEnvelope(int version) {
        super(version);
    }

    /** No object is written as a reference to another element. */
    public boolean writeReferenceObject(XmlSerializer writer, Object obj) throws IOException {
        return false;
    }

    /** No element read refers to another element. */
    public Object getReference(Object obj) {
        return null;
    }
}
