// Stand-in for the toxsl crash tracer (not served by any registry): writes an uncaught exception's stack
// trace to files/stack.trace, then hands it on to the previous handler.
package com.toxsl.trace;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class ExceptionHandler {
    public static void register(Context context) {
        final File trace = new File(context.getFilesDir(), "stack.trace");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Tracer) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Tracer() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try (PrintWriter writer = new PrintWriter(new FileWriter(trace, true))) {
                    throwable.printStackTrace(writer);
                } catch (Exception ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private interface Tracer extends Thread.UncaughtExceptionHandler {
    }
}
