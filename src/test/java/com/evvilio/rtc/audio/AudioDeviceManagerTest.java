/*
 * Robolectric tests of AudioDeviceManager. Starting it sets the communication audio mode and
 * reports the chosen device, with the number of available devices, to a listener. The manager then
 * follows headset-plug broadcasts until it is stopped. Selecting a device moves the speakerphone
 * and Bluetooth SCO flags to match.
 */
package com.evvilio.rtc.audio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import com.evvilio.rtc.audio.AudioDeviceManager.AudioDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioDeviceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final List<String> changes = new ArrayList<>();
    /**
     * The manager is built on the application, which is also where the test sends its headset
     * broadcasts.
     */
    private final AudioDeviceManager manager = AudioDeviceManager.create(app);

    private void start() {
        // Each change is recorded as "DEVICE of N", where N is how many devices were available at
        // that moment.
        manager.start((selected, available) -> changes.add(selected + " of " + available.size()),
                AudioManager.MODE_IN_COMMUNICATION);
    }

    @Test
    public void aPluggedHeadsetIsListedAndChosenWhileStarted() {
        // With telephony present and a wired headset on, three devices are listed, and the headset
        // is chosen on start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        audioManager.setWiredHeadsetOn(true);
        start();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertTrue(manager.getAvailableAudioDevices().contains(AudioDevice.WIRED_HEADSET));
        assertEquals("[WIRED_HEADSET of 3]", changes.toString());

        // A plug broadcast with state 0 reports the headset removed. The list drops to two devices
        // and the earpiece is chosen.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[WIRED_HEADSET of 3, EARPIECE of 2]", changes.toString());

        // After stop the mode is back to normal, and a later plug broadcast adds nothing to the
        // list.
        manager.stop(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no longer followed", 2, changes.size());
    }

    @Test
    public void onlyTheSpeakerphoneTurnsTheSpeakerOn() {
        start();
        // With a single available device, the speakerphone is chosen and the speaker is turned on.
        assertEquals("[SPEAKER_PHONE of 1]", changes.toString());
        assertTrue(audioManager.isSpeakerphoneOn());
        // Choosing Bluetooth turns the speaker off and SCO on. Choosing the earpiece then turns
        // both off.
        manager.selectAudioDevice(AudioDevice.BLUETOOTH);
        assertFalse(audioManager.isSpeakerphoneOn());
        assertTrue(audioManager.isBluetoothScoOn());
        manager.selectAudioDevice(AudioDevice.EARPIECE);
        assertFalse(audioManager.isSpeakerphoneOn());
        assertFalse(audioManager.isBluetoothScoOn());
    }
}
