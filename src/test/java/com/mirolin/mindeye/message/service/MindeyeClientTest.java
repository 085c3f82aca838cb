/*
 * Opens a media connection the way VideoView does. The 702 video apply goes on the logged-in
 * session, and MindeyeClient then connects to the media server named in the answer. Frames from
 * that server reach the handler given to connectionBinary, and voice blocks reach the client's
 * voice handler. Both are posted to the main looper, so tests idle it to collect them. The tests
 * cover a relayed stream's pictures and sound, talk replies matched to their own calls, unanswered
 * requests and disposal of a failed connector.
 */
package com.mirolin.mindeye.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adpcm.ADPCMCodeTest;
import com.mirolin.mindeye.android.Screens;
import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.common.video.VideoPlayer;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.User;
import com.mirolin.mindeye.message.protocal.DispatcherMessage;
import com.mirolin.mindeye.message.protocal.VideoApplyMessage;
import com.mirolin.mindeye.message.protocal.VideoApplyRequest;
import com.mirolin.mindeye.message.protocal.VideoApplyResponse;
import com.mirolin.mindeye.message.protocal.VideoViewMessage;
import com.mirolin.mindeye.message.protocal.VideoWatchRequest;
import com.mirolin.mindeye.message.protocal.VoiceApplyMessage;
import com.mirolin.mindeye.message.protocal.VoiceApplyRequest;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.platform.PlatformServer;

