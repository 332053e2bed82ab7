/*
 * Wraps the single integer result of the "run global command" SOAP call. The constructor reads it
 * from a parsed SoapObject, and the three property methods expose it to the serializer as index 0.
 */
package pl.renrevan.mctreader.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RunGlobalCommandResponse extends AttributeContainer implements KvmSerializable, java.io.Serializable {

    public Integer RunGlobalCommandResult;

    public RunGlobalCommandResponse(){
    }

    /**
     * Only a child named RunGlobalCommandResult is read; other names are skipped, and a null or
     * non-SoapObject input leaves the result null.
     */
    public RunGlobalCommandResponse(Object obj, ExtendedSoapSerializationEnvelope __envelope) {
    	if (obj == null)
    		return;
        AttributeContainer inObj=(AttributeContainer) obj;
        if (inObj instanceof SoapObject)
        {
            SoapObject soapObject=(SoapObject)inObj;
            int size = soapObject.getPropertyCount();
            for (int i0=0;i0<size;i0++)
            {
                PropertyInfo info=soapObject.getPropertyInfo(i0);
                Object obj2 = info.getValue();
                if (info.name.equals("RunGlobalCommandResult")) {
if (obj2!=null){
// Text like "-1" parses to -1; non-numeric text throws NumberFormatException out of the
// constructor.
if (obj2.getClass().equals(SoapPrimitive.class)){
SoapPrimitive j =(SoapPrimitive) obj2;
if(j.toString()!=null) {
this.RunGlobalCommandResult =Integer.parseInt(j.toString());
}}
 else if (obj2 instanceof Integer){
this.RunGlobalCommandResult =(Integer)obj2;
}
}
                }
            }
        }
    }
    @Override
    public Object getProperty(int propertyIndex) {
        if(propertyIndex==0){
            // A null result yields the library's NullSkip marker rather than null.
            return this.RunGlobalCommandResult!=null?this.RunGlobalCommandResult:SoapPrimitive.NullSkip;
        }
        // Any index other than 0 yields null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        if(propertyIndex==0){
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "RunGlobalCommandResult";
            info.namespace= "http://www.vendor.example/communication";
        }
    }

}
