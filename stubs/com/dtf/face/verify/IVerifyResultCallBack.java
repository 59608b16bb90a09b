// Stand-in for the face verification SDK's result callback (com.dtf.face.verify.IVerifyResultCallBack),
// written by the host: it gets the result code and message and ends the flow.
package com.dtf.face.verify;

public interface IVerifyResultCallBack {
    void sendResAndExit(String code, String msg);
}
