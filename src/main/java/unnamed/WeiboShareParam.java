package unnamed;

/**
 * What WeiboShare posts: type 1 is an image with text, type 2 a link, 0 nothing to post.
 */
public class WeiboShareParam {
    public int type;
    public String imagePath;
    public String content;
    public String url;
    public boolean needToShortUrl;
}
