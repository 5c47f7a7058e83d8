package com.crittercism.internal;

// An uncaught exception handler that can send crashes back and optionally delegate to a previous
// uncaught exception handler.
public abstract class DelegatingCrashHandler implements Thread.UncaughtExceptionHandler {
  // The previously registered uncaught exception handler.
  private Thread.UncaughtExceptionHandler previousHandler;

  // Create an uncaught exception handler that delegates once it is done sending back a crash.
  public DelegatingCrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
    this.previousHandler = previousHandler;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable crash) {
    // We set a catch-all because we must delegate, no matter what happens.
    try {
      handleCrash(crash);
    } catch (ThreadDeath threadDeath) {
      // Unlike most exceptions that are handled and reported here, we cannot ignore
      // ThreadDeath since it signals we should stop executing.
      throw threadDeath;
    } catch (Throwable t) {
      ErrorLogger.error("Unable to send crash", t);
    } finally {
      if (previousHandler != null) {
        // This runs in finally, so the previous handler still receives the crash when handleCrash
        // throws, including when ThreadDeath is rethrown.
        previousHandler.uncaughtException(thread, crash);
      }
    }
  }

  /**
   * Anything thrown here is logged and swallowed, except ThreadDeath, which propagates after the
   * previous handler runs.
   */
  public abstract void handleCrash(Throwable crash);
}
