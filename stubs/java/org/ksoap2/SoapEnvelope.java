// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: the SOAP 1.1 envelope around a request body
// (written as text) and the parsing of a reply's Body, a <Fault> becoming a SoapFault in bodyIn.
// The body itself is written and read by SoapSerializationEnvelope.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    /** The reply's body element (or a SoapFault) after parse. */
    public Object bodyIn;
    /** The request's body object. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document; prefixes i (XSI), d (XSD), c (ENC), v (ENV). */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV)
                .append("\"><v:Header /><v:Body>");
        writeBody(sb);
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    protected abstract void writeBody(StringBuilder sb);

    /** Reads a reply (namespace-aware parser at the document start). */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, null, "Envelope");
        p.nextTag();
        if ("Header".equals(p.getName())) {
            skip(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, null, "Body");
        bodyIn = null;
        if (p.nextTag() == XmlPullParser.START_TAG) {
            bodyIn = "Fault".equals(p.getName()) ? readFault(p) : readBody(p);
        }
    }

    /** Reads the body element the parser is on, up to its end tag. */
    protected abstract Object readBody(XmlPullParser p) throws IOException, XmlPullParserException;

    private static SoapFault readFault(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            if ("faultcode".equals(name)) {
                fault.faultcode = p.nextText();
            } else if ("faultstring".equals(name)) {
                fault.faultstring = p.nextText();
            } else if ("faultactor".equals(name)) {
                fault.faultactor = p.nextText();
            } else {
                skip(p);
            }
        }
        return fault;
    }

    protected static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0;) {
            int t = p.next();
            if (t == XmlPullParser.START_TAG) {
                depth++;
            } else if (t == XmlPullParser.END_TAG) {
                depth--;
            } else if (t == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", p, null);
            }
        }
    }

    protected static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
    }
}
