// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope to the service
// URL (http or https, HttpURLConnection) with the SOAPAction header and parses the reply into the
// envelope. HTTP 200 and 500 (how SOAP 1.1 sends a Fault) are read; any other status throws.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    /** ksoap2 keeps request/response dumps with this; nothing here reads them. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            if ((status != 200 && status != 500) || in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser p = factory.newPullParser();
                p.setInput(in, null);
                envelope.parse(p);
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }
}
