/*
 * Builds a list of CredentialData from a SOAP array element and presents that list to the ksoap2
 * serializer as indexed properties. loadFromSoap has the envelope convert each child element in
 * document order. The KvmSerializable methods report one property per list entry, and each entry
 * is described with the same name and type.
 */
package pl.renrevan.mctreader.soap;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * One CredentialData per child element. A source without children (an empty result) leaves the list empty.
 */
public class ArrayOfCredentialData extends Vector<CredentialData> implements KvmSerializable {

    public void loadFromSoap(Object inObj, ExtendedSoapSerializationEnvelope envelope) {
        if (inObj == null)
            return;
        // Any source that is not an AttributeContainer fails this cast with ClassCastException. An
        // AttributeContainer that is not a SoapObject adds nothing.
        AttributeContainer soap = (AttributeContainer) inObj;
        if (soap instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) soap;
            int size = soapObject.getPropertyCount();
            for (int i0 = 0; i0 < size; i0++) {
                Object obj = soapObject.getProperty(i0);
                add((CredentialData) envelope.get(obj, CredentialData.class, false));
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        return this.get(index);
    }

    @Override
    public int getPropertyCount() {
        return this.size();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        info.name = "CredentialData";
        info.type = CredentialData.class;
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
