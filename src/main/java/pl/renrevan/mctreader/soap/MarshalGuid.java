/*
 * Lets ksoap2 carry java.util.UUID values as the guid type of the serialization namespace.
 * register must run on an envelope before either direction applies to it.
 */
package pl.renrevan.mctreader.soap;

import java.io.IOException;
import java.util.UUID;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a UUID as its text and reads it back.
 */
public class MarshalGuid implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        // Malformed text, including an empty element, makes UUID.fromString throw
        // IllegalArgumentException.
        return UUID.fromString(parser.nextText());
    }

    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        // toString gives the canonical hyphenated form, which fromString reads back.
        writer.text(obj.toString());
    }

    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping("http://schemas.microsoft.com/2003/10/Serialization/", "guid", UUID.class, this);
    }
}