/**
 * The media connection as VideoView opens it: 702 on the logged-in session, then MindeyeClient to
 * the media server the answer names. Same sandbox configuration as the codec tests (JNI libraries).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MindeyeClientTest {
	private PlatformServer platform;
	private ClientConnection connection;
	/**
	 * A single client per test, closed in stopPlatform before the session and the platform.
	 */
	private final MindeyeClient client = new MindeyeClient();

	@Before
	public void startPlatform() throws Exception {
		platform = new PlatformServer("stubs/platform-data.json");
		platform.start(0);
	}

	@After
	public void stopPlatform() {
		client.close();
		if (connection != null) {
			connection.disConnection();
		}
		platform.stop();
	}

	/** Logs cs in through the three hops, applies for a channel's video (702) and connects the client to the answer. */
	private VideoApplyResponse connectTo(String deviceID, int channelNo, Handler handler) throws Exception {
		// Screens.login runs the login hops; the connection it ends on carries the 702 request.
		connection = Screens.login(platform, "cs", "DEMO_PASSWORD").getClientConnection();

		VideoApplyRequest request = new VideoApplyRequest();
		request.setChannelNo(channelNo);
		request.setConnectType(0);
		request.setDeviceID(deviceID);
		request.setStreamType(1);
		VideoApplyMessage message = new VideoApplyMessage();
		message.setVideoApplyRequest(request);
		ResponseJsonMessage reply = (ResponseJsonMessage) connection.getBaseIoHandlerAdapter().send(message);
		// A state of 1 means the apply was granted; the body then names the media server's IP and
		// port, the session id and the connect type.
		assertEquals(1, reply.getResponseState());
		VideoApplyResponse media = (VideoApplyResponse) new JsonUtils().json2JavaBean(reply.getBody(), VideoApplyResponse.class);
		client.setServerIP(media.getIP());
		client.setServerPort(media.getPort());
		// The handler given here receives every frame the media server sends over this connection.
		assertTrue(client.connectionBinary(handler));
		return media;
	}

	/**
	 * Each message's object is only recorded when the main looper is idled, so the test decides
	 * when results arrive.
	 */
	private static Handler collect(final List<Object> into) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				into.add(msg.obj);
			}
		};
	}

	@Test
	public void relayStreamGivesPicturesAndSound() throws Exception {
		final List<Object> bitmaps = new ArrayList<Object>(), sound = new ArrayList<Object>();
		final VideoPlayer player = new VideoPlayer();
		player.setVideoHandler(collect(bitmaps));
		client.setVoiceHandler(collect(sound));
		// the screen hands each frame to the player, as VideoPlayBackPlayActivity's handler does
		Handler frames = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each frame is added to VideoPlayer's static dataQueue and start() is called for
				// every frame, so the player decodes them as the playback screen does.
				VideoPlayer.dataQueue.add(msg.obj);
				player.start();
			}
		};
		VideoApplyResponse media = connectTo("MD0001", 1, frames);
		assertEquals("0", media.getConnectType());

		VideoWatchRequest watch = new VideoWatchRequest();
		watch.setAccount("cs");
		watch.setSessionID(media.getSessionID());
		VideoViewMessage message = new VideoViewMessage();
		message.setVideoWatchRequest(watch);
		// The watch request carries the session id from the 702 answer and goes over the media
		// connection, not the login session.
		assertEquals(1, ((ResponseJsonMessage) client.sendBinary(message)).getResponseState());

		// Waits up to a minute, idling the main looper so posted frames and sound run, until at
		// least three pictures and four sound blocks have arrived.
		long deadline = System.currentTimeMillis() + 60000;
		while ((bitmaps.size() < 3 || sound.size() < 4) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The player is stopped before the checks so it posts no more pictures.
		player.stop();
		Bitmap last = (Bitmap) bitmaps.get(bitmaps.size() - 1);
		assertEquals(320, last.getWidth());
		assertEquals(240, last.getHeight());
		// the camera's background, 1e50a0, away from the moving square and the box
		int pixel = last.getPixel(4, 236);
		// A margin of 12 per channel allows for what video coding changes in the colour.
		assertEquals(0x1e, Color.red(pixel), 12);
		assertEquals(0x50, Color.green(pixel), 12);
		assertEquals(0xa0, Color.blue(pixel), 12);

		// speex blocks of the camera's 500 Hz tone: 60 ms, 60 zero crossings
		AudioData audio = (AudioData) sound.get(3);
		// The 960-byte buffer is 480 16-bit samples at 8 kHz, 60 ms; 500 Hz over 0.06 s is 30
		// cycles, so 60 zero crossings, within 6.
		assertEquals(0, audio.getAudioParam().getVoiceType());
		assertEquals(960, audio.getAudioParam().getBufferSize());
		assertEquals(60, ADPCMCodeTest.zeroCrossings(audio.getData(), 0), 6);
	}

	/**
	 * Sends a voice apply for one channel over the media connection and returns only the reply's
	 * state.
	 */
	private int talk(String deviceID, String channelNo) {
		VoiceApplyRequest request = new VoiceApplyRequest();
		request.setAccount("cs");
		request.setDeviceID(deviceID);
		request.setChannelNo(channelNo);
		VoiceApplyMessage message = new VoiceApplyMessage();
		message.setVoiceApplyRequest(request);
		return ((ResponseJsonMessage) client.sendBinary(message)).getResponseState();
	}

	@Test
	public void talkApplyAnswersTheCallItWasAskedIn() throws Exception {
		connectTo("MD0001", 3, new Handler(Looper.getMainLooper()));
		// the busy channel's state on the first call, then the free channel's own answer, each
		// without waiting out the 10 s timeout
		long start = System.currentTimeMillis();
		// Channel 3 answers 4 and channel 1 answers 1; under five seconds for both shows that
		// neither call waited out the timeout.
		assertEquals(4, talk("MD0001", "3"));
		assertEquals(1, talk("MD0001", "1"));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void unansweredRequestHasNoReply() throws Exception {
		connectTo("MD0001", 1, new Handler(Looper.getMainLooper()));
		assertEquals(1, talk("MD0001", "1"));
		// a request the media server does not answer (a dispatch request) has no reply, not the talk reply
		client.getBinaryMessageIoHandlerAdapter().setTimeout(500L);
		User user = new User();
		user.setAccount("cs");
		DispatcherMessage unanswered = new DispatcherMessage();
		unanswered.setUser(user);
		assertNull(client.sendBinary(unanswered));
		// With the interrupt flag set, sendBinary still returns null and leaves the flag set;
		// Thread.interrupted() checks it and clears it again.
		Thread.currentThread().interrupt();
		assertNull(client.sendBinary(unanswered));
		assertTrue(Thread.interrupted());
	}

	@Test
	public void connectorOfAFailedConnectIsDisposed() throws Exception {
		// A port that was bound and then closed, so nothing listens there and connectionBinary
		// fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		client.setServerIP("127.0.0.1");
		client.setServerPort(closed.getLocalPort());
		assertFalse(client.connectionBinary(new Handler(Looper.getMainLooper())));
		assertTrue(client.getConnector().isDisposed());
	}
}
