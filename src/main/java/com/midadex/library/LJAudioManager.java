/*
 * Lists the device's audio inputs and outputs through AudioManager, keeping only the hardware
 * types that are keys of two static type-to-label maps, and answers count, channel, name, id and
 * info queries by index into those filtered lists. It also reads the music output latency once by
 * reflection, and steps or sets the music or voice-call stream volume. The two count getters
 * refresh the lists through updateAdis before answering, but the per-index getters read the lists
 * as last filled, so a count should be asked for before indexing. Below API 23 (M) the lists stay
 * empty and the getters return fixed fallbacks: one device, one channel, an empty name, id 0 and
 * null info.
 */
package com.midadex.library;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LJAudioManager
{
	private AudioManager audioManager;
	/**
	 * Set once in the constructor from the platform's getOutputLatency for STREAM_MUSIC, or 0 when
	 * that call fails.
	 */
	private int           iOutputLatency;

	private Context ctx;

	/**
	 * Key membership decides which devices are kept, and the value is the label appended to a
	 * device name; outputs use the second map.
	 */
	private static final Map<Integer, String> allowedAdiInputs;
	private static final Map<Integer, String> allowedAdiOutputs;

	private List<AudioDeviceInfo> adiInputs;
	private List<AudioDeviceInfo> adiOutputs;

	static
	{
		Map<Integer, String> aMap = new LinkedHashMap<>();
		aMap.put(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "bluetooth A2DP");
		aMap.put(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "bluetooth SCO");
		aMap.put(AudioDeviceInfo.TYPE_WIRED_HEADSET, "wired headset");
		aMap.put(AudioDeviceInfo.TYPE_BUILTIN_MIC, "built-in mic");
		aMap.put(AudioDeviceInfo.TYPE_AUX_LINE, "AUX line");
		aMap.put(AudioDeviceInfo.TYPE_USB_HEADSET, "USB headset");
		aMap.put(AudioDeviceInfo.TYPE_USB_ACCESSORY, "USB accessory");
		aMap.put(AudioDeviceInfo.TYPE_USB_DEVICE, "USB device");
		allowedAdiInputs = Collections.unmodifiableMap(aMap);

		aMap = new LinkedHashMap<>();
		aMap.put(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "bluetooth A2DP");
		aMap.put(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "bluetooth SCO");
		aMap.put(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "built-in speaker");
		aMap.put(AudioDeviceInfo.TYPE_HDMI, "HDMI");
		aMap.put(AudioDeviceInfo.TYPE_HDMI_ARC, "HDMI ARC");
		aMap.put(AudioDeviceInfo.TYPE_USB_ACCESSORY, "USB accessory");
		aMap.put(AudioDeviceInfo.TYPE_USB_DEVICE, "USB device");
		aMap.put(AudioDeviceInfo.TYPE_USB_HEADSET, "USB headset");
		aMap.put(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, "wired headphones");
		aMap.put(AudioDeviceInfo.TYPE_WIRED_HEADSET, "wired headset");
		allowedAdiOutputs = Collections.unmodifiableMap(aMap);
	}

	LJAudioManager(Context ctx)
	{
		this.ctx = ctx;
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		adiInputs = new ArrayList<>();
		adiOutputs = new ArrayList<>();

		try
		{
			// The method is looked up by reflection, so any failure falls through to the catch and
			// leaves a latency of 0, whether the method is missing, the call throws, or the result
			// cannot be cast.
			iOutputLatency = (Integer) audioManager.getClass().
                    getMethod("getOutputLatency", int.class).invoke(audioManager, AudioManager.STREAM_MUSIC);
		}
		catch (Exception e)
		{
			iOutputLatency = 0;
		}

		updateAdis();
	}

	private void updateAdis()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		// Both lists are rebuilt from scratch, so indexes handed out before this call may point at
		// different devices afterwards.
		adiInputs.clear();
		adiOutputs.clear();

		for (AudioDeviceInfo adi : audioManager.getDevices(AudioManager.GET_DEVICES_ALL))
		{
			// add only if hardware device of type we need - ignore others
			if (adi.isSource())
			{
				if (allowedAdiInputs.containsKey(adi.getType()))
					adiInputs.add(adi);
			}
			else if (adi.isSink())
			{
			    if (allowedAdiOutputs.containsKey(adi.getType()))
					adiOutputs.add(adi);
			}
		}
	}

	public int getDeviceOutputCount()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return 1;

		updateAdis();
		return adiOutputs.size();
	}

	public int getDeviceInputCount()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return 1;

		updateAdis();
		return adiInputs.size();
	}

	public int getDeviceOutputChannelCount(int deviceIndex)
	{
		// Only indexes past the end are caught; the index must not be negative. The result is how
		// many channel counts the device lists, not the largest one.
		if (deviceIndex > adiOutputs.size() - 1)
			return 1;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return 1;
		else
			return adiOutputs.get(deviceIndex).getChannelCounts().length;
	}

	public int getDeviceInputChannelCount(int deviceIndex)
	{
		if (deviceIndex > adiInputs.size() - 1)
			return 1;

		int result;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return 1;
		else
			result = adiInputs.get(deviceIndex).getChannelCounts().length;

		// A device that lists no channel counts gives 0, which is raised to 1 so an input always
		// reports at least one channel.
		if (result == 0)
			result++;

		return result;
	}

	public String getDeviceOutputName(int deviceIndex)
	{
		if (deviceIndex > adiOutputs.size() - 1)
			return "";

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return "";

		AudioDeviceInfo adi = adiOutputs.get(deviceIndex);
		// For example, a device whose product name is X and whose type is TYPE_BUILTIN_SPEAKER is
		// named "X built-in speaker".
		return adi.getProductName() + " " + allowedAdiOutputs.get(adi.getType());
	}

	public String getDeviceInputName(int deviceIndex)
	{
		if (deviceIndex > adiInputs.size() - 1)
			return "";

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return "";

		AudioDeviceInfo adi = adiInputs.get(deviceIndex);
		return adi.getProductName() + " " + allowedAdiInputs.get(adi.getType());
	}

	public int getDeviceId(int deviceIndex, boolean input)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return 0;
		else
			return getDeviceInfo(deviceIndex,input).getId();
	}

	public AudioDeviceInfo getDeviceInfo(int deviceIndex, boolean input)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return null;
		else
		{
			List<AudioDeviceInfo> aList = input ? adiInputs : adiOutputs;
			if (deviceIndex > aList.size() - 1)
				return null;
			else
				return aList.get(deviceIndex);
		}
	}

	// sets the music stream volume, or the voice call stream volume when capturing
	public boolean setStreamVolume(int deviceId, boolean isCapture, int vol)
	{
		// KITKAT_WATCH is API 20, so the fixed-volume check runs from API 21 on; with a fixed
		// volume nothing is changed and false is returned.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && audioManager.isVolumeFixed())
			return (false);

		if (!isCapture)
		{
			int tmpGain = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int minVol = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? 0 : audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
			int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			{
				// Before P only the sign of vol counts. For example, with index 5 of 15 and vol 3
				// the index becomes 6, at 15 it stays 15, and vol 0 keeps 5.
				if (vol < 0)
				{
					tmpGain--;
					tmpGain = Math.max(tmpGain, minVol);
				} else if (vol > 0)
				{
					tmpGain++;
					tmpGain = Math.min(tmpGain, maxVol);
				}
			}
			else
			{
				// From P on, vol is a target in dB, and the index from minVol to maxVol whose gain is
				// nearest to it is chosen; on a tie the lower index is kept. The difference is taken
				// in long, so a muted index's -Infinity gain is never nearest to a finite target.
				AudioDeviceInfo device = getDeviceInfo(deviceId, isCapture);

				long iMinDiff = Long.MAX_VALUE;
				int iLevel = minVol;

				for (int i = minVol; i <= maxVol; i++)
				{
					// The float gain is truncated toward zero. For example, with a target of -10,
					// an index at -12.4 dB gives -12 (distance 2) and one at -9.6 dB gives -9
					// (distance 1), so the second is chosen.
					long iDiff = Math.abs((long) (int) audioManager.getStreamVolumeDb(AudioManager.STREAM_MUSIC, i, device.getType()) - vol);
					if (iDiff < iMinDiff)
					{
						iMinDiff = iDiff;
						iLevel = i;
					}
				}

				tmpGain = iLevel;
			}

			try
			{
				// FLAG_SHOW_UI brings up the system volume panel. Any exception from the call is
				// logged and reported as false.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tmpGain, AudioManager.FLAG_SHOW_UI);
			}
			catch (Exception e)
			{
				Log.d("NCH", "The user's phone is in Do Not Disturb Mode." + e.getMessage());
				return false;
			}
		}
		else
		{
			// The voice-call stream always steps by one index on every API level, with no dB
			// mapping. This call is not inside a try block, so an exception from it reaches the
			// caller.
			int tmpGain = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			int minVol = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? 0 : audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
			int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

			if (vol < 0)
			{
				tmpGain--;
				tmpGain = Math.max(tmpGain, minVol);
			} else if (vol > 0)
			{
				tmpGain++;
				tmpGain = Math.min(tmpGain, maxVol);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, tmpGain, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}
}
