// Stand-in for the face verification SDK's wish (read-aloud) config (com.dtf.face.config.WishConfig);
// the config only holds it.
package com.dtf.face.config;

public class WishConfig {
}
