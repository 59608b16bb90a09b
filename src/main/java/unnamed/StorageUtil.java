package unnamed;

/**
 * Where the recording parts keep their files.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The host's private files folder.
     */
    public static String getRootDir(RecordHost host) {
        return host.getContext().getFilesDir().getAbsolutePath();
    }
}
