/*
 * Turns PCM into 4-bit ADPCM codes and back, one block per call, keeping state per handle, so the
 * blocks of one stream must go through the same handle in order. getCoder hands out a handle, and
 * encode and decode look up its state. Both sides update that state through the same next step, so
 * a decoder fed an encoder's output from the start follows the encoder's prediction exactly. The
 * methods that touch the handle map are synchronized on the instance.
 */
package com.adpcm;

import java.util.HashMap;
import java.util.Map;

/**
 * IMA ADPCM coder: 16-bit little-endian mono PCM, 4 bits a sample (low nibble first), so 640 PCM
 * bytes <-> 160 bytes. Unit 0 encodes, unit 1 decodes; each coder handle keeps its predicted sample
 * and step index from block to block.
 */
public class ADPCMCode {
	private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
			34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230,
			253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282,
			1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
			5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350,
			22385, 24623, 27086, 29794, 32767 };

	/** handle -> {predicted sample, step index} */
	private Map<Integer, int[]> coders = new HashMap<Integer, int[]>();
	private int nextId = 0;

	public int initUnit(int unitType) {
		return 0;
	}

	public synchronized int getCoder(int unitType, int mode) {
		// Each handle starts at prediction 0 and step index 0; handles count up from 0 and are
		// never reused.
		coders.put(nextId, new int[2]);
		return nextId++;
	}

	public synchronized void releaseCoder(int unitType, int idx) {
		coders.remove(idx);
	}

	/** Returns the number of bytes written to out, or -1 for an unknown handle. */
	public synchronized int encode(int idx, byte[] pcm, int len, byte[] out) {
		int[] state = coders.get(idx);
		if (state == null) {
			return -1;
		}
		// Four PCM bytes make one output byte: len 640 gives 160 bytes, or 320 samples, unless out
		// is shorter; one to three trailing bytes are ignored.
		int n = Math.min(len / 4, out.length);
		for (int i = 0; i < n * 2; i++) {
			// Builds the signed little-endian sample and takes its distance from the prediction.
			int diff = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8) - state[0];
			int step = STEP_TABLE[state[1]];
			int code = 0;
			if (diff < 0) {
				code = 8;
				diff = -diff;
			}
			// Worked: prediction 0, index 0 (step 7), sample 10: diff 10 ≥ 7 sets 4 and leaves 3;
			// 3 ≥ 3 sets 2 and leaves 0; 0 < 1, so the code is 6, and next moves the prediction to
			// 10.
			if (diff >= step) {
				code |= 4;
				diff -= step;
			}
			if (diff >= step >> 1) {
				code |= 2;
				diff -= step >> 1;
			}
			if (diff >= step >> 2) {
				code |= 1;
			}
			// The state advances from the code rather than the real sample, which keeps it in step
			// with the decoder.
			next(state, code);
			// Even samples fill the low nibble and overwrite the old byte; odd samples add the
			// high nibble.
			out[i / 2] = (byte) (i % 2 == 0 ? code : out[i / 2] | code << 4);
		}
		return n;
	}

	/** Returns the number of PCM bytes written to out, or -1 for an unknown handle. */
	public synchronized int decode(int idx, byte[] adpcm, int len, byte[] out) {
		int[] state = coders.get(idx);
		if (state == null) {
			return -1;
		}
		int n = Math.min(len * 2, out.length / 2);
		for (int i = 0; i < n; i++) {
			// Sign extension of the byte does no harm, because the shifted value is masked to four
			// bits.
			next(state, adpcm[i / 2] >> (i % 2 * 4) & 15);
			out[2 * i] = (byte) state[0];
			out[2 * i + 1] = (byte) (state[0] >> 8);
		}
		return n * 2;
	}

	/** Moves the predicted sample and step index on by one 4-bit code, as encoder and decoder both do. */
	private static void next(int[] state, int code) {
		int step = STEP_TABLE[state[1]];
		int diff = step >> 3;
		if ((code & 4) != 0) {
			diff += step;
		}
		if ((code & 2) != 0) {
			diff += step >> 1;
		}
		if ((code & 1) != 0) {
			diff += step >> 2;
		}
		state[0] = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? state[0] - diff : state[0] + diff));
		// INDEX_TABLE ignores the sign bit, and the clamp keeps the index within 0..88.
		state[1] = Math.max(0, Math.min(88, state[1] + INDEX_TABLE[code & 7]));
	}
}
