// Stand-in for the face SDK's frame info blob (com.alipay.zoloz.toyger.blob.FaceDataFrameInfo):
// info_cache is the token written into each frame's info.
package com.alipay.zoloz.toyger.blob;

public class FaceDataFrameInfo {
    public static volatile String info_cache;
}
