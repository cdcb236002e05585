package com.midadex.library;

import android.media.midi.MidiDevice;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.util.Log;

import java.io.IOException;

class LJMidiManagerOnDeviceOpenedListener
        implements MidiManager.OnDeviceOpenedListener
{
    LJMidiManagerOnDeviceOpenedListener(int iInputPort)
    {
        this.iInputPort = iInputPort;
    }

    @Override
    public void onDeviceOpened(MidiDevice device)
    {
        // A null device means the open failed, so midiInputPort stays null.
        if (device == null)
        {
            Log.d("NCH", "MIDI Device is null.");
        }
        else
        {
            // Read by other code through the public field; it is still null when the port cannot
            // be opened, and the device is then closed again.
            midiInputPort = device.openInputPort(iInputPort);
            if (midiInputPort == null)
            {
                Log.d("NCH", "Cannot open MIDI device on port " + iInputPort);
                try
                {
                    device.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public MidiInputPort midiInputPort;
    private int iInputPort;
}
