/*
 * Response body for the composite-commands call, holding one ArrayOfGlobalCommandData result. For
 * writing it exposes a single property at index 0, typed as a vector and replaced by NullSkip when
 * unset so that the element is left out.
 */
package pl.renrevan.mctreader.soap;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetCompositeCommandsResponse extends AttributeContainer
        implements KvmSerializable , Serializable{

    public ArrayOfGlobalCommandData GetCompositeCommandsResult;

    @Override
    public Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            // Any index other than 0 returns null.
            return this.GetCompositeCommandsResult == null?SoapPrimitive.NullSkip:this.GetCompositeCommandsResult;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "GetCompositeCommandsResult";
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

    public GetCompositeCommandsResponse() { }

    /**
     * A null source gives an empty object; any other source must be an AttributeContainer or the
     * cast throws ClassCastException.
     */
    public GetCompositeCommandsResponse(Object source, ExtendedSoapSerializationEnvelope __envelope) {
        if(source == null) {
            return;
        }
        AttributeContainer soap = (AttributeContainer) source;
        if(soap instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) soap;

            int size = soapObject.getPropertyCount();
            for (int i = 0; i<size; i++) {
                PropertyInfo info = soapObject.getPropertyInfo(i);
                Object obj = info.getValue();
                if (info.name.equals("GetCompositeCommandsResult")) {

                }
            }
        }
    }
}
