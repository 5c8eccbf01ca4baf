package com.evvilio.rtc.util;

import android.os.SystemClock;
import android.support.annotation.Nullable;

public class ThreadUtils {

  /**
   * Waits up to timeoutMillis for the thread to end, retrying after interrupts with the time left,
   * and returns whether it has ended.
   */
  public static boolean joinThread(Thread thread, long timeoutMillis) {
    long startTimeMillis = SystemClock.elapsedRealtime();
    long timeRemaining = timeoutMillis;
    boolean wasInterrupted = false;
    while (timeRemaining > 0) {
      try {
        thread.join(timeRemaining);
        // Zeroed so the loop ends even without the break.
        timeRemaining = 0;
        break;
      } catch (InterruptedException e) {
        // Someone is asking us to return early at our convenience. We can't cancel this operation,
        // but we should preserve the information and pass it along.
        wasInterrupted = true;
        // Elapsed time is measured from the first call, so interrupts never extend the total wait
        // past timeoutMillis.
        long elapsedTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
        timeRemaining = timeoutMillis - elapsedTimeMillis;
      }
    }
    // Pass interruption information along.
    if (wasInterrupted) {
        Thread.currentThread().interrupt();
    }
    // Also false when the wait ran out, or when timeoutMillis was zero or negative and no join was
    // attempted.
    return !thread.isAlive();
  }

  /**
   * Remembers the creating thread and throws if verifyThread() is called from any other thread.
   */
  public static class ThreadChecker {
    @Nullable
    private Thread owner = Thread.currentThread();

    public ThreadChecker() {}

    public void verifyThread() {
      // If owner has been cleared, the next caller becomes the owner.
      if (this.owner == null) {
        this.owner = Thread.currentThread();
      }
      if (Thread.currentThread() != this.owner) {
        throw new IllegalStateException("Wrong thread");
      }
    }
  }
}
