// Stand-in for the face verification SDK's protocol content (com.dtf.face.config.ProtocolContent),
// parsed from the server's JSON.
package com.dtf.face.config;

public class ProtocolContent {
    public String token;
    public AndroidClientConfig androidClientConfig;
    public AndroidDocConfig docConfig;
    public SolutionConfig solutionConfig;
    public OSSConfig dtOSSConfig;
}
