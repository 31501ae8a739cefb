/*
 * Dumps the device log once with logcat in time format, limited to its last 4000 lines, and
 * returns the output split into text chunks.
 */
package app.chat.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public final class LogcatReader {
    public static ArrayList<String> readLogcat() {
        final ArrayList<String> logData = new ArrayList<>();
        StringBuilder str = new StringBuilder("");
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d -v time -t 4000");
            int myPid = android.os.Process.myPid();
            if (myPid > 0) {
                String processId = Integer.toString(myPid) + "):";
            }
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8 * 1024);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are grouped into chunks of at least 500 characters, each ending at a line
                // break; lines of 120 characters plus a newline fill a chunk after five lines, at
                // 605 characters.
                str.append(line + "\n");
                if (str.length() >= 500) {
                    logData.add(str.toString());
                    str = new StringBuilder("");
                }
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                // The process is destroyed after reading, whether or not reading succeeded.
                process.destroy();
            }
        }
        // The remainder is added after the finally block, even after a failure, so the list always
        // has at least one element, and the last one may be shorter than 500 characters.
        logData.add(str.toString());
        return logData;
    }
}
