/*
 * Plays back recorded video and audio from either a remote stream or a local file, feeding decoded
 * frames and sound into the shared static queues of VideoPlayer and AudioPlayer. In remote mode, a
 * VideoPlayBackResponse stored in TempValue gives the view address: PlayVideoThread connects the
 * MindeyeClient with playVideoHandler as the receiver and sends a watch request. Seek,
 * fast-forward and fast-back close that connection, compute a new start time and ask for playback
 * again through VideoPlayBackThread and requestPlayBack. In local mode, readFromSDCard parses
 * length-prefixed records and hands each payload to handleData, which splits video from audio,
 * decodes audio with Speex or ADPCM and posts the results to handlers that queue them. Much of the
 * state is static on VideoPlayer and is shared between reader threads and the UI thread; isExit
 * and reader together stop an older file reader when a new one starts.
 */
package com.mirolin.mindeye.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adpcm.ADPCMCode;
import com.mirolin.mindeye.android.app.BaseLauncher;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.service.VideoView;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.common.audio.AudioParam;
import com.mirolin.mindeye.common.audio.AudioPlayer;
import com.mirolin.mindeye.common.video.VideoInfo;
import com.mirolin.mindeye.common.video.VideoPlayer;
import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.VideoPlayBackMessage;
import com.mirolin.mindeye.message.protocal.VideoPlayBackRequest;
import com.mirolin.mindeye.message.protocal.VideoPlayBackResponse;
import com.mirolin.mindeye.message.protocal.VideoViewMessage;
import com.mirolin.mindeye.message.protocal.VideoWatchRequest;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;
import com.mirolin.mindeye.message.service.MindeyeClient;
import com.speex.SpeexCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.proxy.utils.ByteUtilities;

/**
 * 视频回放播放逻辑
 */
public class VideoPlayBackPlayActivity extends Activity {
	/**
	 * Self reference that videoPlayBackHandler uses to start a new instance of this activity.
	 */
	VideoPlayBackPlayActivity _this;
	private SeekBar seekBar;
	private TextView tv_currentTime;
	private TextView tv_endTime;
	private ImageView imageView;

	private ImageView iv_VideoState;
	private ImageView iv_FastForward;
	private ImageView iv_FastBack;

	private ProgressBar progressBar_vpbp;

	private AudioPlayer audioPlayer = null;
	private VideoPlayer videoPlayer = null;

	private Thread videoThread = null;
	/**
	 * Client for the binary video stream. PlayVideoThread takes it from TempValue under
	 * "vmindeyeClient", and resetResource closes it when it has a connector.
	 */
	public MindeyeClient vmindeyeClient;
	/**
	 * Wraps the payload of the record most recently read from the local file, just before it is
	 * passed to handleData.
	 */
	private IoBuffer ioBuffer;

	/**
	 * Decoder handles from getCoder(1, 0) in onCreate. They stay -1 until then, and handleData
	 * passes them to decode for every audio packet.
	 */
	private int speexCoderId = -1;
	private int adpcmCoderId = -1;

	private SpeexCode speexCode;
	private ADPCMCode aDPCMCode;

	/**
	 * State codes compared against videoPlayer.getVideoState() and VideoPlayer.videoState. Note
	 * that STOP is 5 and FIRST_PLAY is 6, so the values are not in declaration order.
	 */
	public static final int PLAYING = 0;
	public static final int PAUSE = 1;
	public static final int AFTER_PAUSE_CONTINUE = 2;
	public static final int FASTFORWARD = 3;
	public static final int FASTBACK = 4;
	public static final int FIRST_PLAY = 6;
	public static final int STOP = 5;
	public static final int SEEKTO = 7;

	/**
	 * Snapshot of the player state, taken in changeVideoState to decide between pausing and
	 * resuming.
	 */
	private int videoState;

	/**
	 * Zero-padded month and day parts built by readyAndPlay; for example, month 3 becomes "03".
	 */
	private String sdate_month_string;
	private String sdate_dayOfMonth_string;
	private String edate_month_string;
	private String edate_dayOfMonth_string;

	/**
	 * Range strings of the form year-MM-dd HH:mm:ss, built by readyAndPlay and sent as start and
	 * end in requestPlayBack.
	 */
	private String startTime_string;
	private String endTime_string;

	private UserInfo userInfo;

	/**
	 * Intent extra. Only the exact value "local" selects file playback; null or any other value
	 * takes the remote path.
	 */
	private String farOrLocal;
	private String localVideoPath;
	/**
	 * Record index taken from the first four bytes of each file record. It keeps its previous
	 * value when a read hits end of file, and handleData copies it into each VideoInfo.
	 */
	private int position;
	/**
	 * Set true before every new local reader is started and in onPause. readFromSDCard sets it
	 * false again when it begins, so the reader field is what keeps an older loop from continuing.
	 */
	private volatile boolean isExit;
	/** the thread reading the local file now; an earlier reader stops when it sees another here */
	private volatile Thread reader;

