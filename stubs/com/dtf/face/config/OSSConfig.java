// Stand-in for the face verification SDK's object storage settings (com.dtf.face.config.OSSConfig),
// filled from the protocol JSON.
package com.dtf.face.config;

public class OSSConfig {
    public String BucketName;
    public boolean useOSSAsPossible;
}
