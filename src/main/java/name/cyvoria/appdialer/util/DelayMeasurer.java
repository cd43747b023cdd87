/*
 * Logs timings for named points. start stamps a point, logElapsed reports the time since start and
 * since that point's previous log, and finish reports the total and forgets the point. Both maps
 * are static, so every caller shares them.
 */
package name.cyvoria.appdialer.util;

import java.util.HashMap;
import java.util.Map;

public class DelayMeasurer {
  private static Map startTimes = new HashMap<>();
  private static Map lastTimes = new HashMap<>();

  public static void start(String point) {
    startTimes.put(point, System.currentTimeMillis());
  }

  public static void logElapsed(String point, String name) {
    printDelay(point, name);
  }

  private static void printDelay(String point, String name) {
    String msg = "";
    long elapsed = sinceStart(point);
    // A point that was never started, or was already finished, logs nothing.
    if (elapsed == -1) return;
    msg += point + " " + elapsed + "ms";
    if (name != null) {
      long delay = sinceLastLog(point);
      msg += ": " + name + ": " + delay;
    }
    Log.debug(msg);
  }

  private static long sinceLastLog(String point) {
    long now = System.currentTimeMillis();
    Long lastTime = (Long) lastTimes.get(point);
    lastTimes.put(point, now);
    // The first log after start reports 0. Logs at 120 ms and then 300 ms report delays of 0 and
    // 180.
    return lastTime != null ? now - lastTime : 0;
  }

  private static long sinceStart(String point) {
    Long startTime = (Long) startTimes.get(point);
    return startTime == null ? -1 : System.currentTimeMillis() - startTime;
  }

  public static void finish(String point) {
    printDelay(point, null);
    startTimes.remove(point);
    lastTimes.remove(point);
  }
}
