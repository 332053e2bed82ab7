/*
 * Configures a SOAP serialization envelope and converts between SOAP trees and the generated data
 * classes. classNames maps keys of the form namespace^^localName to classes. writeProperty looks
 * it up by class to write xsi:type attributes, while get, getSpecificType and getAny look it up by
 * key to choose the class that createObject builds and fills through that class's loadFromSoap.
 * GetExceptionDetail, GetSoapObject and GetHeader rebuild ksoap2 objects from parsed DOM elements
 * such as exception details and headers. Both maps are static, so every envelope instance shares
 * them.
 */
package pl.renrevan.mctreader.soap;

import com.easywsdl.exksoap2.serialization.ExSoapSerializationEnvelope;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ExtendedSoapSerializationEnvelope extends ExSoapSerializationEnvelope {

    /**
     * When true, getAny turns SoapObject values of properties into mapped classes; by default they
     * stay raw SoapObjects.
     */
    public boolean createClassesForAny = false;

    private static final String TYPE_LABEL = "type";

    protected static final int QNAME_NAMESPACE = 0;

    /**
     * Keys join a namespace and a local type name with "^^". writeProperty splits a key back into
     * its parts, and getXSDType returns it whole.
     */
    static HashMap<String,Class> classNames = new HashMap<String,Class>();
    /**
     * Lookup table that getAny consults before classNames, mapping an element key to a type key in
     * the same "^^" form.
     */
    static HashMap<String, String> elementNames = new HashMap<String, String>();

    static {
        classNames.put("http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto^^LongRunningTaskLogData", LongRunningTaskLogData.class);
        classNames.put("http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto^^RemoteAuthorizationRequestData", RemoteAuthorizationRequestData.class);
        classNames.put("http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto^^ArrayOfLongRunningTaskLogData", ArrayOfLongRunningTaskLogData.class);
        classNames.put("http://schemas.datacontract.org/2004/07/Roger.Racs.Domain.MainModule.Dto^^ArrayOfRemoteAuthorizationRequestData", ArrayOfRemoteAuthorizationRequestData.class);

    }

    /**
     * Turns on implicit types and turns off ksoap2's adornment attributes, then registers the GUID
     * marshal and ksoap2's float marshal so those values can be written and read.
     */
    public ExtendedSoapSerializationEnvelope(int envelopeType) {
        super(envelopeType);
        implicitTypes = true;
        setAddAdornments(false);
        // Add more Marshals here if needed
        MarshalGuid mg = new MarshalGuid();
        mg.register(this);

        MarshalFloat mf = new MarshalFloat();
        mf.register(this);
    }

    public ExtendedSoapSerializationEnvelope() {
        // Defaults to SOAP 1.1.
        this(SoapEnvelope.VER11);
    }


    protected void writeProperty(XmlSerializer writer, Object obj,
                                 PropertyInfo type) throws IOException {
        // A null value becomes an xsi attribute set to "true", named "nil" for SOAP 1.2 and later
        // and "null" for older envelopes.
        if ((obj == null) || (obj == SoapPrimitive.NullNilElement)) {
            writer.attribute(xsi, version >= SoapEnvelope.VER12 ? "nil"
                    : "null", "true");
        } else if (!writeReferenceObject(writer, obj)) {

            Object[] qName = getInfo(null, obj);

            // Multi-reference properties, and values whose qName[2] is set, are left entirely to
            // the base implementation.
            if (type.multiRef || qName[2] != null) {
                super.writeProperty(writer, obj, type);
                return;
            }
            // No xsi:type is written when implicit types are on and either the runtime class
            // equals the declared type, the value is a Vector, or the declared type is String.
            if ((implicitTypes)
                    && (obj.getClass() == type.type
                    || obj instanceof Vector || type.type == String.class)) {

            } else {
                // Reverse lookup in classNames. For example, a LongRunningTaskLogData value yields
                // its Dto key, whose namespace part is bound to a prefix p on demand, giving the
                // attribute value p:LongRunningTaskLogData.
                String name = Helper.getKeyByValue(classNames, obj.getClass());
                if (name != null) {
                    String[] parts = name.split("\\^\\^");
                    String prefix = writer.getPrefix(parts[0], true);
                    writer.attribute(xsi, TYPE_LABEL, prefix + ":" + parts[1]);
                }
                else {
                    // A declared type given as a string may itself be "namespace^^Name". Without
                    // "^^" it is treated as a name in the XML Schema namespace.
                    if(type.type instanceof String) {
                        String prefix = writer.getPrefix(xsd, true);
                        String tgs = (String)type.type;
                        String[] parts = tgs.split("\\^\\^");
                        if (parts.length == 2) {
                            prefix = writer.getPrefix(parts[0], true);
                            tgs = parts[1];
                        }

                        writer.attribute(xsi, TYPE_LABEL, prefix + ":" + tgs);
                    }
                    else {
                        // fall back to the property namespace and the simple class name
                        String prefix2 = writer.getPrefix(type.namespace, true);
                        writer.attribute(xsi, TYPE_LABEL, prefix2 + ":" + obj.getClass().getSimpleName());
                    }
                }
            }

            // qName[3] comes from getInfo and is passed unchanged as the last argument of
            // writeElement.
            writeElement(writer, obj, type, qName[3]);
        }
    }

    /**
     * Finds the first child of dom whose namespace is condition and whose name is pattern, and
     * returns null when there is none.
     */
    public SoapObject GetExceptionDetail(Element dom, String condition, String pattern){
        int index = dom.indexOf(condition, pattern, 0);
        if (index > -1) {
            Element fault = dom.getElement(index);
            return GetSoapObject(fault);
        }
        return null;
    }
    /**
     * Round-trips the element through text: it is serialized, reparsed with namespace processing
     * so that prefixed names resolve, and read into a SoapObject named after the element. Any
     * failure is printed and gives null.
     */
    public SoapObject GetSoapObject(Element fault) {

        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();

            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);
            fault.write(xmlSerializer);
            xmlSerializer.flush();

            XmlPullParser xmlPullParser = new KXmlParser();
            xmlPullParser.setFeature(
                    XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                    true);
            xmlPullParser.setInput(new StringReader(writer.toString()));

            // Moves the parser onto the element's start tag, where readSerializable expects to
            // begin.
            xmlPullParser.nextTag();
            SoapObject sob = new SoapObject(fault.getNamespace(), fault.getName());
            readSerializable(xmlPullParser, sob);
            return sob;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object GetHeader(Element child) {
        // An element whose first child is text becomes a SoapPrimitive holding that text; anything
        // else, including an empty element, is parsed as a SoapObject.
        if ((child.getChildCount() > 0) && (child.getText(0) != null)) {
            return new SoapPrimitive(child.getNamespace(), child.getName(), child.getText(0));
        }
        return GetSoapObject(child);
    }

    /**
     * Returns the same PropertyInfo, possibly with its value replaced. When creation fails, the
     * error is printed and the original value stays.
     */
    public PropertyInfo getAny(PropertyInfo propInfo) {

        if(propInfo == null) {
            return null;
        }

        try {

            Class clazz = null;

            if (createClassesForAny) {

                if (propInfo.getValue() instanceof SoapObject) {

                    String key = String.format("%s^^%s", propInfo.getNamespace(), propInfo.getName());
                    if (elementNames.containsKey(key)) {
                        key = elementNames.get(key);
                    }

                    if (classNames.containsKey(key)) {
                        clazz = classNames.get(key);
                    }

                    if (clazz != null) {
                        Object o2 = createObject(propInfo.getValue(), clazz);
                        propInfo.setValue(o2);
                    }
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return propInfo;
    }

    /**
     * The target class needs an accessible no-argument constructor and a public
     * loadFromSoap(Object, ExtendedSoapSerializationEnvelope). Any reflection failure is thrown to
     * the caller.
     */
    private Object createObject(Object invocation, Class clazz) throws InstantiationException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object result = clazz.newInstance();
        Method loadFromSoap = result.getClass().getMethod("loadFromSoap", new Class<?>[]{
                Object.class, ExtendedSoapSerializationEnvelope.class });
        loadFromSoap.invoke(result, invocation, this);
        return result;
    }

    /**
     * With forceCreate set, defaultClazz is built directly, skipping both reference resolution and
     * the classNames lookup. Otherwise a resolved reference wins, a SoapObject requested as
     * SoapObject is returned raw, and a mapped namespace^^name overrides defaultClazz. Any
     * exception is printed and null returned.
     */
    public Object get(final Object invocation, final Class defaultClazz, boolean forceCreate) {
        try {
            if (invocation == null) {
                return null;
            }
            if (forceCreate) {
                return (createObject(invocation, defaultClazz));
            }

            Object ref = getReference(invocation);
            if (ref != null) {
                return ref;
            }

            Class clazz = defaultClazz;
            SoapObject clSoap = null;
            if (invocation instanceof SoapObject) {
                if (clazz == SoapObject.class) {
                    return invocation;
                }

                clSoap = (SoapObject) invocation;
                String key = String.format("%s^^%s", clSoap.getNamespace(), clSoap.getName());
                if (classNames.containsKey(key)) {
                    clazz = classNames.get(key);
                }
            }
            return (createObject(invocation, clazz));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike get, this returns its input unchanged rather than null when the input is not a
     * SoapObject, is not mapped, or fails to be created.
     */
    public Object getSpecificType(final Object invocation) {

        if (invocation == null) {
            return null;
        }

        if (invocation instanceof SoapObject) {
            SoapObject clSoap = (SoapObject) invocation;

            String key = clSoap.getNamespace() + "^^" + clSoap.getName();
            if (classNames.containsKey(key)) {
                Class clazz = classNames.get(key);
                try {
                    return (createObject(invocation, clazz));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return invocation;
    }

    /**
     * Returns an XML Schema simple type name for strings, numbers and booleans, otherwise the
     * classNames key of a mapped class, otherwise the Class object itself.
     */
    public static Object getXSDType(Object o){
        if(o == null )
            return null;

        Class c = o.getClass();
        if(c.equals(String.class))
            return "string";
        else if(c.equals(Integer.TYPE) || c.equals(Integer.class))
            return "int";
        else if(c.equals(Float.TYPE) || c.equals(Float.class))
            return "float";
        else if(c.equals(Double.TYPE) || c.equals(Double.class))
            return "double";
        else if(c.equals(BigDecimal.class))
            return "decimal";
        else if(c.equals(Short.TYPE) || c.equals(Short.class))
            return "short";
        else if(c.equals(Long.TYPE) || c.equals(Long.class))
            return "long";
        else if(c.equals(Boolean.TYPE) || c.equals(Boolean.class))
            return "boolean";
        else {
            String key = Helper.getKeyByValue(classNames, c); // get the fullname for a class
            if (key == null) {
                return c;
            }
            else {
                return key;
            }
        }
    }

}
