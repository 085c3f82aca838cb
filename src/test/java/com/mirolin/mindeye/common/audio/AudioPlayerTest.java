/*
 * Checks that play() and stop() on AudioPlayer leave at most one live PlayAudioThread. A stop
 * followed at once by play must not leave the first thread running beside the second, and a final
 * stop must end it.
 */
package com.mirolin.mindeye.common.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio player's thread as play() and stop() drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Counts every live PlayAudioThread in the JVM through Thread.getAllStackTraces, so threads
	 * the player no longer references are counted too.
	 */
	private static int playThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AudioPlayer.PlayAudioThread && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void stopThenPlayLeavesOneThread() throws Exception {
		AudioParam param = new AudioParam();
		param.setRatehz(8000);
		param.setBufferSize(960);
		AudioPlayer player = new AudioPlayer();
		player.setAudioParam(param);
		player.play();
		player.stop();
		player.play();
		// The half-second waits give a stopped thread time to end before the threads are counted.
		Thread.sleep(500);
		assertEquals(1, playThreads());
		player.stop();
		Thread.sleep(500);
		assertEquals(0, playThreads());
	}
}
