package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Messages for speech engine codes, and the engine's debug folder.
 */
public final class NuiUtils {

    private NuiUtils() {
    }

    /**
     * "start success" for 0, else the step, the code and what it means.
     */
    public static String getErrorMessage(int code, String step) {
        String reason;
        switch (code) {
            case 0:
                return step + " success";
            case 100:
                reason = "quota exhausted";
                break;
            case 101:
                reason = "no ticket or no engine";
                break;
            case 102:
                reason = "init error";
                break;
            case 240002:
                reason = "illegal parameters";
                break;
            case 240003:
                reason = "illegal init parameters";
                break;
            case 240004:
                reason = "necessary parameter missing";
                break;
            case 240011:
                reason = "engine not initialized";
                break;
            case 240021:
                reason = "file access failed";
                break;
            default:
                reason = "engine error";
        }
        return step + " failed (" + code + "): " + reason;
    }

    /**
     * The engine's debug logs and recordings go to this external files folder, made when missing.
     */
    public static String getDebugPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "nui_debug");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
