/*
 * Logs debug and error messages both to logcat and to a text file under /sdcard/capture/logs, but
 * only if the flag copied at class load is true. Each message is prefixed with the tag and with
 * the simple class name, method and line of the frame that called into this class, found by
 * scanning the current stack.
 */
package app.cache;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 调试用日志打印到文件
 * 
 */
public class FileLog {
  /**
   * Copied once at class load, so changing HttpClient.enabled afterwards has no effect here.
   */
  public static final boolean      debug          = HttpClient.enabled;
  public static SimpleDateFormat   timeFormat     = new SimpleDateFormat(
                                                       "yyyy-MM-dd HH:mm:ss.SSS",
                                                       Locale.US);
  public static SimpleDateFormat   fileDateFormat = new SimpleDateFormat(
                                                       "yyyyMMddHHmmss",
                                                       Locale.US);
  public static String logFileName;
  static {
    // Set once at class load, so every entry while the class stays loaded goes to one file whose
    // 14-digit name has only second resolution.
    logFileName = fileDateFormat.format(System.currentTimeMillis());
  }

  public static void debug(String tag, String message) {
    if (debug) {
      String buildMessage = buildMessage(tag, message);
      Log.d(tag, buildMessage);
      writeToFile(buildMessage);
    }
  }
  

  public static String buildMessage(String tag, String message) {
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // With index 3 from a five-frame stack, count is 1 and the loop picks frame 4, the caller;
    // with -1 it falls back to frame 0.
    int index = findCallerIndex(stackTrace);
    int count = index + 1 > stackTrace.length ? stackTrace.length - index - 1 : 1;
    StackTraceElement caller = null;
    for (int i = count; i > 0; i--) {
      int k = i + index;
      if (k < stackTrace.length) {
        caller = stackTrace[k];
      }
    }
    // lastIndexOf plus one strips the package, and a name with no dot stays whole; the result
    // looks like tag:Main.run:42::message.
    return tag
        + ":"
        + caller.getClassName().substring(
            caller.getClassName().lastIndexOf(".") + 1,
            caller.getClassName().length()) + "." + caller.getMethodName() + ":"
        + caller.getLineNumber() + "::" + message;
  }

  public static void error(String tag, String message) {
    if (debug) {
      String buildMessage = buildMessage(tag, message);
      Log.e(tag, buildMessage);
      writeToFile(buildMessage);
    }
  }

  // 返回最后一个 FileLog 栈帧的下标，找不到时返回 -1
  public static int findCallerIndex(StackTraceElement[] elements) {
    // The scan starts at index 2; for [x, y, FileLog.buildMessage, FileLog.debug, Main.run] it
    // stops at 4 and returns 3.
    String logClassName = FileLog.class.getName();
    for (int i = 2; i < elements.length; i++) {
      if (!elements[i].getClassName().equals(logClassName)) {
        return i - 1;
      }
    }
    return -1;
  }

  /**
   * Writes nothing unless external storage is mounted, and swallows every exception, so a failed
   * write never reaches the caller.
   */
  public static void writeToFile(String message) {
    try {
      String logMessage = "[" + timeFormat.format(System.currentTimeMillis())
          + "]:" + message;
      if (Environment.getExternalStorageState().equals(
          Environment.MEDIA_MOUNTED)) {
        File dir = new File("/sdcard/capture/logs/");
        if (!dir.exists()) {
          dir.mkdirs();
        }
        FileOutputStream stream = new FileOutputStream("/sdcard/capture/logs/" + logFileName,
            true);
        OutputStreamWriter writer = new OutputStreamWriter(stream);
        // The newline goes before each entry, so the file begins with an empty line.
        writer.append("\n");
        writer.append(logMessage);
        writer.flush();
        stream.close();
      }
    } catch (Exception e) {
    }
  }
}
