// Stand-in for org.ksoap2.serialization.KvmSerializable of the ksoap2-android library (no registry
// serves it): an object the envelope writes as one child element per property.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
