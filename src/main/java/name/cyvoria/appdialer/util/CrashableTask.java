/*
 * Runs a task and sends the message code what to the handler when it finishes normally. An
 * Exception is thrown on the running thread and also, through a posted runnable, on the handler's
 * thread, and no message is sent.
 */
package name.cyvoria.appdialer.util;

import android.os.Handler;

public class CrashableTask implements Runnable {
  private final Runnable task;
  private final int what;
  private final Handler handler;

  public CrashableTask(Handler handler, Runnable task, int what) {
    this.handler = handler;
    this.task = task;
    this.what = what;
  }

  @Override
  public void run() {
    try {
      task.run();
    } catch (Exception e) {
      // Rethrow on the handler's thread as well
      handler.post(new Runnable() {
        @Override
        public void run() {
          throw rethrow(e);
        }
      });
      throw e;
    }
    handler.sendEmptyMessage(what);
  }

  // Throws any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
