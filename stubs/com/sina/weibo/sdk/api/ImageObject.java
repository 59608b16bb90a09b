// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
package com.sina.weibo.sdk.api;

/**
 * A local image file.
 */
public class ImageObject {
    public String imagePath;
}
