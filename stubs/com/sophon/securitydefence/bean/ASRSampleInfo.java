// Stand-in for the security defence SDK's ASR sampling switch: with enable off the SDK drops the
// ASR samples it is given.
package com.sophon.securitydefence.bean;

public class ASRSampleInfo {
    public boolean enable;
}
