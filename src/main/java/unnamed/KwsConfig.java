package unnamed;

/**
 * What the wake-word engine listens for.
 */
public class KwsConfig {
    public String wakeWord;
}
