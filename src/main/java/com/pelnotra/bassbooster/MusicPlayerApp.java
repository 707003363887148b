/*
 * Keeps static handles to the running Application, the thread id and a Handler, all filled in by
 * onCreate; before it runs they are null or 0.
 */
package com.pelnotra.bassbooster;

import android.app.Application;
import android.os.Handler;
import android.os.Process;

/**
 * The application: keeps itself, the main thread's id and a main-thread handler for AppUtils and the pages.
 */
public class MusicPlayerApp extends Application {
    private static MusicPlayerApp instance;
    private static int mainThreadId;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // onCreate runs on the main thread, so both the id and the Handler's looper belong to it,
        // and posts to this handler run there.
        mainThreadId = Process.myTid();
        handler = new Handler();
    }

    public static MusicPlayerApp getInstance() {
        return instance;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getHandler() {
        return handler;
    }
}
