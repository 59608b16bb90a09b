// Stand-in for the face SDK's device info manager (com.alipay.zoloz.toyger.SgomInfoManager):
// holds whether the simple-flags detection runs.
package com.alipay.zoloz.toyger;

public class SgomInfoManager {
    public static volatile boolean simpleFlagsDetect = true;

    public static void setSimpleFlagsDetect(boolean enable) {
        simpleFlagsDetect = enable;
    }
}
