package unnamed;

/**
 * The panel's session that a share entry is chosen in.
 */
public class ShareSession {
}
