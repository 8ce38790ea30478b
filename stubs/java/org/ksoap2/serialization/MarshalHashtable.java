// Stand-in for ksoap2's org.ksoap2.serialization.MarshalHashtable: once registered, Hashtable
// values are written in the Apache SOAP map form, <item><key/><value/></item> per entry.
package org.ksoap2.serialization;

public class MarshalHashtable {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.hashtables = true;
    }
}