	/**
	 * Controller activity fetched from TempValue in readyAndPlay. VideoPlayBackThread uses it for
	 * the node to request and for reconnection.
	 */
	public VideoCtrlActivity vca;
	private boolean lock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_back_play);
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_this = this;
		initUI();
		// Puts the shared player into playback mode. onStop, onDestroy and the back key clear this
		// flag again.
		VideoPlayer.isPlayBack = true;
		audioPlayer = new AudioPlayer();
		videoPlayer = new VideoPlayer();
		iv_VideoState.setOnClickListener(new PlayControlClickListener());
		iv_VideoState.setImageResource(R.drawable.video_player_control_pause_h);

		speexCode = new SpeexCode();
		// Each codec is given one unit, and its coder id is kept for every later decode call in
		// handleData.
		speexCode.initUnit(1);
		speexCoderId = speexCode.getCoder(1, 0);

		aDPCMCode = new ADPCMCode();
		aDPCMCode.initUnit(1);
		adpcmCoderId = aDPCMCode.getCoder(1, 0);

		Intent intent = getIntent();
		farOrLocal = intent.getStringExtra("FarOrLocal");
		localVideoPath = intent.getStringExtra("LocalVideoPath");

		// The total length in seconds is derived from the shared start and end times. For example,
		// start 36000 and end 36300 give 300, which is shown as "05:00" and becomes the seek bar
		// maximum.
		VideoPlayer.duration = VideoPlayer.endTime - VideoPlayer.startTime;
		tv_endTime.setText(showTime(VideoPlayer.duration));
		setSeekBar();

		iv_FastForward.setOnClickListener(new PlayControlClickListener());
		iv_FastBack.setOnClickListener(new PlayControlClickListener());

		Button button_back = (Button) findViewById(R.id.back_vpb);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoPlayBackPlayActivity.this.finish();
			}
		});

		// Remote path. It needs a response stored under "vpbr"; if none is there, no thread starts
		// and nothing plays. userInfo is loaded here because PlayVideoThread reads its account.
		if (!"local".equals(farOrLocal)) {
			System.out.println("========================farOrLocal "
					+ farOrLocal);
			VideoPlayBackResponse vpbr = (VideoPlayBackResponse) TempValue
					.getTempMap().get("vpbr");
			userInfo = (UserInfo) TempValue.getTempMap().get("userInfo");
			BaseLauncher.setLocalPlay(false);
			if (vpbr != null) {
				System.out.println("========================"
						+ vpbr.getViewIP());
				System.out.println("========================"
						+ vpbr.getViewPort());
				videoThread = new Thread(new PlayVideoThread(vpbr));
				videoThread.start();
			}
		} else if (localVideoPath != null) {
			BaseLauncher.setLocalPlay(true);
			// Any running reader is told to stop, and the queues and key-frame list are emptied
			// before the first pass. That pass runs under FIRST_PLAY and rebuilds the key-frame
			// list that fast-back and seek rely on.
			isExit = true;
			VideoPlayer.dataQueue.clear();
			VideoPlayer.allKeyFramePositionList.clear();
			videoPlayer.firstPlay();
			new Thread(new Runnable() {
				public void run() {
					// VideoPlayer.videoState is read when the thread runs, after firstPlay, and is
					// passed by value. The reader keeps that state for its whole life, so each
					// later mode change starts a new reader.
					readFromSDCard(localVideoPath, VideoPlayer.videoState, 0);
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("VideoPlayBackPlayActivity====onPause");
		// resetResource closes the stream connection. Setting isExit makes a local reader leave
		// its loop at the next record check.
		resetResource();
		videoPlayer.stop();
		audioPlayer.stop();
		isExit = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("VideoPlayBackPlayActivity====onStop");
		VideoPlayer.isPlayBack = false;
		videoPlayer.stop();
		audioPlayer.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("VideoPlayBackPlayActivity====onDestroy");
		VideoPlayer.isPlayBack = false;
		videoPlayer.stop();
		audioPlayer.stop();
		BaseLauncher.setLocalPlay(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key does the same cleanup as onDestroy. It then falls through to the default
		// handling, which finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			VideoPlayer.isPlayBack = false;
			videoPlayer.stop();
			audioPlayer.stop();
			BaseLauncher.setLocalPlay(false);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initUI() {
		tv_currentTime = (TextView) findViewById(R.id.tv_currentTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		seekBar = (SeekBar) findViewById(R.id.seekBar);

		iv_VideoState = (ImageView) findViewById(R.id.iv_VideoState);
		iv_FastForward = (ImageView) findViewById(R.id.iv_FastForward);
		iv_FastBack = (ImageView) findViewById(R.id.iv_FastBack);

		progressBar_vpbp = (ProgressBar) findViewById(R.id.progressBar_video_play_back_play);

		imageView = (ImageView) findViewById(R.id.videoImage);
		showProgressBarAndHideImageView(progressBar_vpbp, imageView);
	}

	private void setSeekBar() {
		// The seek bar works in seconds from the recording start, so its progress maps directly
		// onto VideoPlayer.duration.
		seekBar.setMax(VideoPlayer.duration);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Work happens only when the user releases the thumb, so dragging does not restart
			// playback on every move.
			public void onStopTrackingTouch(final SeekBar seekBar) {
				if (BaseLauncher.getLocalPlay()) {
					isExit = true;
					VideoPlayer.dataQueue.clear();
					// The progress is passed to the new reader, which uses it in its SEEKTO case
					// to pick the key frame to start from.
					videoPlayer.seekTo();
					new Thread(new Runnable() {
						public void run() {
							readFromSDCard(localVideoPath, VideoPlayer.videoState,
									seekBar.getProgress());
						}
					}).start();
					iv_VideoState
							.setImageResource(R.drawable.video_player_control_pause_h);
				} else {
					showProgressBarAndHideImageView(progressBar_vpbp, imageView);
					resetResource();
					videoPlayer.stop();
					audioPlayer.stop();
					// The new start is an absolute time of day in seconds. For example, startTime
					// 36000 and progress 90 give 36090, which readyAndPlay formats as "10:01:30".
					VideoPlayer.reconnect_StartTime = seekBar.getProgress() + VideoPlayer.startTime;
					VideoPlayer.reconnect_EndTime = VideoPlayer.endTime;
					readyAndPlay();
					iv_VideoState
							.setImageResource(R.drawable.video_player_control_pause_h);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	/**
	 * 暂停及继续播放监听
	 * 
	 */
	class PlayControlClickListener implements View.OnClickListener {
		Object object;
		int iskey;

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_VideoState:
				changeVideoState();
				break;
			case R.id.iv_FastForward:
				// Local fast-forward empties the video, view and audio queues so that already
				// decoded data does not play, then starts a reader in the new state from record 0.
				if (BaseLauncher.getLocalPlay()) {
					videoPlayer.fastForward();
					isExit = true;
					VideoPlayer.dataQueue.clear();
					VideoPlayer.videoDataViewQueue.clear();
					VideoPlayer.videoDataQueue.clear();
					AudioPlayer.dataQueue.clear();
					new Thread(new Runnable() {
						public void run() {
							readFromSDCard(localVideoPath, VideoPlayer.videoState, 0);
						}
					}).start();
					iv_VideoState
							.setImageResource(R.drawable.video_player_control_pause_h);
				} else {
					showProgressBarAndHideImageView(progressBar_vpbp, imageView);
					resetResource();
					videoPlayer.stop();
					audioPlayer.stop();
					// Jumps forward an eighth of the remaining time. For example, current 36000
					// and end 36800 give 36000 + 100 = 36100.
					VideoPlayer.reconnect_StartTime = (VideoPlayer.endTime - VideoPlayer.curentTime) / 8
							+ VideoPlayer.curentTime;
					if (VideoPlayer.reconnect_StartTime > VideoPlayer.endTime)
						VideoPlayer.reconnect_StartTime = VideoPlayer.endTime - 1;// 让结束时间大于开始时间一秒钟
					VideoPlayer.reconnect_EndTime = VideoPlayer.endTime;
					readyAndPlay();
					iv_VideoState
							.setImageResource(R.drawable.video_player_control_pause_h);
				}
				break;
			case R.id.iv_FastBack:
				if (BaseLauncher.getLocalPlay()) {
					// Local fast-back restarts the reader from record 0. The FASTBACK case then
					// skips records until it reaches the chosen key frame.
					videoPlayer.fastBack();
					isExit = true;
					VideoPlayer.dataQueue.clear();
					new Thread(new Runnable() {
						public void run() {
							readFromSDCard(localVideoPath, VideoPlayer.videoState, 0);
						}
					}).start();
					iv_VideoState
							.setImageResource(R.drawable.video_player_control_pause_h);
				} else {
					showProgressBarAndHideImageView(progressBar_vpbp, imageView);
					resetResource();
					videoPlayer.stop();
					audioPlayer.stop();
					// Restarts one third of the way from the recording start to the current time.
					// For example, start 36000 and current 36300 give 36100.
					VideoPlayer.reconnect_StartTime = (VideoPlayer.curentTime - VideoPlayer.startTime) / 3
							+ VideoPlayer.startTime;
					VideoPlayer.reconnect_EndTime = VideoPlayer.endTime;
					readyAndPlay();
					iv_VideoState
							.setImageResource(R.drawable.video_player_control_pause_h);
				}
				break;
			}
		}
	}

	private void readyAndPlay() {
		// Each date part is zero-padded so that the request strings keep a fixed width.
		if (VideoPlayer.sdate_month < 10)
			sdate_month_string = "0" + VideoPlayer.sdate_month;
		else
			sdate_month_string = VideoPlayer.sdate_month + "";
		if (VideoPlayer.sdate_dayOfMonth < 10)
			sdate_dayOfMonth_string = "0" + VideoPlayer.sdate_dayOfMonth;
		else
			sdate_dayOfMonth_string = VideoPlayer.sdate_dayOfMonth + "";
		if (VideoPlayer.edate_month < 10)
			edate_month_string = "0" + VideoPlayer.edate_month;
		else
			edate_month_string = VideoPlayer.edate_month + "";
		if (VideoPlayer.edate_dayOfMonth < 10)
			edate_dayOfMonth_string = "0" + VideoPlayer.edate_dayOfMonth;
		else
			edate_dayOfMonth_string = VideoPlayer.edate_dayOfMonth + "";

		// The time part comes from a seconds-of-day value. For example, 2024, 3, 5 and 36090 give
		// "2024-03-05 10:01:30".
		startTime_string = VideoPlayer.sdate_year + "-" + sdate_month_string + "-"
				+ sdate_dayOfMonth_string + " "
				+ showTimeOfDay(VideoPlayer.reconnect_StartTime);

		endTime_string = VideoPlayer.edate_year + "-" + edate_month_string + "-"
				+ edate_dayOfMonth_string + " " + showTimeOfDay(VideoPlayer.reconnect_EndTime);

		System.out.println("==============startTime_string " + startTime_string);
		System.out.println("==============endTime_string " + endTime_string);
		System.out.println("==============VideoPlayer.reconnect_StartTime "
				+ VideoPlayer.reconnect_StartTime);
		System.out.println("==============VideoPlayer.reconnect_EndTime " + VideoPlayer.reconnect_EndTime);
		// vca must already be stored under "vca" in TempValue, because VideoPlayBackThread
		// dereferences it.
		vca = (VideoCtrlActivity) TempValue.getTempMap().get("vca");
		new Thread(new VideoPlayBackThread(VideoCtrlActivity.current)).start();
	}

	/* 改变视频播放状态 */
	public void changeVideoState() {
		// Both tests use the same snapshot, so exactly one branch runs: pause when the state is
		// anything but PAUSE, otherwise resume.
		videoState = videoPlayer.getVideoState();
		if (videoState != PAUSE) {
			videoPlayer.pause();
			iv_VideoState
					.setImageResource(R.drawable.video_player_control_play_h);
		}
		if (videoState == PAUSE) {
			videoPlayer.afterPauseContinue();
			iv_VideoState
					.setImageResource(R.drawable.video_player_control_pause_h);
		}
	}

	/**
	 * 播放时间显示
	 */
	public String showTime(int currentPosition) {
		// Minutes are not capped at 60. For example, 125 gives "02:05" and 3725 gives "62:05".
		int minute = currentPosition / 60;
		int second = currentPosition % 60;
		return String.format("%02d:%02d", minute, second);
	}

	public String showTimeOfDay(int currentPosition) {
		// Formats seconds since midnight. For example, 3725 gives "01:02:05".
		int hour = currentPosition / 3600;
		int minute = (currentPosition % 3600) / 60;
		int second = (currentPosition % 3600) % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/* 从sd卡中读视频文件的数据 */
	private void readFromSDCard(String sdcardVideoPath, int videoState,
			int progress) {
		// Each record in the file is a four-byte position, a four-byte key-frame flag, a four-byte
		// payload length and then the payload, all read in that order.
		File videoFile = new File(sdcardVideoPath);
		if (videoFile.exists()) {
			BufferedInputStream br = null;
			ByteArrayOutputStream baos = null;
			try {
				br = new BufferedInputStream(new FileInputStream(videoFile));
				byte[] buffer_position = new byte[4];
				byte[] buffer_is_Key = new byte[4];
				int dataLen = 1024;
				int packageLen = 4;
				byte[] buffer_packageLen = new byte[packageLen];
				byte[] buffer_dataLen = new byte[dataLen];

				int len = 0;
				isExit = false;
				// Claiming reader makes any older reader's loop condition fail at its next check,
				// even though isExit was just reset to false.
				reader = Thread.currentThread();
				int iskey_flag = 0;
				boolean isBeginHandleData = false;
				baos = new ByteArrayOutputStream();
				while (len != -1 && !isExit && reader == Thread.currentThread()) {
					// 暂停时空转，直到退出
					if (videoState == PAUSE) {
						continue;
					}
					try {
						len = br.read(buffer_position);
						if (len != -1)
							baos.write(buffer_position, 0, 4);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					try {
						byte[] bPosition = baos.toByteArray();
						// At end of file nothing was written, so the array is empty and position
						// keeps its last value.
						if (bPosition.length != 0) {
							position = ByteUtilities
									.makeIntFromByte4(bPosition);
						}
						baos.flush();
						baos.reset();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}

					try {
						len = br.read(buffer_is_Key);
						if (len != -1)
							baos.write(buffer_is_Key, 0, 4);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					try {
						byte[] key = baos.toByteArray();
						if (key.length != 0) {
							iskey_flag = ByteUtilities.makeIntFromByte4(key);
							// Key-frame positions are collected only during the first pass and are
							// appended in file order.
							if (VideoPlayer.videoState == FIRST_PLAY) {
								if (iskey_flag == 1) {
									VideoPlayer.allKeyFramePositionList.add(position);
									System.out.println("VideoPlayer.position  "
											+ position);
								}
							}
						}
						baos.flush();
						baos.reset();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}

					try {
						len = br.read(buffer_packageLen);
						if (len != -1)
							baos.write(buffer_packageLen, 0, packageLen);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					try {
						byte[] b = baos.toByteArray();
						if (b.length != 0) {
							dataLen = ByteUtilities.makeIntFromByte4(b);
						}
						baos.flush();
						baos.reset();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					// A negative length, or one larger than the whole file, ends the read instead
					// of allocating a bogus buffer.
					if (dataLen < 0 || dataLen > videoFile.length()) {
						break;
					}

					try {
						// A fresh array is used for each record, so the buffer wrapped for
						// handleData is not overwritten by the next read.
						buffer_dataLen = new byte[dataLen];
						len = br.read(buffer_dataLen);
						if (len != -1)
							baos.write(buffer_dataLen, 0, dataLen);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					try {
						baos.flush();
						baos.reset();
						// Dispatches on the state captured when this reader started, not on the
						// live player state.
						switch (videoState) {
						case FIRST_PLAY:
							ioBuffer = IoBuffer.wrap(buffer_dataLen);
							handleData(ioBuffer, position);
							continue;
						// Records are skipped until the first key frame past
						// VideoPlayer.currentPosition, and everything after it is decoded. For
						// example, with current 200, a non-key record at 201 is skipped and a key
						// frame at 240 starts decoding.
						case FASTFORWARD:
							if (VideoPlayer.currentPosition < position
									&& iskey_flag == 1)
								isBeginHandleData = true;
							if (isBeginHandleData) {
								ioBuffer = IoBuffer.wrap(buffer_dataLen);
								handleData(ioBuffer, position);
							}

							// The last two records, at dataCount - 2 and dataCount - 1, are handed
							// over even when no qualifying key frame was found.
							if (position == VideoPlayer.dataCount - 2) {
								System.out.println("==============dataCount "
										+ VideoPlayer.dataCount);
								System.out
										.println("-------dataCount--VideoPlayer.currentPosition "
												+ VideoPlayer.currentPosition);
								ioBuffer = IoBuffer.wrap(buffer_dataLen);
								handleData(ioBuffer, position);
							}
							if (position == VideoPlayer.dataCount - 1) {
								System.out.println("==============dataCount "
										+ VideoPlayer.dataCount);
								System.out
										.println("-------dataCount--VideoPlayer.currentPosition "
												+ VideoPlayer.currentPosition);
								ioBuffer = IoBuffer.wrap(buffer_dataLen);
								handleData(ioBuffer, position);
							}
							continue;
						case FASTBACK:
							// The target is recomputed for each record as the latest key frame
							// more than 50 positions before the current one. For example, keys 0,
							// 100, 200 with current 260 give 200. With current below 50 the target
							// is 0, and if no key qualifies, nextPosition keeps its earlier value.
							for (int i = VideoPlayer.allKeyFramePositionList.size() - 1; i >= 0; i--) {
								if (VideoPlayer.currentPosition < 50) {
									VideoPlayer.nextPosition = 0;
								} else if (VideoPlayer.currentPosition - 50 > VideoPlayer.allKeyFramePositionList
										.get(i)) {
									VideoPlayer.nextPosition = VideoPlayer.allKeyFramePositionList
											.get(i);
									System.out
											.println("VideoPlayer.currentPosition/2  "
													+ VideoPlayer.currentPosition
													/ 2);
									break;
								}
							}
							// Decoding starts at the record whose position equals the target and
							// continues to the end of the file.
							if (position == VideoPlayer.nextPosition)
								isBeginHandleData = true;
							if (isBeginHandleData) {
								IoBuffer ioBuffer = IoBuffer.wrap(buffer_dataLen);
								handleData(ioBuffer, position);
							}
							continue;
						case SEEKTO:
							// The progress is scaled by 10 and then backed off by 50. For example,
							// progress 12 gives 70, and with keys 0, 50 and 100 the chosen start
							// is 50. A progress below 5 starts from 0.
							for (int i = VideoPlayer.allKeyFramePositionList.size(); i > 0; i--) {
								if (progress * 10 < 50) {
									VideoPlayer.nextPosition = 0;
								} else if (progress * 10 - 50 > VideoPlayer.allKeyFramePositionList
										.get(i - 1)) {
									VideoPlayer.nextPosition = VideoPlayer.allKeyFramePositionList
											.get(i - 1);
									break;
								}
							}
							if (position == VideoPlayer.nextPosition)
								isBeginHandleData = true;
							if (isBeginHandleData) {
								IoBuffer ioBuffer = IoBuffer.wrap(buffer_dataLen);
								handleData(ioBuffer, position);
							}
							continue;
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A missing file posts message 2, which shows a toast on the UI thread.
			uiHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created on the main thread, so frames posted from reader or network threads are queued
	 * there. Each frame rewires the player's handlers, counts the packet, queues it and calls
	 * start.
	 */
	private Handler playVideoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("===============================");

			VideoInfo vi = (VideoInfo) msg.obj;
			System.out.println("===============================" + vi.getData().length);
			videoPlayer.setCurrent(0);
			videoPlayer.setVideoHandler(showVideoHandler);
			videoPlayer.setUiHandler(uiHandler);
			VideoPlayer.videoPacketCount++;
			queueData(vi);
			videoPlayer.start();
		}
	};

	/* 设置视频和音频数据 */
	public void queueData(Object object) {
		// Video frames and audio blocks share this single queue, in arrival order.
		VideoPlayer.dataQueue.add(object);
	}

	private Handler voiceHandler = new VoiceHandler();

	class VoiceHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				AudioData ad = (AudioData) msg.obj;
				// Blocks per second equals sample rate times bits, divided by 8, divided by block
				// size. For example, 8000 Hz, 16 bits and block 320 give 16000 / 320 = 50.
				ad.setSecondPacketCount(ad.getAudioParam().getRatehz()
						* ad.getAudioParam().getBit() / 8
						/ ad.getAudioParam().getBlockSize());
				VideoPlayer.audioPacketCount++;
				queueData(ad);
			}
		}
	}

	private Handler showVideoHandler = new ShowVideoHandler();

	@SuppressLint("HandlerLeak")
	class ShowVideoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap b = (Bitmap) msg.obj;
			// Bitmaps reach this handler from the player through setVideoHandler.
			showVideoView(b);
		}

	}

	public void resetResource() {
		videoThread = null;
		// The client is closed only when it has a connector; the player is stopped in every case.
		if (vmindeyeClient != null && vmindeyeClient.getConnector() != null) {
			vmindeyeClient.close();
		}
		videoPlayer.stop();
	}

	public void connection(MindeyeClient mindeyeClient, String serverIP,
			int port, Handler handler) {
		// Address and port must be set before connectionBinary, and incoming data is delivered to
		// the given handler.
		mindeyeClient.setServerIP(serverIP);
		mindeyeClient.setServerPort(port);
		mindeyeClient.connectionBinary(handler);
	}

	class PlayVideoThread implements Runnable {
		private VideoPlayBackResponse vpbr;

		public PlayVideoThread(VideoPlayBackResponse vpbr) {
			this.vpbr = vpbr;
		}

		public void run() {
			vmindeyeClient = (MindeyeClient) TempValue.getTempMap().get(
					"vmindeyeClient");
			VideoView.isConnect = true;
			// Polls every 200 ms, closing an old active connection until none is left.
			// VideoView.isConnect is a shared static flag, cleared here once the connector is
			// inactive.
			while (VideoView.isConnect) {
				System.out.println("vmindeyeClient--------VideoView.isConnect "
						+ VideoView.isConnect);
				if (vmindeyeClient.getConnector() != null
						&& vmindeyeClient.getConnector().isActive()) {
					vmindeyeClient.close();
					System.out
							.println("vmindeyeClient--------Connector().isActive()");
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				VideoView.isConnect = false;
			}
			vmindeyeClient.setCurrent(0);
			// Connects to the address from the response, with playVideoHandler receiving frames.
			// The watch request then sends the account and session id, so userInfo must be set.
			connection(vmindeyeClient, vpbr.getViewIP(), Integer.valueOf(vpbr
					.getViewPort()), playVideoHandler);// 连接服务器
			VideoWatchRequest request = new VideoWatchRequest();
			request.setAccount(userInfo.getAccount());
			request.setSessionID(vpbr.getSessionID());
			VideoViewMessage message = new VideoViewMessage();
			message.setVideoWatchRequest(request);
			vmindeyeClient.sendBinary(message);// 向服务器发送监控请求
		}
	}

	private boolean isFirstKeyFrameUnused = true;

	public synchronized void showVideoView(Bitmap b) {
		if (b != null) {
			// The latest frame is kept in TempValue under "videoImg", and showing it swaps the
			// loading bar for the image.
			TempValue.getTempMap().put("videoImg", b);
			ImageView iv = (ImageView) VideoPlayBackPlayActivity.this
					.findViewById(R.id.videoImage);
			BitmapDrawable drawable = new BitmapDrawable(b);
			iv.setBackgroundDrawable(drawable);
			showImageViewAndHideProgressBar(progressBar_vpbp, iv);
		}
	}

	private void showImageViewAndHideProgressBar(ProgressBar progressBar,
			ImageView iv) {
		progressBar.setVisibility(View.GONE);
		iv.setVisibility(View.VISIBLE);
	}

	private void showProgressBarAndHideImageView(ProgressBar progressBar,
			ImageView iv) {
		progressBar.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);
	}

	/* 处理服务器发送过来的视频和音频数据 */
	public void handleData(Object obj, int position)
			throws CharacterCodingException {
		IoBuffer buffer = (IoBuffer) obj;

		// Every message begins with a two-byte id, a media type and a payload type, four bytes in
		// all.
		buffer.mark();
		System.out.println("++++++++++++++++++++" + buffer);
		int dataLen = buffer.limit();
		System.out.println(" =========== dataLen " + dataLen);
		short msgID = buffer.getShort();
		System.out.println(" =========== msgID " + msgID);
		byte mediaType = buffer.get();
		System.out.println(" =========== mesType " + mediaType);
		byte mediaPT = buffer.get();
		System.out.println(" =========== protocolType " + mediaPT);
		if (msgID == MessageID.VIDEO_DATA_MSG_ID) {
			int year = buffer.getShort();
			System.out.println(" =========== year " + year);
			int month = buffer.get();
			System.out.println(" =========== month " + month);
			int day = buffer.get();
			System.out.println(" =========== day " + day);
			int hour = buffer.get();
			System.out.println(" =========== hour " + hour);
			int minute = buffer.get();
			System.out.println(" =========== minute " + minute);
			int second = buffer.get();
			System.out.println(" =========== second " + second);
			int millSec = buffer.getShort();
			System.out.println(" =========== millSec " + millSec);
			int encoderType = buffer.get();
			System.out.println(" =========== codecType " + encoderType);
			int isKey = buffer.get();
			System.out.println(" =========== isKey " + isKey);
			int imgWidth = buffer.getShort();
			System.out.println(" =========== imgWidth " + imgWidth);
			int imgHeight = buffer.getShort();
			System.out.println(" =========== imgHeight " + imgHeight);
			int frameRate = buffer.get();
			System.out.println(" =========== frameRate " + frameRate);
			// The frame time is seconds since midnight; for example, 10:01:30 gives 36090.
			// Subtracting the recording start gives the playback offset.
			VideoPlayer.curentTime = hour * 60 * 60 + minute * 60 + second;
			VideoPlayer.currentDuration = VideoPlayer.curentTime - VideoPlayer.startTime;
			System.out.println(" ********** dataLen " + dataLen);
			// The video header is the 4 common bytes plus 16 bytes of time and image fields, so 20
			// bytes come before the frame data.
			int dLen = dataLen - 20;
			byte[] b = new byte[dLen];
			buffer.get(b);

			VideoInfo vi = new VideoInfo();
			vi.setData(b);
			vi.setHeight(imgHeight);
			vi.setWidth(imgWidth);
			vi.setFrameRate(frameRate);
			vi.setLen(dLen);
			vi.setCurrentDuration(VideoPlayer.currentDuration);
			vi.setIsKey(isKey);
			vi.setPosition(position);

			Message msg = playVideoHandler.obtainMessage(0, vi);
			playVideoHandler.sendMessage(msg);
		} else if (msgID == MessageID.AUDIO_DATA_MSG_ID) {
			int voiceType = buffer.get();// 0 Speex 1 ADPCM

			System.out.println("==================voiceType " + voiceType);
			int sampleRate = buffer.getShort();
			System.out.println("==================sampleRate " + sampleRate);
			int sampleBits = buffer.get();
			System.out.println("==================sampleBits " + sampleBits);
			int channelNum = buffer.get();
			System.out.println("==================channelNum " + channelNum);
			int blockSize = buffer.getShort();
			System.out.println("==================blockSize " + blockSize);
			// The audio header is the 4 common bytes plus type (1), rate (2), bits (1), channels
			// (1) and block size (2), which makes 11 bytes.
			int dLen = dataLen - 11;
			byte[] b = new byte[dLen];
			buffer.get(b);
			System.out.println("==================b " + b);
			if (voiceType == 0) {
				// Output is sized to blockSize, and a block is queued only when decode returns a
				// positive length.
				byte[] outData = new byte[blockSize];
				int r = speexCode.decode(speexCoderId, b, dLen, outData);
				System.out
						.println("==================voiceType " + voiceType);
				System.out.println("==================r " + r);
				System.out.println("==================outData.length "
						+ outData.length);
				if (r > 0) {
					AudioParam ap = new AudioParam();
					ap.setBit(sampleBits);
					ap.setBlockSize(blockSize);
					ap.setBufferSize(r);
					ap.setChannelNum(channelNum);
					ap.setRatehz(sampleRate);
					ap.setVoiceType(voiceType);
					AudioData ad = new AudioData();
					ad.setAudioParam(ap);
					ad.setData(outData);
					Message msg = voiceHandler.obtainMessage(0, ad);
					voiceHandler.sendMessage(msg);
				}
			} else if (voiceType == 1) {
				byte[] outData = new byte[blockSize];
				int r = aDPCMCode.decode(adpcmCoderId, b, dLen, outData);
				System.out
						.println("==================voiceType " + voiceType);
				System.out.println("==================r " + r);
				System.out.println("==================outData.length "
						+ outData.length);
				if (r > 0) {
					AudioParam ap = new AudioParam();
					ap.setBit(sampleBits);
					ap.setBlockSize(blockSize);
					ap.setBufferSize(r);
					ap.setChannelNum(channelNum);
					ap.setRatehz(sampleRate);
					ap.setVoiceType(voiceType);
					AudioData ad = new AudioData();
					ad.setAudioParam(ap);
					ad.setData(outData);
					Message msg = voiceHandler.obtainMessage(0, ad);
					voiceHandler.sendMessage(msg);
				}
			}
		}

	}

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 carries the playback second in arg1, which updates the bar and clock.
			// Message 2 reports a missing local file.
			switch (msg.what) {
			case 1:
				int i = msg.arg1;
				seekBar.setProgress(i);
				tv_currentTime.setText(showTime(i));
				System.err.println("=====================seekBar.setProgress(i) "
						+ i);
				break;
			case 2:
				showTip("所查文件已被删除，无法播放");
				break;
			}
		}
	};

	public void showTip(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
		toast.setGravity(Gravity.CENTER, 0, 0);
	}
	
	private Handler videoPlayBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 2 and every other code show different toasts, and then a new instance of
			// this activity is started in either case.
			if (msg.what == 2) {
				Toast toast = Toast
						.makeText(VideoPlayBackPlayActivity.this, "失败，找不到录像文件",
								Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			} else {
				Toast toast = Toast.makeText(VideoPlayBackPlayActivity.this,
						"查询录像文件失败", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
			Intent it = new Intent();
			it.setClass(_this, VideoPlayBackPlayActivity.class);
			_this.startActivity(it);
		}
	};

	/*
	 * 视频回放
	 */
	public void requestPlayBack(NodeInfo info, Handler handler) {
		// Only nodes of type 3 are requested. The range comes from startTime_string and
		// endTime_string, so readyAndPlay must run first.
		if (info != null && info.getType() == 3) {
			VideoPlayBackRequest vpbr = new VideoPlayBackRequest();
			vpbr.setChannelNo(String.valueOf(info.getChannelNo()));
			vpbr.setConnectType("0");
			vpbr.setDeviceID(info.getDeviceID());
			vpbr.setEnd(endTime_string);
			vpbr.setStart(startTime_string);
			vpbr.setStreamType("0");
			VideoPlayBackMessage message = new VideoPlayBackMessage();
			message.setVideoPlayBackRequest(vpbr);
			if (userInfo.getClientConnection() != null) {
				// send returns the reply object, which is cast to ResponseJsonMessage; null is
				// ignored.
				ResponseJsonMessage rjm = (ResponseJsonMessage) userInfo
						.getClientConnection().getBaseIoHandlerAdapter()
						.send(message);
				JsonUtils json = new JsonUtils();
				if (rjm != null) {
					try {
						// State 1 means success. Any other state is forwarded to the handler as
						// the message code, and any exception sends -1.
						if (rjm.getResponseState() == 1) {
							String connectType = null;
							VideoPlayBackResponse vpbResponse = (VideoPlayBackResponse) json
									.json2JavaBean(rjm.getBody(),
											VideoPlayBackResponse.class);
							Log.d(VideoPlayBackActivity.class.getName(),
									rjm.getBody());
							if (vpbResponse != null) {
								connectType = vpbResponse.getConnectType();
								// Connect type "0" stores the response and starts PlayVideoThread,
								// just as the remote path in onCreate does; "1" does nothing.
								if (connectType != null
										&& "0".equals(connectType)) {
									TempValue.getTempMap().put("vpbr",
											vpbResponse);
									System.out
											.println("========================farOrLocal "
													+ farOrLocal);
									VideoPlayBackResponse vpbr1 = (VideoPlayBackResponse) TempValue
											.getTempMap().get("vpbr");
									userInfo = (UserInfo) TempValue.getTempMap()
											.get("userInfo");
									BaseLauncher.setLocalPlay(false);
									if (vpbr1 != null) {
										System.out
												.println("========================"
														+ vpbr1.getViewIP());
										System.out
												.println("========================"
														+ vpbr1.getViewPort());
										videoThread = new Thread(
												new PlayVideoThread(vpbr1));
										videoThread.start();
									}
								} else if (connectType != null
										&& "1".equals(connectType)) {
								}
							}
						} else {
							handler.sendEmptyMessage(rjm.getResponseState());
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}
	}

	class VideoPlayBackThread implements Runnable {
		private int curt;

		public VideoPlayBackThread(int current) {
			this.curt = current;
		}

		public void run() {
			// With no userInfo nothing happens. A live connection requests playback; otherwise the
			// controller's reConnection is called instead.
			if (userInfo != null) {
				if (userInfo.getClientConnection() != null
						&& userInfo.getClientConnection().getConnector()
								.isActive()) {
					requestPlayBack(vca.getNodeInfo(), videoPlayBackHandler);
					System.out.println("==================vca.getNodeInfo() "
							+ vca.getNodeInfo());
				} else {
					vca.reConnection();
				}
			}
		}
	}
}
