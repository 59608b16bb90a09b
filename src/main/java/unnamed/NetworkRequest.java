package unnamed;

/**
 * The request a NetworkResponse answers.
 */
public interface NetworkRequest {
    String getUrl();
}
