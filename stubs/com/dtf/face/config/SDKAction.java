// Stand-in for the face verification SDK's flow action (com.dtf.face.config.SDKAction).
package com.dtf.face.config;

public class SDKAction {
    public String actionName;
}
