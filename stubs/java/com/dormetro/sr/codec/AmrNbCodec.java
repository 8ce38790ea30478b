// Stand-in for the native AMR-NB encoder behind com.dormetro.sr.AudioPlayer. It does no speech
// coding: each 20 ms of 8 kHz 16-bit mono PCM (320 bytes) becomes one well-formed NO_DATA frame
// (frame type 15, one header byte), which AMR decoders play as silence. The caller writes the
// "#!AMR\n" file header itself.
package com.dormetro.sr.codec;

public final class AmrNbCodec {
	/** Bytes of PCM in one 20 ms frame. */
	public static final int PCM_FRAME_BYTES = 320;
	/** Frame header of a NO_DATA frame: type 15, quality bit set. */
	public static final byte NO_DATA = 0x7C;

	private static boolean started;

	public static synchronized void init() {
		started = true;
	}

	/** Encodes whole frames of {@code pcm} into {@code out}; returns the bytes written (0 when not started). */
	public static synchronized int encode(byte[] pcm, byte[] out) {
		if (!started || pcm == null || out == null) {
			return 0;
		}
		int frames = Math.min(pcm.length / PCM_FRAME_BYTES, out.length);
		for (int i = 0; i < frames; i++) {
			out[i] = NO_DATA;
		}
		return frames;
	}

	public static synchronized void stop() {
		started = false;
	}
}
