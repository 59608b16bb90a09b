// Stand-in for the face verification SDK's document config (com.dtf.face.config.AndroidDocConfig):
// how the document step collects, filled from the protocol JSON.
package com.dtf.face.config;

public class AndroidDocConfig {
    public Coll coll;

    public Coll getColl() {
        return coll;
    }
}
