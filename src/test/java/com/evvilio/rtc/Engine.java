package com.evvilio.rtc;

import com.evvilio.rtc.internal.BMediaNative;
import com.evvilio.rtc.internal.ShadowBMediaImpl;
import com.evvilio.rtc.internal.ShadowBMediaNative;
import com.evvilio.rtc.video.VideoInstance;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

/** Test helpers: the SDK's singletons as a new process has them, and a look at private state. */
public final class Engine {
    private Engine() {
    }

    /** Drops the shared SDK instance and what the previous test left running. */
    public static void reset() throws Exception {
        // With the static instance cleared, the next create builds a new one.
        clear(BMediaKit.class, "mMediaImp");
        // Its receiver was registered in the previous test's application.
        clear(BMediaNative.class, "audioDeviceManager");
        // Stops video that an earlier test left running.
        BMediaNative.getInstance().releaseVideo();
        // A permission request must not go to an earlier test's activity.
        BMediaNative.getInstance().registerActivity(null);
        ShadowBMediaImpl.reset();
        ShadowBMediaNative.reset();
    }

    /**
     * Only for static fields, since the owner passed to set is null.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target instanceof Class ? null : target);
    }

    /** Waits for what VideoInstance has queued on its executor. */
    public static void drainVideo() throws Exception {
        ExecutorService executor = field(VideoInstance.getInstance(), "executor");
        // get() returns once the empty task has run, which comes after the tasks queued ahead of
        // it when the executor runs them in order.
        executor.submit(() -> { }).get();
    }
}
