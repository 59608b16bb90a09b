// Stand-in for the face verification SDK's event log (com.dtf.face.log.RecordService): events are
// kept in memory until flushed to the log (logcat here); with NEED_FILE_LOG each event is also
// appended to a log file, and resetLogFilePath starts a new file.
package com.dtf.face.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class RecordService {
    public static boolean NEED_FILE_LOG = false;
    private static final int FLUSH_COUNT = 20;
    private static final RecordService INSTANCE = new RecordService();

    private final List<String> events = new ArrayList<>();
    private File logFile;

    public static RecordService getInstance() {
        return INSTANCE;
    }

    /** keyValues are name, value pairs. */
    public synchronized void recordEvent(int level, String name, String... keyValues) {
        StringBuilder line = new StringBuilder().append(level).append('|').append(name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append('|').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        events.add(line.toString());
        if (NEED_FILE_LOG) {
            try (FileWriter out = new FileWriter(getLogFile(), true)) {
                out.write(line + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    /** Kept events go out when forced or when enough have gathered. */
    public synchronized void flush(boolean force) {
        if (!force && events.size() < FLUSH_COUNT) {
            return;
        }
        for (String event : events) {
            Log.i("RecordService", event);
        }
        events.clear();
    }

    public synchronized void resetLogFilePath() {
        logFile = null;
    }

    private File getLogFile() {
        if (logFile == null) {
            logFile = new File(System.getProperty("java.io.tmpdir"), "dtf_" + System.currentTimeMillis() + ".log");
        }
        return logFile;
    }

    public static String getStackTraceString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
