// Stand-in for the face verification SDK's flow check (com.dtf.face.verify.IFlowCheck), written by the host.
package com.dtf.face.verify;

import android.content.Context;

import java.util.Map;

public interface IFlowCheck {
    boolean gotoNextFlow(Context context, String tid, String key, Map<String, Object> paramMap);
}
