// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
// SoapObject as the method element (with dotNet, in its namespace as the default namespace) with
// one typed child per property, and reads the reply's response element into a SoapObject whose
// leaf values are Strings (ksoap2 gives a SoapPrimitive for untyped leaves; here every text leaf
// is its String). getResponse() is the response element's first child.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    boolean hashtables;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).properties.isEmpty()) {
            return null;
        }
        return ((SoapObject) bodyIn).properties.get(0).value;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        SoapObject so = (SoapObject) bodyOut;
        String tag = dotNet ? so.name : "n0:" + so.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"");
        escape(sb, so.namespace);
        sb.append("\">");
        for (PropertyInfo p : so.properties) {
            writeProperty(sb, p.name, p.value);
        }
        sb.append("</").append(tag).append('>');
    }

    private void writeProperty(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name);
        String type = value instanceof String ? "string" : value instanceof Integer ? "int"
                : value instanceof Long ? "long" : value instanceof Boolean ? "boolean" : null;
        if (value == null) {
            sb.append(" i:nil=\"true\" />");
            return;
        }
        if (type != null) {
            sb.append(" i:type=\"d:").append(type).append("\">");
            escape(sb, value.toString());
        } else if (value instanceof SoapObject) {
            sb.append('>');
            for (PropertyInfo p : ((SoapObject) value).properties) {
                writeProperty(sb, p.name, p.value);
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable ks = (KvmSerializable) value;
            sb.append('>');
            for (int i = 0; i < ks.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                ks.getPropertyInfo(i, null, info);
                writeProperty(sb, info.name, ks.getProperty(i));
            }
            if (ks.getInnerText() != null) {
                escape(sb, ks.getInnerText());
            }
        } else if (hashtables && value instanceof Hashtable) {
            sb.append('>');
            for (Map.Entry<?, ?> e : ((Hashtable<?, ?>) value).entrySet()) {
                sb.append("<item>");
                writeProperty(sb, "key", e.getKey());
                writeProperty(sb, "value", e.getValue());
                sb.append("</item>");
            }
        } else {
            throw new RuntimeException("Cannot serialize: " + value);
        }
        sb.append("</").append(name).append('>');
    }

    @Override
    protected Object readBody(XmlPullParser p) throws IOException, XmlPullParserException {
        return read(p, true);
    }

    /** The element the parser is on: a SoapObject if it has child elements (or asObject), else its text. */
    private static Object read(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
        String nil = p.getAttributeValue(XSI, "nil");
        SoapObject so = asObject ? new SoapObject(p.getNamespace(), p.getName()) : null;
        StringBuilder text = new StringBuilder();
        for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                if (so == null) {
                    so = new SoapObject(p.getNamespace(), p.getName());
                }
                String name = p.getName();
                so.addProperty(name, read(p, false));
            } else if (t == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (t == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", p, null);
            }
        }
        if (!asObject && ("true".equals(nil) || "1".equals(nil))) {
            return null;
        }
        return so != null ? so : text.toString();
    }
}
