package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Folders of the speech engines and the time format of STS credentials.
 */
public final class FileUtils {

    // STS expiration text, in UTC: 2024-05-01T08:00:00Z.
    private static final String STS_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private FileUtils() {
    }

    /**
     * The speech SDK's work folder in the app's private files, made when missing.
     */
    public static String getWorkspace(Context context) {
        return makeDir(new File(context.getFilesDir(), "nui")).getAbsolutePath();
    }

    /**
     * The wake-word model folder in the app's external files, made when missing.
     */
    public static String getModelDir(Context context) {
        return makeDir(new File(context.getExternalFilesDir(null), "kws")).getAbsolutePath();
    }

    /**
     * True when external storage is mounted and the app has its external files folder.
     */
    public static boolean isExternalReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }

    /**
     * The STS "expiration" text in milliseconds since the epoch, or 0 when it can't be read.
     */
    public static long parseExpiration(String expiration) {
        SimpleDateFormat format = new SimpleDateFormat(STS_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expiration).getTime();
        } catch (ParseException e) {
            LogUtil.logException(e);
            return 0;
        }
    }

    private static File makeDir(File dir) {
        dir.mkdirs();
        return dir;
    }
}
