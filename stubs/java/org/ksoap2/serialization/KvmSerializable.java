// Stand-in for ksoap2's org.ksoap2.serialization.KvmSerializable (the version with inner text):
// an object written as one element per property, in index order.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    String getInnerText();

    void setInnerText(String text);
}
