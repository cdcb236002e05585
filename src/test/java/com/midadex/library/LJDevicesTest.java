/*
 * Checks four device helpers under Robolectric: LJAudioManager's filtered device lists and volume
 * setting, the MIDI device callback and open listener, and EXIF orientation reading and bitmap
 * transforms. Audio devices come from the shadow builder and are then completed by reflection with
 * the port's name, role and channel masks. The Midi shadow stands in for the callback's native
 * methods so each call lands in Calls.log. MIDI devices are built through MidiDevice's non-public
 * constructor around a fake server. Orientation is checked on a 2 by 1 red and blue bitmap so each
 * transform shows in its size and first pixel.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Audio devices and volume, MIDI callbacks, and EXIF orientation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LJDevicesTest.Midi.class)
public class LJDevicesTest {
  @Implements(LJMidiManagerDeviceCallback.class)
  public static class Midi {
    @Implementation protected void nativeOnDeviceAdded(MidiDeviceInfo info) { Calls.add("added", info.getId()); }
    @Implementation protected void nativeOnDeviceRemoved(MidiDeviceInfo info) { Calls.add("removed", info.getId()); }
  }

  /** A device as the audio service lists it: its port names the product and its role. */
  private static AudioDeviceInfo device(int type, boolean source) {
    AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    // The name set here becomes the prefix of each listed name, as in 'Phone built-in mic'; role 1
    // marks an input and 2 an output.
    Object port = ReflectionHelpers.getField(info, "mPort");
    ReflectionHelpers.setField(port, "mName", "Phone");
    ReflectionHelpers.setField(port, "mRole", source ? 1 : 2);
    ReflectionHelpers.setField(port, "mChannelMasks", new int[0]);
    ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
    // Input ports store the internal input code converted from the public type, not the public
    // type itself.
    if (source) ReflectionHelpers.setField(port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type));
    return info;
  }

  @Test
  public void audioManagerListsTheAllowedDevices() {
    Context context = RuntimeEnvironment.getApplication();
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Of the two inputs only the built-in mic is counted. Of the three outputs two are counted,
    // with wired headphones at index 1, so the telephony input and one other output are left out.
    shadowOf(am).setInputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, true), device(AudioDeviceInfo.TYPE_TELEPHONY, true)));
    shadowOf(am).setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, false),
        device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, false), device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, false)));
    LJAudioManager audio = new LJAudioManager(context);
    assertEquals(1, audio.getDeviceInputCount());
    assertEquals(2, audio.getDeviceOutputCount());
    assertEquals("Phone built-in mic", audio.getDeviceInputName(0));
    assertEquals("Phone wired headphones", audio.getDeviceOutputName(1));
    assertEquals(1, audio.getDeviceInputChannelCount(0));
    assertEquals(0, audio.getDeviceOutputChannelCount(0));
    assertEquals(audio.getDeviceInfo(1, false).getId(), audio.getDeviceId(1, false));
    // An index past the end gives an empty name, a channel count of 1 and a null device rather
    // than throwing.
    assertEquals("", audio.getDeviceOutputName(5));
    assertEquals("", audio.getDeviceInputName(5));
    assertEquals(1, audio.getDeviceOutputChannelCount(5));
    assertEquals(1, audio.getDeviceInputChannelCount(5));
    assertNull(audio.getDeviceInfo(5, true));
  }

  @Test
  public void volumeStepsForCaptureAndTakesTheNearestLevelForPlayback() {
    Context context = RuntimeEnvironment.getApplication();
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    shadowOf(am).setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, false)));
    LJAudioManager audio = new LJAudioManager(context);
    audio.getDeviceOutputCount();
    int level = 4;
    // Playback takes a dB value: the shadow's dB for level 4 is passed in, and music volume lands
    // back on level 4.
    int dB = (int) am.getStreamVolumeDb(AudioManager.STREAM_MUSIC, level, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
    assertTrue(audio.setStreamVolume(0, false, dB));
    assertEquals(level, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    int top = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // The top level reads as 0 dB, so passing 0 picks the top level; passing -1 dB also lands on
    // the top level.
    assertEquals(0, (int) am.getStreamVolumeDb(AudioManager.STREAM_MUSIC, top, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
    assertTrue(audio.setStreamVolume(0, false, 0));
    assertEquals(top, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertTrue(audio.setStreamVolume(0, false, -1));
    assertEquals(top, am.getStreamVolume(AudioManager.STREAM_MUSIC));

    // Capture volume moves in steps instead: from 2, +1 gives 3, and two -1 calls then give 1.
    am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
    assertTrue(audio.setStreamVolume(0, true, 1));
    assertEquals(3, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    assertTrue(audio.setStreamVolume(0, true, -1));
    assertTrue(audio.setStreamVolume(0, true, -1));
    assertEquals(1, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
  }

  @Test
  public void midiDevicesReachNativeAndThePortOpens() throws Exception {
    // The log is shared static state, so it is reset before its entries are compared.
    Calls.reset();
    LJMidiManagerDeviceCallback callback = new LJMidiManagerDeviceCallback();
    // The second constructor argument, 12, is the id that shows in both log entries.
    MidiDeviceInfo info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 12, 1, 0, new String[] {"in"}, new String[0], new Bundle(), false, 0);
    callback.onDeviceAdded(info);
    callback.onDeviceRemoved(info);
    assertEquals(Arrays.asList("added 12", "removed 12"), Calls.log);

    LJMidiManagerOnDeviceOpenedListener opened = new LJMidiManagerOnDeviceOpenedListener(3);
    // A null device leaves no port and does not throw.
    opened.onDeviceOpened(null);
    assertNull(opened.midiInputPort);
    final int[] asked = {-1};
    final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
    // The fake server records which port was asked for and hands out the pipe's write end only for
    // port 3.
    IMidiDeviceServer server = new IMidiDeviceServer.Default() {
      @Override public FileDescriptor openInputPort(IBinder token, int port) {
        asked[0] = port;
        return port == 3 ? pipe[1].getFileDescriptor() : null;
      }
    };
    // MidiDevice's constructor is not public, so it is reached by reflection; the first device
    // built with it gets null for its last three arguments.
    java.lang.reflect.Constructor<MidiDevice> make = MidiDevice.class.getDeclaredConstructor(MidiDeviceInfo.class,
        IMidiDeviceServer.class, android.media.midi.IMidiManager.class, IBinder.class, IBinder.class);
    make.setAccessible(true);
    opened.onDeviceOpened(make.newInstance(info, server, null, null, null));
    assertEquals(3, asked[0]);
    assertNotNull(opened.midiInputPort);
    // Listener 4 asks for a port the server refuses, so its port stays null; this device also
    // carries a default IMidiManager.
    LJMidiManagerOnDeviceOpenedListener refused = new LJMidiManagerOnDeviceOpenedListener(4);
    refused.onDeviceOpened(make.newInstance(info, server, new android.media.midi.IMidiManager.Default(), null, null));
    assertNull(refused.midiInputPort);
  }

  /** A JPEG holding only an EXIF orientation tag. */
  private static File jpegWithOrientation(int orientation) throws IOException {
    byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
        'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0,
        (byte) 0xFF, (byte) 0xD9};
    File file = File.createTempFile("photo", ".jpg");
    Files.write(file.toPath(), bytes);
    return file;
  }

  /**
   * NATIVE graphics mode makes bitmaps hold real pixels, so getPixel returns the colours set
   * below.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void orientationIsReadAndApplied() throws IOException {
    assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
        LJBitmapOrientationHelper.GetOrientation(jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_90).getPath()));
    // A path with no file reads as ORIENTATION_UNDEFINED instead of throwing.
    assertEquals(ExifInterface.ORIENTATION_UNDEFINED, LJBitmapOrientationHelper.GetOrientation("/no/such.jpg"));

    // Each row holds the orientation, the expected width, the expected height and the colour at
    // (0,0). Starting from red then blue in a 2 by 1 image, ROTATE_90 gives a 1 by 2 image with
    // red first. ROTATE_180 keeps 2 by 1 with blue first. FLIP_VERTICAL changes nothing visible in
    // a single row, so red stays first.
    int[][] expected = {
        {ExifInterface.ORIENTATION_UNDEFINED, 2, 1, Color.RED},
        {ExifInterface.ORIENTATION_ROTATE_90, 1, 2, Color.RED},
        {ExifInterface.ORIENTATION_ROTATE_180, 2, 1, Color.BLUE},
        {ExifInterface.ORIENTATION_ROTATE_270, 1, 2, Color.BLUE},
        {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 2, 1, Color.BLUE},
        {ExifInterface.ORIENTATION_FLIP_VERTICAL, 2, 1, Color.RED},
        {ExifInterface.ORIENTATION_TRANSPOSE, 1, 2, Color.RED},
        {ExifInterface.ORIENTATION_TRANSVERSE, 1, 2, Color.BLUE}};
    for (int[] row : expected) {
      // A new bitmap for each row so one transform's result never feeds the next.
      Bitmap original = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
      original.setPixel(0, 0, Color.RED);
      original.setPixel(1, 0, Color.BLUE);
      Bitmap turned = LJBitmapOrientationHelper.ApplyOrientation(original, row[0]);
      String what = "orientation " + row[0];
      assertEquals(what, row[1], turned.getWidth());
      assertEquals(what, row[2], turned.getHeight());
      assertEquals(what, row[3], turned.getPixel(0, 0));
    }
  }
}
