/*
 * Forwards MidiManager notifications about MIDI devices being added or removed to native code,
 * passing each MidiDeviceInfo through unchanged.
 */
package com.midadex.library;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

public class LJMidiManagerDeviceCallback extends MidiManager.DeviceCallback{
    public LJMidiManagerDeviceCallback(){
        super();
    }
    @Override
    public void onDeviceAdded(MidiDeviceInfo info){
        nativeOnDeviceAdded(info);
    }
    @Override
    public void onDeviceRemoved(MidiDeviceInfo info){
        nativeOnDeviceRemoved(info);
    }
    public native void nativeOnDeviceAdded(MidiDeviceInfo info);
    public native void nativeOnDeviceRemoved(MidiDeviceInfo info);
}
