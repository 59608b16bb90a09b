package unnamed;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Deletes the file or the folder with all it holds; true when nothing is left at path.
     */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
