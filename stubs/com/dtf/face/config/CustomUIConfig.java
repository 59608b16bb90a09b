// Stand-in for the face verification SDK's custom UI text (com.dtf.face.config.CustomUIConfig).
package com.dtf.face.config;

public class CustomUIConfig {
    public int type;
    public String errMsg;

    public CustomUIConfig(int type, String errMsg) {
        this.type = type;
        this.errMsg = errMsg;
    }

    /** A config is valid when it carries a message to show. */
    public boolean isValid() {
        return errMsg != null && errMsg.length() > 0;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
