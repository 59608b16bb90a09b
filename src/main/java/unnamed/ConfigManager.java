package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where the security SDK keeps its files in the app's files folder: the SDK folder with the
 * stored config (config.json) and the model folder (model/model.bin), and the MD5s of both that
 * the config request sends.
 */
public final class ConfigManager {
    private static final String SDK_DIR = "security_sdk";
    private static final String CONFIG_FILE = "config.json";
    private static final String MODEL_DIR = "model";
    private static final String MODEL_FILE = "model.bin";
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getSdkDir() {
        Context context = ContextHolder.getInstance().getAppContext();
        return new File(context.getFilesDir(), SDK_DIR).getAbsolutePath();
    }

    public String getModelDir() {
        return new File(getSdkDir(), MODEL_DIR).getAbsolutePath();
    }

    /**
     * Empty when no config is stored.
     */
    public String getConfigMd5() {
        return md5(new File(getSdkDir(), CONFIG_FILE));
    }

    /**
     * Empty when no model is stored.
     */
    public String getModelMd5() {
        return md5(new File(getModelDir(), MODEL_FILE));
    }

    private static String md5(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.logException(e);
            return "";
        }
    }
}
