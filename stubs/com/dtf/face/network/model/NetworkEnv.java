// Stand-in for the face verification SDK's network environment (com.dtf.face.network.model.NetworkEnv);
// the config only holds it.
package com.dtf.face.network.model;

public class NetworkEnv {
}
