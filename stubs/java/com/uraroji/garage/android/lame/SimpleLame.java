package com.uraroji.garage.android.lame;

import java.util.Collections;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Stands in for the LAME JNI wrapper SimpleLame: one MP3 encoder at a time, behind the same static
 * calls, handing on to jump3r, a Java port of LAME. Returns are byte counts written to the MP3
 * buffer, negative on error, as LAME's.
 */
public class SimpleLame {

	private static LameEncoder encoder;
	private static int channels;

	/**
	 * @param inSamplerate rate of the PCM given to encode
	 * @param outChannel number of channels
	 * @param outSamplerate rate of the MP3
	 * @param outBitrate bit rate of the MP3 in kbps
	 */
	public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
		channels = outChannel;
		AudioFormat pcm = new AudioFormat(inSamplerate, 16, outChannel, true, false);
		AudioFormat mp3 = new AudioFormat(LameEncoder.MPEG1L3, outSamplerate, AudioSystem.NOT_SPECIFIED,
				outChannel, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false,
				Collections.<String, Object>singletonMap(LameEncoder.P_BITRATE, outBitrate));
		encoder = new LameEncoder(pcm, mp3);
	}

	/**
	 * Encodes samples samples of each channel (right is read only for two channels) into mp3buf.
	 */
	public static int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf) {
		byte[] pcm = new byte[samples * channels * 2];
		for (int i = 0, b = 0; i < samples; i++) {
			for (int c = 0; c < channels; c++) {
				short s = c == 0 ? buffer_l[i] : buffer_r[i];
				pcm[b++] = (byte) s;
				pcm[b++] = (byte) (s >> 8);
			}
		}
		try {
			return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Writes the frames still held back into mp3buf. */
	public static int flush(byte[] mp3buf) {
		return encoder.encodeFinish(mp3buf);
	}

	public static void close() {
		encoder.close();
		encoder = null;
	}
}
