package unnamed;

/**
 * The host's security settings, as the JSON that SecurityConfig.fromJson reads.
 */
public interface ConfigInfo {
    String getConfigJson();
}
