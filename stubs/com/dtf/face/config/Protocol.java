// Stand-in for the face verification SDK's server protocol (com.dtf.face.config.Protocol),
// parsed from the server's JSON.
package com.dtf.face.config;

public class Protocol {
    public ProtocolContent protocolContent;
}
