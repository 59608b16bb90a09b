// Stand-in for the face verification SDK's client config (com.dtf.face.config.AndroidClientConfig):
// the part of the server protocol that tunes the Android client, filled from its JSON.
package com.dtf.face.config;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidClientConfig {
    public String token;
    public HashMap<String, String> suitable = new HashMap<>();
    public Upload upload;
    public ArrayList<SDKAction> sdkActionList;
    public JSONObject simpleFlags;
    public int ui;
    public NavigatePage navi;
    public Coll coll;
    public SceneEnv sceneEnv;
    public JSONObject algorithm;

    /** Upload settings of the client config. */
    public static class Upload {
        public boolean encryptionDegrade;
    }

    public Upload getUpload() {
        return upload;
    }

    public ArrayList<SDKAction> getSdkActionList() {
        return sdkActionList;
    }

    public JSONObject getSimpleFlags() {
        return simpleFlags;
    }

    public int getUi() {
        return ui;
    }

    public NavigatePage getNavi() {
        return navi;
    }

    public Coll getColl() {
        return coll;
    }

    public SceneEnv getSceneEnv() {
        return sceneEnv;
    }

    public JSONObject getAlgorithm() {
        return algorithm;
    }
}
