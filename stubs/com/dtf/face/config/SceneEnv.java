// Stand-in for the face verification SDK's scene environment (com.dtf.face.config.SceneEnv):
// the server time, in milliseconds, as text.
package com.dtf.face.config;

public class SceneEnv {
    public String sysTime;
}
