/*
 * Holds the request data for the remote "run global command" SOAP call and maps its three fields
 * to and from a ksoap2 property list. The constructor rebuilds the object from a parsed SoapObject
 * by matching child names and turning text primitives into Integer or UUID values.
 * getPropertyCount, getPropertyInfo and getProperty describe indexes 0 to 2 in the same order, so
 * the three must stay aligned for the serializer to pair each name with its value.
 */
package pl.renrevan.mctreader.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RunGlobalCommand extends AttributeContainer implements KvmSerializable, java.io.Serializable {

    public Integer compositeCommandId;
    public Integer credentialId;
    public java.util.UUID sessionToken;

    public RunGlobalCommand(){
    }

    /**
     * A null input or one that is not a SoapObject leaves every field null; unknown child names
     * are ignored, and a repeated name overwrites the earlier value.
     */
    public RunGlobalCommand(Object obj, ExtendedSoapSerializationEnvelope __envelope) {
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
                if (info.name.equals("compositeCommandId")) {
if (obj2!=null){
// The exact class test sends SoapPrimitive subclasses to the instanceof branch; text such as "42"
// parses to 42, while non-numeric text throws NumberFormatException out of the constructor.
if (obj2.getClass().equals(SoapPrimitive.class)){
SoapPrimitive j =(SoapPrimitive) obj2;
if(j.toString()!=null) {
this.compositeCommandId =Integer.parseInt(j.toString());
}}
 else if (obj2 instanceof Integer){
this.compositeCommandId =(Integer)obj2;
}
}
                }
                else if (info.name.equals("credentialId")) {
if (obj2!=null){
if (obj2.getClass().equals(SoapPrimitive.class)){
SoapPrimitive j =(SoapPrimitive) obj2;
if(j.toString()!=null) {
this.credentialId =Integer.parseInt(j.toString());
}}
 else if (obj2 instanceof Integer){
this.credentialId =(Integer)obj2;
}
}
                }
                else if (info.name.equals("sessionToken")) {
if (obj2!=null){
if (obj2.getClass().equals(SoapPrimitive.class)){
SoapPrimitive j =(SoapPrimitive) obj2;
if(j.toString()!=null) {
// UUID.fromString needs the hyphenated 8-4-4-4-12 hex form and throws IllegalArgumentException
// otherwise.
this.sessionToken =java.util.UUID.fromString(j.toString());
}}
 else if (obj2 instanceof java.util.UUID){
this.sessionToken =(java.util.UUID)obj2;
}
}
                }
            }
        }
    }
    @Override
    public Object getProperty(int propertyIndex) {
        if(propertyIndex==0){
            // A null field yields the library's NullSkip marker rather than null.
            return this.compositeCommandId!=null?this.compositeCommandId:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==1){
            return this.credentialId!=null?this.credentialId:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==2){
            return this.sessionToken!=null?this.sessionToken:SoapPrimitive.NullSkip;
        }
        // Indexes outside 0 to 2 yield null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        if(propertyIndex==0){
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "compositeCommandId";
            info.namespace= "http://www.vendor.example/communication";
        }
        if(propertyIndex==1){
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "credentialId";
            info.namespace= "http://www.vendor.example/communication";
        }
        if(propertyIndex==2){
            // The token is declared with the string type, so it travels as text; the constructor
            // parses that text back with UUID.fromString.
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "sessionToken";
            info.namespace= "http://www.vendor.example/communication";
        }
    }

}
