/*
 * Maps the ID and Name elements of a SOAP response into fields, and back out again when ksoap2
 * writes the object. loadFromSoap passes each child element to loadProperty, which subclasses may
 * override. Its boolean reports whether the element was one of these two names. getPropertyCount,
 * getPropertyInfo and getProperty describe the same fields in the same order for serialization.
 */
package pl.renrevan.mctreader.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Fields shared by the configuration DTOs: ID and Name, property indexes 0 and 1.
 */
public class BaseData extends AttributeContainer implements KvmSerializable {

    public Integer ID;
    public String Name;

    /**
     * Each child of a SoapObject source goes to the virtual loadProperty.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {
        if (source == null) {
            return;
        }
        AttributeContainer soap = (AttributeContainer) source;
        if (soap instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) soap;
            // Children are read in order, so if a name repeats, the last usable value wins.
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                loadProperty(soapObject.getPropertyInfo(i), soapObject, envelope);
            }
        }
    }

    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope __envelope) {
        Object obj = info.getValue();
        if (info.name.equals("ID")) {
            if (obj != null) {
                // The check is on the exact class, so a SoapPrimitive subclass is not read as text
                // and falls through to the instanceof tests.
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        // Non-numeric text such as "12a" throws NumberFormatException, which
                        // propagates out of loadFromSoap.
                        this.ID = Integer.parseInt(j.toString());
                    }
                } else if (obj instanceof Integer) {
                    this.ID = (Integer) obj;
                }
            }
            // Returns true even for a null or unusable value: the name still counts as handled,
            // and ID keeps what it held before.
            return true;
        } else if (info.name.equals("Name")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.Name = j.toString();
                    }
                } else if (obj instanceof String) {
                    this.Name = (String) obj;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            // A null field becomes ksoap2's NullSkip marker, so the element is left out. Any index
            // other than 0 or 1 yields null.
            return this.ID == null ? SoapPrimitive.NullSkip : this.ID;
        }
        if (propertyIndex == 1) {
            return this.Name == null ? SoapPrimitive.NullSkip : this.Name;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "ID";
        }
        if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Name";
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
