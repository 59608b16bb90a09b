package unnamed;

/**
 * The link that CopyLinkShare copies.
 */
public class LinkShareParam {
    public String url;
    public boolean needToShortUrl;
}
