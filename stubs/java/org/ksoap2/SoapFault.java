// Stand-in for ksoap2's org.ksoap2.SoapFault: a SOAP 1.1 <Fault> in a reply, thrown by
// SoapSerializationEnvelope.getResponse() (an IOException, as in ksoap2).
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
