package unnamed;

/**
 * An interceptor that a page registers with CallbackRegistry; the page's caller defines what it does.
 */
public interface PageInterceptor {
}
