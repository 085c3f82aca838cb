/*
 * Drives a video tab hosted in a VideoCtrlActivity parent: push-to-talk voice, screenshots,
 * recording the stream to a file, and opening playback. A talk-button press sends a voice apply
 * request off the UI thread. Its response state reaches voiceApplyHandler, which on success starts
 * a RecordThread; voiceEncodeHandler encodes that thread's PCM buffers with Speex or ADPCM and
 * sends them over the parent's video client. Screenshots read the "videoImg" bitmap from
 * TempValue. RecordVideoThread appends TempValue queue data to a file until the dialog's cancel
 * sets isRecordFinish and stores the recording's metadata. Workers report results through Handler
 * what codes.
 */
package com.mirolin.mindeye.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adpcm.ADPCMCode;
import com.mirolin.mindeye.android.app.BaseLauncher;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.utils.AndroidEnv;
import com.mirolin.mindeye.android.utils.AndroidUtil;
import com.mirolin.mindeye.android.utils.FileUtils;
import com.mirolin.mindeye.android.utils.MindeyeSQLiteManager;
import com.mirolin.mindeye.android.utils.PhoneUtil;
import com.mirolin.mindeye.android.utils.StringUtils;
import com.mirolin.mindeye.android.utils.ViewUtils;
import com.mirolin.mindeye.android.view.SoundMeter;
import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.common.audio.AudioParam;
import com.mirolin.mindeye.common.video.VideoPlayer;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.VoiceApplyMessage;
import com.mirolin.mindeye.message.protocal.VoiceApplyRequest;
import com.mirolin.mindeye.message.protocal.VoiceMessage;
import com.mirolin.mindeye.message.protocal.VoiceStopMessage;
import com.mirolin.mindeye.message.protocal.VoiceStopRequest;
import com.speex.SpeexCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import org.apache.mina.core.buffer.IoBuffer;

public class TabVideoActivity extends Activity
{
	/**
	 * Interval in milliseconds between volume polls; mPollTask reposts itself this far apart, so
	 * the volume image refreshes a little over three times a second.
	 */
	private static final int POLL_INTERVAL = 300; // 轮询间隔时间毫秒

	//基本参数------------------------------------------
	private UserInfo userInfo;
	/**
	 * Parent activity, read in setContentView. Voice type, video client, node info and the shared
	 * popups all come from it, so it must be set before any listener or worker uses it.
	 */
	private VideoCtrlActivity vca;
	private RelativeLayout vide_ctl_menu;
	private RelativeLayout radioChatPopup;
	/**
	 * Current microphone capture thread; a new one is created for each successful voice apply and
	 * paused when the talk button is released, on onPause or on cancel.
	 */
	private RecordThread recordThread;
	private Thread saveImageThread;
	protected Thread saveImageForVideoList;//抓图
	
	
	//视频-----------------------------------------------
	private  Thread recordVideoThread;//录像
	/**
	 * Stop flag for RecordVideoThread's write loop, set from the UI thread by the dialog's cancel
	 * button; volatile so the worker thread sees the change.
	 */
	private volatile boolean isRecordFinish = false;
	private RadioButton screenshotButton;
	private RadioButton videoTimeButton;
	private RadioButton videoPlayBackButton;
	/**
	 * Frame times saved with the recording's database row by the cancel handler.
	 */
	private int startTime;
	private int endTime;
	
	
	//视频回放数据库存储参数
	private String userName;
	private String dateTime;//抓取时的时间
	/**
	 * Capture time as yyyyMMddHHmmss digits from getSequenceTime, stored alongside dateTime.
	 */
	private String sequenceTime;
	private String videoPath;//录像保存的路径
	private String videoFileName;//录像的文件名
	/**
	 * Random eight-character name of the recording's first-frame image, written by
	 * SaveImageForVideoListThread on its worker thread.
	 */
	public String fileName;//视频首张图片的文件名
	private String imgForVideoListPath;//视频首张图片的路径
	
	/**
	 * Created in onCreate before the listeners are wired; insertVideo writes each finished
	 * recording through it.
	 */
	private MindeyeSQLiteManager mindeyeSQLiteManager;

	//语音-----------------------------------------------
	private ImageView volume;
	/**
	 * Meter started by start() on a temp file and read by mPollTask to choose the volume image.
	 */
	private SoundMeter soundMeter;
	public static final String ROOT_DIRECTORY_NAME = "huiyan"; // SDCard根目录文件夹名
	// 采样率
	private static final int[] mSampleRates = new int[]
	{ 8000, 11025, 22050, 44100 };
	//语音编解码----------------
	private SpeexCode speexCode;
	/**
	 * A second Speex instance, set up for decoding in onCreate; its handle is speexDecoderId.
	 */
	private SpeexCode speexDecoder;
	
	//ADPCM
	private ADPCMCode aDPCMCode;
	/**
	 * Coder handles returned by getCoder in onCreate; -1 until then, and passed to every encode
	 * and release call.
	 */
	private int speexCoderId = -1;
	private int speexDecoderId = -1;
	private int adpcmCoderId = -1;
	
	
	
	
	//抓图
	private Handler saveImageHandle = new SaveImageHandle();

