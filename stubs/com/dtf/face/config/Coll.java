// Stand-in for the face verification SDK's collection settings (com.dtf.face.config.Coll),
// filled from the protocol JSON.
package com.dtf.face.config;

public class Coll {
    public String opType;
    public int captureFrameLimit;

    public int getCaptureFrameLimit() {
        return captureFrameLimit;
    }
}
