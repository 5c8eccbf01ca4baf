/*
 * Keeps call audio routed to one output while started. start saves the current audio mode and
 * speakerphone state, sets the caller's mode, reads whether a wired headset is plugged in,
 * registers for headset plug broadcasts and picks a device. Each plug broadcast and each start
 * rebuilds the device set and selects again through selectAudioDevice, which switches Bluetooth
 * SCO and the speakerphone and then tells the listener. stop undoes this, so the same audioMode
 * should be passed to start and to stop.
 */
package com.evvilio.rtc.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.evvilio.rtc.internal.Logging;

import java.util.HashSet;
import java.util.Set;

/**
 * Works out which audio outputs the device has, routes the call audio to one of them and follows
 * wired headset plug changes while started. Call on the main thread.
 */
public class AudioDeviceManager {
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH
    }

    /**
     * Called after every selection, with a copy of the device set, so the listener may keep or
     * change it freely.
     */
    public interface AudioDeviceListener {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioDeviceListener listener;
    /**
     * Replaced as a whole on each update rather than changed in place; getAvailableAudioDevices
     * hands out copies of it.
     */
    private Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
    /**
     * Null before start and after stop; selectAudioDevice compares against it to decide whether
     * SCO must be started or stopped.
     */
    private AudioDevice selectedAudioDevice;
    private boolean wiredHeadsetPlugged;
    private boolean savedSpeakerphoneOn;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean started;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a state extra of 1 counts as plugged; 0, any other value or a missing extra
            // reads as unplugged.
            wiredHeadsetPlugged = intent.getIntExtra("state", 0) == 1;
            // Selects again, so plugging a headset in moves the audio to it even if the app had
            // picked another device.
            updateAudioDeviceState();
        }
    };

    private AudioDeviceManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    public void start(AudioDeviceListener listener, int audioMode) {
        // A second start is ignored, so the saved mode stays the one found first, not the mode
        // this manager set.
        if (started) {
            return;
        }
        this.listener = listener;
        // Saved before setMode below; otherwise stop would restore the mode it set itself.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(audioMode);
        // Read now so the first selection below already knows about a headset plugged in before
        // start.
        wiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        started = true;
        updateAudioDeviceState();
    }

    /**
     * Restores the mode and speakerphone found at start, unless someone has changed the mode from
     * the audioMode this manager set.
     */
    public void stop(int audioMode) {
        if (!started) {
            return;
        }
        // The started guard keeps a second stop from unregistering the receiver twice, which
        // Android rejects with an exception.
        started = false;
        context.unregisterReceiver(headsetReceiver);
        // SCO is on only while Bluetooth is the selection, matching how selectAudioDevice starts
        // it.
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        if (audioManager.getMode() == audioMode) {
            audioManager.setMode(savedAudioMode);
        }
        // Cleared so that selecting Bluetooth after the next start starts SCO again.
        selectedAudioDevice = null;
        listener = null;
    }

    public Set<AudioDevice> getAvailableAudioDevices() {
        return new HashSet<AudioDevice>(audioDevices);
    }

    public void selectAudioDevice(AudioDevice device) {
        Logging.d("AudioDeviceManager", "selectAudioDevice: " + device);
        boolean bluetooth = device == AudioDevice.BLUETOOTH;
        // SCO is started only when moving into Bluetooth and stopped only when leaving it;
        // selecting Bluetooth twice leaves it running.
        if (bluetooth && selectedAudioDevice != AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (!bluetooth && selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        // Every choice but the speaker, Bluetooth and earpiece included, turns the speakerphone
        // off.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (listener != null) {
            listener.onAudioDeviceChanged(selectedAudioDevice, getAvailableAudioDevices());
        }
    }

    /**
     * Lists the outputs there are now and selects the most private one: a wired headset, then a
     * Bluetooth headset, then the earpiece, and the speaker when there is nothing else.
     */
    private void updateAudioDeviceState() {
        Set<AudioDevice> devices = new HashSet<AudioDevice>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        // The earpiece is offered only on devices that report telephony.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        if (wiredHeadsetPlugged) {
            devices.add(AudioDevice.WIRED_HEADSET);
        }
        if (hasBluetoothHeadset()) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        // Stored before selecting so the listener receives the new set.
        audioDevices = devices;
        if (devices.contains(AudioDevice.WIRED_HEADSET)) {
            selectAudioDevice(AudioDevice.WIRED_HEADSET);
        } else if (devices.contains(AudioDevice.BLUETOOTH)) {
            selectAudioDevice(AudioDevice.BLUETOOTH);
        } else if (devices.contains(AudioDevice.EARPIECE)) {
            selectAudioDevice(AudioDevice.EARPIECE);
        } else {
            selectAudioDevice(AudioDevice.SPEAKER_PHONE);
        }
    }

    private static boolean hasBluetoothHeadset() {
        // Null on a device without Bluetooth, which then counts as having no headset.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // Without the Bluetooth permission no headset can be used either.
            return false;
        }
    }
}
