package unnamed;

import android.content.res.Configuration;

/**
 * One entry of the route: the page and the configuration it shows with.
 */
public final class PageRecord {
    public final TrackedPage page;
    public Configuration configuration;

    public PageRecord(TrackedPage page, Configuration configuration) {
        this.page = page;
        this.configuration = configuration;
    }
}
