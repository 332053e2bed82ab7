// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android library (no
// registry serves it): writes bodyOut (a SoapObject) as the SOAP body, one element per property,
// and reads the answer's body into SoapObject/SoapPrimitive trees (bodyIn) or a SoapFault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When set, no xsi:type attributes are written. */
    public boolean implicitTypes;
    protected boolean addAdornments = true;
    /** Class -> {namespace, type name, null, Marshal or null} */
    protected Hashtable<Class, Object[]> classToQName = new Hashtable<Class, Object[]>();

    public SoapSerializationEnvelope(int version) {
        super(version);
        addMapping(xsd, "string", String.class, null);
        addMapping(xsd, "int", Integer.class, null);
        addMapping(xsd, "long", Long.class, null);
        addMapping(xsd, "boolean", Boolean.class, null);
    }

    /** Adornments (id/root attributes) are never written here; the flag is kept for callers. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        classToQName.put(clazz, new Object[]{namespace, name, null, marshal});
    }

    /** {namespace, name, null, Marshal or null} of a SoapObject or of a mapped class. */
    public Object[] getInfo(Object type, Object instance) {
        if (type == null) {
            type = instance instanceof SoapObject || instance instanceof SoapPrimitive ? instance : instance.getClass();
        }
        if (type instanceof SoapObject) {
            return new Object[]{((SoapObject) type).getNamespace(), ((SoapObject) type).getName(), null, null};
        }
        if (type instanceof SoapPrimitive) {
            return new Object[]{((SoapPrimitive) type).getNamespace(), ((SoapPrimitive) type).getName(), null, null};
        }
        Object[] qName = classToQName.get(type);
        return qName != null ? qName : new Object[]{xsd, "anyType", null, null};
    }

    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut != null) {
            Object[] qName = getInfo(null, bodyOut);
            writer.startTag((String) qName[0], (String) qName[1]);
            writeObjectBody(writer, (KvmSerializable) bodyOut);
            writer.endTag((String) qName[0], (String) qName[1]);
        }
    }

    /** One element per property; NullSkip values are left out. */
    public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            Object value = obj.getProperty(i);
            if (value == SoapPrimitive.NullSkip) {
                continue;
            }
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, null, info);
            String namespace = info.namespace == null ? "" : info.namespace;
            writer.startTag(namespace, info.name);
            writeProperty(writer, value, info);
            writer.endTag(namespace, info.name);
        }
    }

    /** Called with the property's start tag still open, so attributes may be written first. */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            return;
        }
        Object[] qName = getInfo(null, obj);
        if (!implicitTypes) {
            writer.attribute(xsi, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
        }
        writeElement(writer, obj, type, qName[3]);
    }

    protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshal)
            throws IOException {
        if (marshal != null) {
            ((Marshal) marshal).writeInstance(writer, element);
        } else if (element instanceof KvmSerializable) {
            writeObjectBody(writer, (KvmSerializable) element);
        } else {
            writer.text(element.toString());
        }
    }

    /** Called on the Body start tag: a Fault becomes a SoapFault, any other element a SoapObject. */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        readSerializable(parser, body);
        if (env.equals(body.getNamespace()) && "Fault".equals(body.getName())) {
            bodyIn = new SoapFault(text(body, "faultcode"), text(body, "faultstring"), text(body, "faultactor"));
        } else {
            bodyIn = body;
        }
    }

    /** Reads the children of the element whose start tag the parser is on into obj. */
    protected void readSerializable(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        readContent(parser, obj);
    }

    /** Adds each child element to obj and returns the element's own text; ends on its end tag. */
    private String readContent(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                return text.toString();
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                PropertyInfo info = new PropertyInfo();
                info.name = parser.getName();
                info.namespace = parser.getNamespace();
                info.setValue(read(parser));
                obj.addProperty(info);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }

    /** An element with children gives a SoapObject, one with text only a SoapPrimitive, nil null. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
        String text = readContent(parser, obj);
        if ("true".equals(nil)) {
            return null;
        }
        return obj.getPropertyCount() > 0 ? obj : new SoapPrimitive(obj.getNamespace(), obj.getName(), text);
    }

    private static String text(SoapObject obj, String name) {
        return obj.hasProperty(name) && obj.getProperty(name) != null ? obj.getProperty(name).toString() : null;
    }
}
