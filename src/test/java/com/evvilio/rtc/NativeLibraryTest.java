package com.evvilio.rtc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A plain JVM, where the engine library cannot load. */
public class NativeLibraryTest {
    @Test
    public void sdkVersionIsZeroWithoutTheLibrary() {
        // Without the native library the version is 0 and no exception is thrown.
        assertEquals(0, BMediaKit.getSdkVersion());
    }
}
