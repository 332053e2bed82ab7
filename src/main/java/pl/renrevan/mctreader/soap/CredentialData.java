/*
 * Carries the credential fields of a SOAP data object on top of whatever BaseData holds, in both
 * directions. Incoming, loadFromSoap ignores a null source and hands the object to BaseData.
 * loadProperty matches one received property by name, converts its value into the typed field and
 * passes names it does not know to BaseData. Outgoing, getPropertyCount, getPropertyInfo and
 * getProperty describe eleven extra properties whose indices start right after BaseData's own, so
 * BaseData's count must be the same across these calls. Unset fields stay null and are written as
 * SoapPrimitive.NullSkip.
 */
package pl.renrevan.mctreader.soap;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CredentialData extends BaseData implements KvmSerializable {

    /**
     * Each field stays null until a matching property with a usable value is loaded, and a null
     * field is left out when the object is written.
     */
    public DateTime ActivationTime;
    public Integer CallType;
    public Integer Disable;
    public DateTime ExpiryTime;
    public Boolean MasterExemption;
    public Boolean OccupancyExemption;
    public Boolean OccupancyLimitExemption;
    public Integer OwnerType;


    /**
     * Like the fields above, these map one-to-one to property names in loadProperty and to the
     * indices n+8 to n+10 in the outgoing methods.
     */
    public Boolean PassbackExemption;
    public Boolean PerimeterZoneException;
    public Integer ThreadAuthority;

    /**
     * A null source leaves every field as it was. Any other source must be an AttributeContainer,
     * because the cast below throws ClassCastException before BaseData ever sees it.
     */
    public void loadFromSoap(Object source, ExtendedSoapSerializationEnvelope envelope) {

        if (source == null) {
            return;
        }

        AttributeContainer soap = (AttributeContainer) source;

        super.loadFromSoap(source, envelope);
    }

    /**
     * Returns true once it has recognised the name, even when the value was null or of an
     * unexpected type and no field changed. Each branch accepts either a SoapPrimitive, whose text
     * is parsed, or a value that already has the field's type, which is assigned directly.
     */
    protected boolean loadProperty(PropertyInfo info, SoapObject soapObject, ExtendedSoapSerializationEnvelope __envelope) {
        Object obj = info.getValue();
        if (info.name.equals("ActivationTime")) {
            if (obj != null) {
                // The class must match exactly, so a subclass of SoapPrimitive skips this branch,
                // then fails the instanceof test below and leaves the field untouched.
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        // Turning the date text into a DateTime is left to Helper, and ExpiryTime
                        // uses the same converter.
                        this.ActivationTime = Helper.ConvertFromWebService(j.toString());
                    }
                } else if (obj instanceof DateTime){
                    this.ActivationTime = (DateTime) obj;
                }
            }
            return true;
        } else if (info.name.equals("CallType")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        // Integer.parseInt throws NumberFormatException for text such as an empty
                        // element or "1.0", and nothing here catches it, so it propagates out of
                        // loadProperty.
                        this.CallType = Integer.parseInt(j.toString());
                    }
                } else if (obj instanceof Integer){
                    this.CallType = (Integer) obj;
                }
            }
            return true;
        } else if (info.name.equals("Disable")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.Disable = Integer.parseInt(j.toString());
                    }
                } else if (obj instanceof Integer){
                    this.Disable = (Integer) obj;
                }
            }
            return true;
        } else if (info.name.equals("ExpiryTime")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.ExpiryTime = Helper.ConvertFromWebService(j.toString());
                    }
                } else if (obj instanceof DateTime){
                    this.ExpiryTime = (DateTime) obj;
                }
            }
            return true;
        } else if (info.name.equals("MasterExemption")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                        // "true " with a trailing space gives false rather than an error.
                        this.MasterExemption = Boolean.valueOf(j.toString());
                    }
                } else if (obj instanceof Boolean){
                    this.MasterExemption = (Boolean) obj;
                }
            }
            return true;
        } else if (info.name.equals("OccupancyExemption")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.OccupancyExemption = Boolean.valueOf(j.toString());
                    }
                } else if (obj instanceof Boolean){
                    this.OccupancyExemption = (Boolean) obj;
                }
            }
            return true;
        } else if (info.name.equals("OccupancyLimitExemption")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.OccupancyLimitExemption = Boolean.valueOf(j.toString());
                    }
                } else if (obj instanceof Boolean){
                    this.OccupancyLimitExemption = (Boolean) obj;
                }
            }
            return true;
        } else if (info.name.equals("OwnerType")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.OwnerType = Integer.parseInt(j.toString());
                    }
                } else if (obj instanceof Integer){
                    this.OwnerType = (Integer) obj;
                }
            }
            return true;
        } else if (info.name.equals("PassbackExemption")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.PassbackExemption = Boolean.valueOf(j.toString());
                    }
                } else if (obj instanceof Boolean){
                    this.PassbackExemption = (Boolean) obj;
                }
            }
            return true;
        } else if (info.name.equals("PerimeterZoneException")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.PerimeterZoneException = Boolean.valueOf(j.toString());
                    }
                } else if (obj instanceof Boolean){
                    this.PerimeterZoneException = (Boolean) obj;
                }
            }
            return true;
        } else if (info.name.equals("ThreadAuthority")) {
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    if (j.toString() != null) {
                        this.ThreadAuthority = Integer.parseInt(j.toString());
                    }
                } else if (obj instanceof Integer){
                    this.ThreadAuthority = (Integer) obj;
                }
            }
            return true;
        }
        // Names not handled above, including BaseData's own, go to the superclass.
        return super.loadProperty(info, soapObject, __envelope);
    }

    @Override
    public Object getProperty(int propertyIndex) {
        // BaseData occupies indices 0 to n-1, so this class's properties are numbered from n. For
        // example, with n = 4, index 4 is ActivationTime and index 14 is ThreadAuthority.
        int n = super.getPropertyCount();

        if (propertyIndex == n + 0) {
            // Dates go out as DateTime.toString(), Joda's ISO 8601 text, which matches the
            // STRING_CLASS type declared in getPropertyInfo.
            return this.ActivationTime == null ? SoapPrimitive.NullSkip : this.ActivationTime.toString();
        }
        else if (propertyIndex == n + 1) {
            // ksoap2 leaves out a property whose value is NullSkip, so no empty or nil element is
            // written for it.
            return this.CallType == null ? SoapPrimitive.NullSkip : this.CallType;
        }
        else if (propertyIndex == n + 2) {
            return this.Disable == null ? SoapPrimitive.NullSkip : this.Disable;
        }
        else if (propertyIndex == n + 3) {
            return this.ExpiryTime == null ? SoapPrimitive.NullSkip : this.ExpiryTime.toString();
        }
        else if (propertyIndex == n + 4) {
            return this.MasterExemption == null ? SoapPrimitive.NullSkip : this.MasterExemption;
        }
        else if (propertyIndex == n + 5) {
            return this.OccupancyExemption == null ? SoapPrimitive.NullSkip : this.OccupancyExemption;
        }
        else if (propertyIndex == n + 6) {
            return this.OccupancyLimitExemption == null ? SoapPrimitive.NullSkip : this.OccupancyLimitExemption;
        }
        else if (propertyIndex == n + 7) {
            return this.OwnerType == null ? SoapPrimitive.NullSkip : this.OwnerType;
        }
        else if (propertyIndex == n + 8) {
            return this.PassbackExemption == null ? SoapPrimitive.NullSkip : this.PassbackExemption;
        }
        else if (propertyIndex == n + 9) {
            return this.PerimeterZoneException == null ? SoapPrimitive.NullSkip : this.PerimeterZoneException;
        }
        else if (propertyIndex == n + 10) {
            return this.ThreadAuthority == null ? SoapPrimitive.NullSkip : this.ThreadAuthority;
        }
        // Indices below n, and any above n+10, are answered by BaseData.
        return super.getProperty( propertyIndex);
    }

    @Override
    public int getPropertyCount() {
        // Eleven matches the cases n+0 to n+10 in getProperty and getPropertyInfo. Adding a field
        // means updating all three of these methods together with loadProperty.
        return super.getPropertyCount() + 11;
    }


    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        // Uses the same offset n as getProperty, so an index names the same property in both
        // methods. The two date fields are declared as strings because they are sent as text.
        int n = super.getPropertyCount();
        if (propertyIndex == n + 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ActivationTime";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 1) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "CallType";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 2) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Disable";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ExpiryTime";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 4) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "MasterExemption";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 5) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "OccupancyExemption";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 6) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "OccupancyLimitExemption";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 7) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "OwnerType";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }

        if (propertyIndex == n + 8) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "PassbackExemption";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 9) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "PerimeterZoneException";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }
        if (propertyIndex == n + 10) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "ThreadAuthority";
            info.namespace = "http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto";
        }

        // Called for every index, including n to n+10 already filled in above, so BaseData sees
        // each request after this class has handled it.
        super.getPropertyInfo(propertyIndex, arg1, info);
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }

}