	/**
	 * Receives RecordVideoThread results: what 1 carries a Boolean success, and what 10 means the
	 * queue was empty when recording started.
	 */
	private Handler recordVideoHandle = new RecordVideoHandle();

	// ////////////////////////handler区
	// 休眠定时器
	private Handler mHandler = new Handler();

	// 停止录音
	private Runnable mSleepTask = new Runnable()
	{
		public void run()
		{
			stop();
		}
	};

	// 轮询音量
	private Runnable mPollTask = new Runnable()
	{
		public void run()
		{
			// updateVolumeDisplay truncates this value to an int to pick one of seven images.
			double amp = soundMeter.getAmplitude();
			updateVolumeDisplay(amp);
			// Reposts itself, so polling continues every POLL_INTERVAL ms until stop() removes the
			// callback.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Created as an activity field, so it runs on the UI thread. It receives the response state
	 * that applyVoice posts as the message's what: 1 means the apply succeeded, the other listed
	 * codes toast a reason, and any other value is ignored.
	 */
	private Handler voiceApplyHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{// 申请权限成功，开启语音传输
				// A fresh thread each time, because a paused RecordThread leaves its loop and
				// releases its AudioRecord, and a Thread cannot be started twice.
				recordThread = new RecordThread();
				recordThread.setHandler(voiceEncodeHandler);
				recordThread.start();
			}
			else if (msg.what == 2)
			{
				Toast toast = Toast.makeText(TabVideoActivity.this, "设备ID不存在",
						Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
			else if (msg.what == 3)
			{
				Toast toast = Toast.makeText(TabVideoActivity.this, "通道号不存在",
						Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
			else if (msg.what == 4)
			{
				Toast toast = Toast.makeText(TabVideoActivity.this,
						"没有输入输出设备，或设备被占用", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
			else if (msg.what == 107)
			{
				Toast toast = Toast.makeText(TabVideoActivity.this, "未知错误107",
						Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
		}
	};

	/**
	 * Receives one captured PCM buffer per message, with msg.what holding the byte count read.
	 * Voice type 0 selects Speex, 1 selects ADPCM, and any other type drops the buffer.
	 */
	private Handler voiceEncodeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Each buffer is a clone made by RecordThread, so later reads into its working buffer
			// do not change it.
			byte[] data = (byte[]) msg.obj; // 接收到的数据就是采集的数据
			//speex编码
			if(vca.getVoiceType()==0)
			{
				byte[] outData=new byte[87];
				speexCode.encode(speexCoderId, data, data.length, outData);
				// The parameters describe the raw input: 16-bit mono at 8000 Hz, with msg.what
				// (bytes read) as both block and buffer size.
				AudioParam audioParam = new AudioParam();
				audioParam.setBit(16);
				audioParam.setBlockSize(msg.what);
				audioParam.setChannelNum(1);
				audioParam.setRatehz(RecordThread.SAMPLE_RATE_IN_HZ);
				audioParam.setVoiceType(0);
				audioParam.setBufferSize(msg.what);
				
				AudioData audioData = new AudioData();
				audioData.setData(outData);
				audioData.setAudioParam(audioParam);
				// 包装语音消息包
				VoiceMessage vm = new VoiceMessage();
				vm.setAudioData(audioData);
				
				// The packet goes out only while the parent's video client exists and its
				// connector is active; otherwise this buffer is dropped.
				if (vca.getVideoView() != null
						&& vca.getVideoView().getVmindeyeClient() != null
						&& vca.getVideoView().getVmindeyeClient().getConnector()
								.isActive())
				{
					// 将语音消息发送出去
					vca.getVideoView().getVmindeyeClient().sendData(vm);
				}
			}
			//aDPCM编码
			else if(vca.getVoiceType()==1)
			{
				byte[] outData=new byte[160];
				int r=aDPCMCode.encode(adpcmCoderId, data, data.length, outData);
				System.out.println("adpcm r=========================="+r);
				// A result of zero or less sends nothing for this buffer.
				if(r>0)
				{
					AudioParam audioParam = new AudioParam();
					audioParam.setBit(16);
					audioParam.setBlockSize(msg.what);
					audioParam.setChannelNum(1);
					audioParam.setRatehz(RecordThread.SAMPLE_RATE_IN_HZ);
					audioParam.setVoiceType(1);
					audioParam.setBufferSize(msg.what);
					
					AudioData audioData = new AudioData();
					audioData.setData(outData);
					audioData.setAudioParam(audioParam);
					// 包装语音消息包
					VoiceMessage vm = new VoiceMessage();
					vm.setAudioData(audioData);
					
					if (vca.getVideoView() != null
							&& vca.getVideoView().getVmindeyeClient() != null
							&& vca.getVideoView().getVmindeyeClient().getConnector()
									.isActive())
					{
						// 将语音消息发送出去
						vca.getVideoView().getVmindeyeClient().sendData(vm);
					}
				}
				
			}
			
			
		}
	};// end voiceEncodeHandler

	/**
	 * 录音线程
	 * 
	 */
	public class RecordThread extends Thread
	{
		/**
		 * Used for the AudioRecord below and reported as the rate in each AudioParam.
		 */
		private static final int SAMPLE_RATE_IN_HZ = 8000;
		/**
		 * Loop flag: run sets it true and pauseThread clears it. Once cleared, the loop ends and
		 * the recorder is released.
		 */
		private boolean isRun = false;
		byte[] bytes_pkg;
		/**
		 * At 8000 Hz mono 16-bit, this 960-byte Speex chunk holds 480 samples (60 ms), and the
		 * 640-byte ADPCM chunk in run holds 320 samples (40 ms).
		 */
		int LENGTH = 960;
		int j = 0;
		/**
		 * Holds at most the two latest buffer copies. The handler is sent the first of them, so
		 * reads A, B, C produce messages carrying A, A, B: one read behind after the first.
		 */
		private LinkedList<byte[]> recentBuffers = new LinkedList<byte[]>();
		private Handler handler;
		private int minBufferSize = AudioRecord.getMinBufferSize(
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		/**
		 * Built when the RecordThread object is constructed, on the constructing thread, with the
		 * minimum buffer size for 8000 Hz mono 16-bit.
		 */
		private AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

		/**
		 * Tries each rate in mSampleRates with 8- and 16-bit PCM and with mono and stereo input,
		 * 16 combinations in that order. It returns the first recorder that reaches
		 * STATE_INITIALIZED, or null when none does. minBufferSize is overwritten on every try.
		 */
		public AudioRecord findAudioRecord()
		{
			for (int rate : mSampleRates)
			{
				for (short audioFormat : new short[]
				{ AudioFormat.ENCODING_PCM_8BIT,
						AudioFormat.ENCODING_PCM_16BIT })
				{
					for (short channelConfig : new short[]
					{ AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO })
					{
						try
						{
							Log.d(TabVideoActivity.class.getName(),
									"Attempting rate " + rate + "Hz, bits: "
											+ audioFormat + ", channel: "
											+ channelConfig);
							minBufferSize = AudioRecord.getMinBufferSize(rate,
									channelConfig, audioFormat);
							System.out.println("n-------------------"+minBufferSize);
							// ERROR_BAD_VALUE marks an unsupported combination, which is skipped
							// without constructing a recorder.
							if (minBufferSize != AudioRecord.ERROR_BAD_VALUE)
							{
								// check if we can instantiate and have a success
								AudioRecord recorder = new AudioRecord(
										MediaRecorder.AudioSource.DEFAULT, rate,
										channelConfig, audioFormat,
										minBufferSize);

								if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
									return recorder;
							}
						}
						catch (Exception e)
						{
							Log.e(TabVideoActivity.class.getName(),
									rate + "Exception, keep trying.", e);
						}
					}
				}
			}
			return null;
		}

		//pcm数据*0.5
		void halveSamples(byte[] lin, int off, int len)  
		{
		  for (int i = 0; i + 1 < len; i += 2)
		  {
			// Each 16-bit little-endian sample is shifted right by one with its sign kept: 7 becomes
			// 3, -4 becomes -2, -1 stays -1.
			int j = (short) ((lin[i+off] & 0xff) | lin[i+off+1] << 8);
		    lin[i+off] = (byte) (j >> 1);
		    lin[i+off+1] = (byte) (j >> 9);
		  }
		}
		/**
		 * Does nothing when the recorder failed to initialise. Otherwise it reads fixed-size
		 * chunks chosen by voice type and halves their amplitude. Each read with a positive count
		 * is posted until pauseThread clears isRun; then the recorder is stopped and released.
		 */
		@Override
		public void run()
		{
			super.run();
			if (audioRecord != null
					&& audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
			{
				audioRecord.startRecording();
				int r = 0;
				byte[] buffer = null;
				// The voice type is read once here for the buffer size and again on every pass for
				// the read length.
				if(vca.getVoiceType()==0)
				{
					buffer = new byte[LENGTH];
				}
				else if(vca.getVoiceType()==1)
				{
					buffer = new byte[640];
				}
				
				isRun = true;
				while (isRun)
				{
					r = 0;
					if(vca.getVoiceType()==0)
					{
						r = audioRecord.read(buffer, 0, LENGTH);
						halveSamples(buffer,0,LENGTH);
					}
					else if(vca.getVoiceType()==1)
					{
						r = audioRecord.read(buffer, 0, 640);
						halveSamples(buffer,0,640);
					}
					if (r > 0)
					{
						if (r > 0)
						{
							// Copied because buffer is reused by the next read while the message
							// is still waiting for the UI thread.
							bytes_pkg = buffer.clone();
							if (recentBuffers.size() >= 2)
							{
								recentBuffers.removeFirst();
							}
							recentBuffers.add(bytes_pkg);
							// 将采集好的数据推送出去
								handler.sendMessage(handler.obtainMessage(r,
										recentBuffers.getFirst()));
						}
					}// r>0
				}
				// Reached only after pauseThread; the released recorder means this object cannot
				// record again.
				audioRecord.stop();
				audioRecord.release();
			}
		}

		public void pauseThread()
		{
			isRun = false;
		}

		public void startThread()
		{
			if (!isRun)
			{
				super.start();
			}
		}

		public Handler getHandler()
		{
			return handler;
		}

		public void setHandler(Handler handler)
		{
			this.handler = handler;
		}
	}

	/**
	 * The layout is inflated first so that the no-argument setContentView can find the buttons and
	 * wire them. The Speex encoder, Speex decoder and ADPCM encoder set up afterwards keep their
	 * handles until releaseSpeexCoder runs in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_video);
		mindeyeSQLiteManager = new MindeyeSQLiteManager(this);
		setContentView();
		//speex编码的初始化
		speexCode = new SpeexCode();
		speexCode.initUnit(0);
		speexCoderId = speexCode.getCoder(0, 6);//speex编码
		
		speexDecoder = new SpeexCode();
		speexDecoder.initUnit(1);
		speexDecoderId = speexDecoder.getCoder(1, 0);//speex解码
		
		//adpcm
		
		aDPCMCode = new ADPCMCode();
		aDPCMCode.initUnit(0);
		adpcmCoderId=aDPCMCode.getCoder(0, 6);//adpcm编码
	}

	public void setContentView()
	{
		// getParent() is the activity hosting this tab; the cast assumes it is a
		// VideoCtrlActivity.
		vca = (VideoCtrlActivity) this.getParent();

		// The logged-in user is read from the shared TempValue map under "userInfo"; file paths
		// and voice requests use its account.
		userInfo = (UserInfo) TempValue.getTempMap().get("userInfo");
		// 视频
		final RadioButton videoButton = (RadioButton) findViewById(R.id.video_mode_btn);
		vide_ctl_menu = vca.getVide_ctl_menu();
		videoButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							vide_ctl_menu.setVisibility(View.VISIBLE);

						}
						else
						{
							vide_ctl_menu.setVisibility(View.GONE);
						}
						videoButton.setChecked(false);
						videoButton.setFocusable(false);

					}
				});
		// 语音
		final RadioButton radioButton = (RadioButton) findViewById(R.id.voice_mode_btn);
		radioChatPopup = vca.getRadioChatPopup();
		volume = (ImageView) radioChatPopup.findViewById(R.id.volume);
		soundMeter = new SoundMeter();
		radioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{

						if (isChecked)
						{
							if (TempValue.getTempMap().get("userInfo") != null)
							{
								UserInfo userInfo = (UserInfo) TempValue
										.getTempMap().get("userInfo");
								String accountRight = userInfo
										.getLoginResponseBean()
										.getAccountRight();
								// The third character of the account right string is the voice
								// right, so the string needs at least three characters. A value
								// other than "0" or "1" leaves the button checked with no popup.
								String voiceRight = String.valueOf(accountRight
										.charAt(2));

								System.out.println("voiceRight " + voiceRight);
								if (voiceRight.equals("0"))
								{
									radioButton.setChecked(false);
									Toast.makeText(TabVideoActivity.this,
											"当前账号无对讲权限", Toast.LENGTH_SHORT)
											.show();
								}
								else if (voiceRight.equals("1"))
								{
									radioChatPopup.setVisibility(View.VISIBLE);
									// Vibration pattern: no delay, then 100 ms of vibration.
									long[] pattern = new long[] {0,100};
									AndroidUtil.Vibrate(TabVideoActivity.this,
											pattern, false);
								}
							}

						}
						else
						{
							radioChatPopup.setVisibility(View.GONE);
							stop();
						}

					}
				});
		Button btn_video_ctr_talk = (Button) radioChatPopup
				.findViewById(R.id.btn_video_ctr_talk);
		// 开始录音
		btn_video_ctr_talk.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The press and the release each run their network request on a new thread,
				// keeping it off the UI thread.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					VideoPlayer.isShowAudio = false;
					System.out.println("TalkImageViewTouchListener==ACTION_DOWN ");
					new Thread(new ApplyVoiceThread(
							VideoCtrlActivity.current)).start();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					System.out.println("TalkImageViewTouchListener==ACTION_UP");
					VideoPlayer.isShowAudio = true;
					vca.setHasVoice(false);
					if (recordThread != null)
					{
						recordThread.pauseThread();
					}
					new Thread(new StopVoiceThread(
							VideoCtrlActivity.current)).start();
				}
				// Returning false leaves the event to the button's own touch handling as well.
				return false;
			}
		});

		ImageView iv_cannel = (ImageView) radioChatPopup
				.findViewById(R.id.iv_cannel);
		iv_cannel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				radioChatPopup.setVisibility(View.GONE);
				long[] pattern = new long[] { 0, 100 };
				AndroidUtil.Vibrate(TabVideoActivity.this, pattern, false);
				stop();
				// Unchecking the voice button fires its listener when the button was checked; that
				// listener hides the popup and calls stop() a second time.
				radioButton.setChecked(false);
				vca.setHasVoice(false);
				if (recordThread != null)
				{
					recordThread.pauseThread();
				}
				recordThread = null;
			}
		});
		// 抓拍
		screenshotButton = (RadioButton) findViewById(R.id.screenshot_mode_btn);
		screenshotButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							if (!PhoneUtil.isSDCard())
							{// 判断SDCard是否存在
								showSDCardTip();
								return;
							}

							if (!PhoneUtil.isSDFreeSize())
							{// 判断SDCard空间是否足够
								showSDCardSizeTip();
								return;
							}

							// The save runs off the UI thread and reports back through
							// saveImageHandle, which unchecks this button.
							saveImageThread = new Thread(new SaveImageThread(
									saveImageHandle));
							saveImageThread.start();
						}

					}
				});
		// 录像事件判断
		videoTimeButton = (RadioButton) findViewById(R.id.videoTime_mode_btn);
		videoTimeButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							if (!PhoneUtil.isSDCard())
							{// 判断SDCard是否存在
								showSDCardTip();
								return;
							}
							if (!PhoneUtil.isSDFreeSize())
							{// 判断SDCard空间是否足够
								showSDCardSizeTip();
								return;
							}

							BaseLauncher.setRecordVideo(true);//begin the recordVideo
							Log.d("BaseLauncher", "BaseLauncher.setRecordVideo(true) " + BaseLauncher.getRecordVideo());
							
							// Saves the current frame as the recording's list thumbnail, setting
							// fileName and imgForVideoListPath; this runs concurrently with the
							// dialog and the write thread.
							saveImageForVideoList = new Thread(new SaveImageForVideoListThread(
									saveImageHandle));
							saveImageForVideoList.start();
							
							AlertDialog.Builder builder = new AlertDialog.Builder(
									TabVideoActivity.this);
							builder.setMessage("录像中......");
							builder.setNegativeButton("取消录像",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
											
											// Ends RecordVideoThread's loop; that thread then
											// closes the file and posts its result to
											// recordVideoHandle.
											isRecordFinish = true;
											
											
											BaseLauncher.setRecordVideo(false);//finish the recordVideo
											Log.d("BaseLauncher", "BaseLauncher.setRecordVideo(false) " + BaseLauncher.getRecordVideo());
											
											
											// The first and last entries of tempTimeList become the
											// stored start and end times; both are 0 when no frame
											// time was recorded.
											int n = TempValue.tempTimeList.size();
											startTime = n > 0 ? TempValue.tempTimeList.get(0) : 0;
											endTime = n > 0 ? TempValue.tempTimeList.get(n-1) : 0;
											
											System.out.println("startTime " + startTime);
											System.out.println("endTime " + endTime);
											
											// videoFileName, videoPath, dateTime and sequenceTime were
											// set by the RecordVideoThread constructor, which ran
											// on this thread when recording began.
											insertVideo(userName, videoFileName + ".x264", videoPath, dateTime, sequenceTime, imgForVideoListPath, startTime, endTime, VideoPlayer.maxPosition);
											TempValue.tempTimeList.clear();
											
										}
									});
							builder.create();
							builder.show();

							// 新的录像开始前清除上次的结束标志
							isRecordFinish = false;
							// The RecordVideoThread constructor runs here on the UI thread,
							// opening the file and setting the name, path and time fields that the
							// cancel handler stores.
							recordVideoThread = new Thread(
									new RecordVideoThread(recordVideoHandle));
							recordVideoThread.start();
						}
					}
				});
		
		//视频回放
		videoPlayBackButton = (RadioButton) findViewById(R.id.video_playback_mode_btn);
		videoPlayBackButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Unchecked right away, so the button acts as a plain click.
				videoPlayBackButton.setChecked(false);
				
		    	Intent intent = new Intent();
				intent.setClass(TabVideoActivity.this, VideoPlayBackChooseActivity.class);
    			startActivity(intent);
    			
    			// The parent is stored in TempValue under "vca" just before it is finished.
    			TempValue.getTempMap().put("vca", vca);
    			vca.finish();
			}
			
		});

	}

	/**
	 * Background task for a talk-button press. When the user's client connection is missing or
	 * inactive, it asks the parent to reconnect and sends no apply in that run. Otherwise
	 * applyVoice posts the server's answer to voiceApplyHandler.
	 */
	class ApplyVoiceThread implements Runnable
	{
		private int curt;

		public ApplyVoiceThread(int current)
		{
			curt = current;
		}

		public void run()
		{
			if (userInfo != null)
			{
				if (userInfo.getClientConnection() == null
						|| !userInfo.getClientConnection().getConnector()
								.isActive())
				{
					vca.reConnection();
				}
				else
				{
					applyVoice(vca.getNodeInfo(), voiceApplyHandler);
				}
			}
		}
	}

	/**
	 * Uses the same connection check as ApplyVoiceThread, then sends a voice stop request; started
	 * on release of the talk button and by every stop() call.
	 */
	class StopVoiceThread implements Runnable
	{
		private int curt;

		public StopVoiceThread(int current)
		{
			curt = current;
		}

		public void run()
		{
			if (userInfo != null)
			{
				if (userInfo.getClientConnection() == null
						|| !userInfo.getClientConnection().getConnector()
								.isActive())
				{
					vca.reConnection();
				}
				else
				{
					stopVoice(vca.getNodeInfo());
				}
			}
		}
	}

	/**
	 * Capture stops; the coders, which only onCreate creates, are released at destroy.
	 */
	protected void onPause()
	{
		super.onPause();
		// Both popups are hidden and capture is paused; RecordThread releases its recorder once
		// its loop ends.
		vide_ctl_menu.setVisibility(View.GONE);
		radioChatPopup.setVisibility(View.GONE);
		if (recordThread != null)
		{
			recordThread.pauseThread();
		}

	}
	
	 protected void onStop()
	    {
	    	super.onStop();
	    	// tempTimeList is shared through TempValue; clearing it here and in onDestroy keeps
	    	// times from one visit out of a later recording row.
	    	TempValue.tempTimeList.clear();
	    }

	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the three coder handles made in onCreate.
		releaseSpeexCoder();
		saveImageHandle = null;
		saveImageThread = null;
		TempValue.tempTimeList.clear();
	}

	public void showTip(String str)
	{
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
		toast.setGravity(Gravity.TOP, 0, 0);
	}

	/**
	 * Prepares <SD card>/ROOT_DIRECTORY_NAME/userRadio/<account>/temp.amr, creating the directory
	 * when missing. Once the file exists, it starts the sound meter and volume polling on it; a
	 * createNewFile failure is only logged.
	 */
	public void saveTempVoiceFile()
	{
		File voiceDir = new File(AndroidEnv.SDCARD_PATH + "/"
				+ TabVideoActivity.ROOT_DIRECTORY_NAME + "/userRadio/"
				+ userInfo.getAccount() + "/");
		if (!voiceDir.isDirectory())
		{
			voiceDir.mkdirs();
		}
		File file = new File(voiceDir.getAbsolutePath() + "/" + "temp" + ".amr");
		if (!voiceDir.isFile())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (file.isFile())
		{
			start(file.getAbsolutePath());
		}
	}

	/**
	 * 显示SDCard不存在提示
	 */
	public void showSDCardTip()
	{
		ViewUtils utils = new ViewUtils(this);
		utils.showToast(R.string.sdcard_is_unavailable);
	}

	/**
	 * 显示SDCard空间不足提示
	 */
	public void showSDCardSizeTip()
	{
		ViewUtils utils = new ViewUtils(this);
		utils.showToast(R.string.sdcard_is_not_free_size);
	}

	public void showSaveImageResult(boolean result)
	{
		if (result)
		{
			ViewUtils utils = new ViewUtils(this);
			utils.showToast(R.string.video_ctl_screenshot_success);
		}
		else
		{
			ViewUtils utils = new ViewUtils(this);
			utils.showToast(R.string.video_ctl_screenshot_error);
		}
		// Unchecking lets the next tap check the radio button again and fire its listener.
		screenshotButton.setFocusable(false);
		screenshotButton.setChecked(false);
	}

	public void showRecordVideoResult(boolean result)
	{
		if (result)
		{
			ViewUtils utils = new ViewUtils(this);
			utils.showToast(R.string.video_ctl_record_success);
		}
		else
		{
			ViewUtils utils = new ViewUtils(this);
			utils.showToast(R.string.video_ctl_record_error);
		}
		videoTimeButton.setFocusable(false);
		videoTimeButton.setChecked(false);
	}
	
	/**
	 * Builds a yyyyMMddHHmmss string from the current local time, zero-padding each field below
	 * 10. Time.month is 0-based, so month field 2 becomes "03".
	 */
	private String getSequenceTime()
    {
    	Time t;
    	t = new Time();
    	t.setToNow();
    	
    	int year = t.year;
    	int month = t.month + 1;
    	int date = t.monthDay;
    	int hour = t.hour;
    	int minute = t.minute;
    	int second = t.second;
    	
    	
    	String Year = String.valueOf(year);
    	String Month = String.valueOf(month);
    	String Date = String.valueOf(date);
    	String Hour = String.valueOf(hour);
    	String Minute = String.valueOf(minute);
    	String Second = String.valueOf(second);
    	
    	if(month < 10)
    		Month = "0" + month;
    	if(date < 10)
    		Date = "0" + date;
    	if(hour < 10)
    		Hour = "0" + hour;
    	if(minute < 10)
    		Minute = "0" + minute;
    	if(second < 10)
    		Second = "0" + second;
    	
    	return Year + Month + Date + Hour + Minute + Second;
    }
	
	
	/**
	 * Saves the latest frame, read from TempValue under "videoImg", as a randomly named image
	 * under ROOT_DIRECTORY_NAME/userImg/<account>/ and posts what 1 with the Boolean result. A
	 * missing key posts what 10, and a key mapped to null posts nothing.
	 */
	class SaveImageThread implements Runnable
	{
		private Handler handler;

		public SaveImageThread(Handler handler)
		{
			this.handler = handler;
		}

		public void run()
		{

			if (TempValue.getTempMap().containsKey("videoImg"))
			{
				Bitmap bitmap = (Bitmap) TempValue.getTempMap().get("videoImg");
				if (bitmap != null)
				{
					String file_name = StringUtils.getRandomString(8);
					boolean result = new FileUtils()
							.saveBitmap(ROOT_DIRECTORY_NAME + "/userImg/"
									+ userInfo.getAccount() + "/", file_name,
									bitmap);
					Message msg = handler.obtainMessage(1, result);
					handler.sendMessage(msg);
				}
			}
			else
			{
				handler.sendEmptyMessage(10);
			}
		}

	}
	
	/**
	 * Passes the recording row straight to MindeyeSQLiteManager; fileName here is the parameter,
	 * not the field.
	 */
	public void insertVideo(String userName,String fileName,String videoPath,
			String dateTime,String sequenceTime,String imgForVideoListPath,int startTime,int endTime,int maxPosition)
	{
		mindeyeSQLiteManager.insert(userName, fileName, videoPath, dateTime, sequenceTime, imgForVideoListPath,
				startTime, endTime, maxPosition);
	}

	/**
	 * Works like SaveImageThread but stores the recording's thumbnail under UserImgForVideoList.
	 * On success it only sets fileName and imgForVideoListPath and sends no message; a missing key
	 * posts what 11.
	 */
	class SaveImageForVideoListThread implements Runnable
	{
		private Handler saveImageHandle;

		public SaveImageForVideoListThread(Handler saveImageHandle)
		{
			this.saveImageHandle = saveImageHandle;
		}

		public void run()
		{

			if (TempValue.getTempMap().containsKey("videoImg"))
			{
				Bitmap bitmap = (Bitmap) TempValue.getTempMap().get("videoImg");
				if (bitmap != null)
				{
					fileName = StringUtils.getRandomString(8);
					imgForVideoListPath = AndroidEnv.SDCARD_PATH + "/"
							+ ROOT_DIRECTORY_NAME + "/UserImgForVideoList/"
							+ userInfo.getAccount() + "/" + fileName + ".png";
					new FileUtils()
							.saveBitmap(ROOT_DIRECTORY_NAME + "/UserImgForVideoList/"
									+ userInfo.getAccount() + "/", fileName,
									bitmap);
				}
			}
			else
			{
				saveImageHandle.sendEmptyMessage(11);
			}
		}

	}

	/**
	 * Turns SaveImageThread and SaveImageForVideoListThread codes into toasts: 1 carries the
	 * Boolean save result, while 10 and 11 mean no frame was stored. For every code, the
	 * screenshot button is unchecked.
	 */
	@SuppressLint("HandlerLeak")
	class SaveImageHandle extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				showSaveImageResult((Boolean) msg.obj);
			}
			else if (msg.what == 10)
			{
				ViewUtils utils = new ViewUtils(TabVideoActivity.this);
				utils.showToast(R.string.video_ctl_screenshot_empty);
			}
			else if (msg.what == 11)
			{
				ViewUtils utils = new ViewUtils(TabVideoActivity.this);
				utils.showToast(R.string.video_ctl_screenshot_empty_11);
			}
			screenshotButton.setFocusable(false);
			screenshotButton.setChecked(false);
		}
	}

	/**
	 * Toasts RecordVideoThread results: 1 carries a Boolean, and 10 means the queue was empty at
	 * start. For every code, the record button is unchecked.
	 */
	@SuppressLint("HandlerLeak")
	class RecordVideoHandle extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				showRecordVideoResult((Boolean) msg.obj);
			}
			else if (msg.what == 10)
			{
				ViewUtils utils = new ViewUtils(TabVideoActivity.this);
				utils.showToast(R.string.video_ctl_record_empty);
			}
			videoTimeButton.setFocusable(false);
			videoTimeButton.setChecked(false);
		}
	}

	/**
	 * Writes the stream to <SD card>/ROOT_DIRECTORY_NAME/userData/<account>/<millisecond
	 * time>.x264.
	 */
	class RecordVideoThread implements Runnable
	{
		private Handler handler;
		private RandomAccessFile randomFile = null;

		public RecordVideoThread(Handler handler)
		{
			this.handler = handler;

			// The millisecond timestamp becomes the file name and is shared with the cancel
			// handler through videoFileName.
			videoFileName = String.valueOf(System.currentTimeMillis());
			File videoDir = new File(AndroidEnv.SDCARD_PATH + "/"
					+ ROOT_DIRECTORY_NAME + "/userData/"
					+ userInfo.getAccount() + "/");
			if (!videoDir.isDirectory())
			{
				videoDir.mkdirs();
			}

			File file = new File(videoDir.getAbsoluteFile() + "/"
					+ videoFileName + ".x264");
			
			if (file != null)
			{
				try
				{
					// Mode "rw" creates the file when absent. If opening fails, a failure is
					// posted and randomFile stays null, so run writes nothing.
					randomFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
					Message msg = handler.obtainMessage(1, false);
					handler.sendMessage(msg);
				}
			}
			
			userName = userInfo.getAccount();
			videoPath = videoDir.getAbsoluteFile() + "/" + videoFileName + ".x264";
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			dateTime = sDateFormat.format(new java.util.Date());
			sequenceTime = getSequenceTime();
			
		}

		/**
		 * If the queue is empty when the thread starts, it posts what 10 and writes nothing.
		 * Otherwise it loops until isRecordFinish, each pass appending one queued array when the
		 * queue is non-empty. It then closes the file and posts what 1 with whether randomFile is
		 * still set.
		 */
		public void run()
		{
			if (TempValue.getTempQueue().size() > 0)
			{
				// A cancel that came before this thread ran ends it here without a result message.
				if (isRecordFinish)
				{
					return;
				}
				while (!isRecordFinish)
				{
					try
					{
						if (randomFile != null)
						{
							long fileLength = randomFile.length();
							// Seeking to the current length makes each write an append.
							randomFile.seek(fileLength);
							byte[] data = null;
							if (TempValue.getTempQueue().size() > 0)
							{
								try
								{
									data = TempValue.getTempQueue().take();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								randomFile.write(data);
								System.out.println("##############data " + IoBuffer.wrap(data));

							}
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// An I/O error ends the loop and closes the file here; the file is then
						// dropped, so the end reports a failure.
						isRecordFinish = true;
						try
						{
							randomFile.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
							Message msg = handler
									.obtainMessage(1, false);
							handler.sendMessage(msg);
						}
						randomFile = null;
					}
				}
				if (randomFile != null)
				{
					try
					{
						randomFile.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Message msg = handler
								.obtainMessage(1, false);
						handler.sendMessage(msg);
					}
				}

				// A file that could not be opened or written reports a failure.
				Message msg = handler.obtainMessage(1, randomFile != null);
				handler.sendMessage(msg);
			}
			else
			{
				handler.sendEmptyMessage(10);
			}
		}
	}

	/**
	 * Big-endian split: i = 0 takes bits 8 to 15 and i = 1 bits 0 to 7, so 0x1234 gives {0x12,
	 * 0x34} and -1 gives {0xFF, 0xFF}.
	 */
	public static byte[] shortToByteArray(short s)
	{
		byte[] targets = new byte[2];
		for (int i = 0; i < 2; i++)
		{
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >>> offset) & 0xff);
		}
		return targets;
	}

	// 申请语音传输
	public void applyVoice(NodeInfo nodeInfo, Handler handler)
	{
		// Only a node of type 3 leads to a request; any other node, or null, sends and posts
		// nothing, so the talk press has no effect.
		if (nodeInfo != null
				&& nodeInfo.getType() == 3)
		{
			// 封装语音传输申请请求bean
			VoiceApplyRequest voiceApplyRequest = new VoiceApplyRequest();
			voiceApplyRequest.setAccount(userInfo.getAccount());
			voiceApplyRequest.setChannelNo(String.valueOf(nodeInfo
					.getChannelNo()));
			voiceApplyRequest.setDeviceID(nodeInfo.getDeviceID());
			// 封装语音传输申请消息包
			VoiceApplyMessage vm = new VoiceApplyMessage();
			vm.setVoiceApplyRequest(voiceApplyRequest);
			ResponseJsonMessage message = null;

			if (vca.getVideoView() != null
					&& vca.getVideoView().getVmindeyeClient() != null)
			{
				// 发送语音传输申请数据
				message = (ResponseJsonMessage) vca.getVideoView().getVmindeyeClient()
						.sendBinary(vm);
				// A null response posts nothing, so no capture starts and no toast appears.
				if (message != null)
				{
					try
					{
						// The response state becomes the message's what, which voiceApplyHandler
						// maps to starting capture or to a toast.
						handler.sendEmptyMessage(message.getResponseState());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		}
	}

	// 停止语音传输申请
	public void stopVoice(NodeInfo nodeInfo)
	{
		// Follows the same type 3 rule as applyVoice; the server's answer is kept in message but
		// not acted on.
		if (nodeInfo != null
				&& nodeInfo.getType() == 3)
		{
			VoiceStopRequest stopRequest = new VoiceStopRequest();
			stopRequest.setAccount(userInfo.getAccount());
			stopRequest.setChannelNo(String.valueOf(nodeInfo.getChannelNo()));
			stopRequest.setDeviceID(nodeInfo.getDeviceID());
			VoiceStopMessage stopMessage = new VoiceStopMessage();
			stopMessage.setVoiceStopRequest(stopRequest);
			ResponseJsonMessage message = null;
			if (vca.getVideoView() != null
					&& vca.getVideoView().getVmindeyeClient() != null)
			{
				message = (ResponseJsonMessage) vca.getVideoView().getVmindeyeClient()
						.sendBinary(stopMessage);
			}
		}
	}
	// ///////////////////////////////////////////////////录音开始处

	private void start(String name)
	{
		soundMeter.start(name);
		// The first volume poll runs one interval after the meter starts.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Cancels pending sleep and poll callbacks so the volume image stops updating, resets it to
	 * the lowest level, and sends a voice stop request off the UI thread.
	 */
	private void stop()
	{
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		soundMeter.stop();
		volume.setImageResource(R.drawable.amp1);
		new Thread(new StopVoiceThread(VideoCtrlActivity.current)).start();
	}

	/**
	 * The amplitude is truncated to an int, and each image covers two levels: 0 to 1 shows amp1,
	 * up to 10 to 11 for amp6. Values of 12 and above, and negative values, show amp7; for example
	 * 5.7 becomes 5 and shows amp3.
	 */
	private void updateVolumeDisplay(double signalEMA)
	{
		switch ((int) signalEMA)
		{
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);
				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}

	
	//释放speex编码器
	public void releaseSpeexCoder()
	{
		// The encoder handles speexCoderId and adpcmCoderId and the decoder handle speexDecoderId are released here.
		if(speexCode!=null)
		{
			speexCode.releaseCoder(1, speexCoderId);
		}
		if(speexDecoder!=null)
		{
			speexDecoder.releaseCoder(1, speexDecoderId);
		}
		if(aDPCMCode!=null)
		{
			aDPCMCode.releaseCoder(1, adpcmCoderId);
		}
	}

	public VideoCtrlActivity getVca()
	{
		return vca;
	}

	public void setVca(VideoCtrlActivity vca)
	{
		this.vca = vca;
	}
}
