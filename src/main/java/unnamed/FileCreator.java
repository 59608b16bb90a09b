package unnamed;

import java.io.File;
import java.io.IOException;

public final class FileCreator {

    private FileCreator() {
    }

    /**
     * Creates the empty file, and its missing parent folders; false when it exists already.
     */
    public static boolean createNewFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }
}
