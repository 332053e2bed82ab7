/*
 * Request body for the composite-commands call, carrying one session token. As a KvmSerializable
 * it exposes a single property, sessionToken, which is written as a string in its service
 * namespace and left out when null. The second constructor reads the token back from a received
 * SoapObject.
 */
package pl.renrevan.mctreader.soap;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetCompositeCommands extends AttributeContainer implements KvmSerializable, Serializable {

    public UUID sessionToken;

    @Override
    public Object getProperty(int propertyIndex) {
        // Any index other than 0 returns null.
        if (propertyIndex == 0) {
            return this.sessionToken ==  null?SoapPrimitive.NullSkip:this.sessionToken;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "sessionToken";
            info.namespace= "http://www.renrevan.pl/configuration";
        }
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    public GetCompositeCommands() { }

    /**
     * A null source gives an empty object. A source that is not a SoapObject is ignored after the
     * cast, and properties with other names are skipped.
     */
    public GetCompositeCommands(Object source, ExtendedSoapSerializationEnvelope __envelope) {
        if (source == null) {
            return;
        }
        AttributeContainer soap = (AttributeContainer) source;
        if(soap instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) soap;
            int size = soapObject.getPropertyCount();

            for (int i = 0; i<size; i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                Object obj = info.getValue();
                if (info.name.equals("sessionToken")) {
                    if (obj!=null) {
                        if (obj.getClass().equals(SoapPrimitive.class)) {
                            SoapPrimitive j = (SoapPrimitive)obj;
                            if(j.toString()!=null) {
                                // UUID.fromString throws IllegalArgumentException for text that is
                                // not in the 8-4-4-4-12 hexadecimal form, and that exception
                                // propagates out of the constructor.
                                this.sessionToken = java.util.UUID.fromString(j.toString());
                            }
                        } else if (obj instanceof UUID) {
                            this.sessionToken = (java.util.UUID) obj;
                        }
                    }
                }
            }
        }

    }

}
