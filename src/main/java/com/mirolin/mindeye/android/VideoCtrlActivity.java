/*
 * Video monitoring screen: it plays one camera's stream, hosts tabs built by THVideoCtl, and sends
 * pan-tilt-zoom commands. The user, node list and position come from TempValue, and the screen
 * puts its menu and popup layouts there. openVideo builds a VideoView on a worker thread. Video
 * frames reach playVideoHandler, which queues them in VideoPlayer's static dataQueue and starts
 * the player. Audio reaches voiceHandler, which queues it the same way, and decoded bitmaps come
 * back through showVideoHandler. closeVideo stops the player and closes the client; each PTZ
 * method is a sendPTZ call over that client.
 */
package com.mirolin.mindeye.android;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.service.VideoView;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.view.THVideoCtl;
import com.mirolin.mindeye.android.view.TreeElement;
import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.common.service.LoginControl;
import com.mirolin.mindeye.common.video.VideoInfo;
import com.mirolin.mindeye.common.video.VideoPlayer;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.YunCtlMapMessage;
import com.mirolin.mindeye.message.protocal.YunCtlMapRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频监控界面：上面是视频画面和各功能层，下面是视频、云台、地图三个标签页
 */
public class VideoCtrlActivity extends TabActivity
{
	/**
	 * 打开视频标识，媒体连接发来的消息以它为 what
	 */
	public static int current = 0;

	// 云台指令（1507 opCmd）
	public static final int PTZ_STOP = 0;
	/**
	 * These values, 0 to 11, go out unchanged as opCmd through sendPTZ; only PTZ_SPEED carries a
	 * parameter map.
	 */
	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_ZOOM_IN = 5;
	public static final int PTZ_ZOOM_OUT = 6;
	public static final int PTZ_IRIS_OPEN = 7;
	public static final int PTZ_IRIS_CLOSE = 8;
	public static final int PTZ_FOCUS_FAR = 9;
	public static final int PTZ_FOCUS_NEAR = 10;
	public static final int PTZ_SPEED = 11;

	private UserInfo userInfo;
	private NodeInfo nodeInfo;
	private VideoView videoView;
	private VideoPlayer videoPlayer;
	private ImageView videoImage;
	private RelativeLayout vide_ctl_menu;
	private RelativeLayout radioChatPopup;
	private RelativeLayout yun_ctl;
	private RelativeLayout speed_layer;
	private RelativeLayout zl_layer;
	// 设备语音的编码类型：0 speex，1 adpcm
	private int voiceType = 0;
	/**
	 * Set by voiceHandler on every audio packet; setHasVoice lets other code reset it.
	 */
	private boolean hasVoice = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_ctrl);
		videoImage = (ImageView) findViewById(R.id.videoImage);
		vide_ctl_menu = (RelativeLayout) findViewById(R.id.vide_ctl_menu);
		radioChatPopup = (RelativeLayout) findViewById(R.id.radioChatPopup);
		yun_ctl = (RelativeLayout) findViewById(R.id.ctl_layer);
		speed_layer = (RelativeLayout) findViewById(R.id.speed_layer);
		zl_layer = (RelativeLayout) findViewById(R.id.zl_layer);
		// Put in TempValue so code that holds only the shared map can reach these layouts.
		TempValue.getTempMap().put("videoCtlMenu", vide_ctl_menu);
		TempValue.getTempMap().put("radioChatPopup", radioChatPopup);

		userInfo = (UserInfo) TempValue.getTempMap().get("userInfo");
		List<TreeElement> nodeList = (List<TreeElement>) TempValue.getTempMap().get("nodeList");
		// position must index into nodeList; a missing position throws when unboxed.
		nodeInfo = nodeList.get((Integer) TempValue.getTempMap().get("position")).getNodeInfo();
		TextView title = (TextView) findViewById(R.id.videoCtl_title);
		// Joins the parent name from TempValue and the node name with a space; a missing parent
		// name shows as the text null.
		title.setText(TempValue.getTempMap().get("parentNodeName") + " " + nodeInfo.getName());

		// Created before the first openVideo call, because playVideoHandler uses it for every
		// frame.
		videoPlayer = new VideoPlayer();
		new THVideoCtl(this).show(getTabHost());

		findViewById(R.id.video_play_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Restarts playback: the old stream is closed before a new VideoView is asked for.
				closeVideo();
				openVideo();
			}
		});
		findViewById(R.id.video_stop_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeVideo();
			}
		});
		// Playback starts as soon as the screen is created, without a tap.
		openVideo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// videoImg is removed so the shared map stops holding the last frame after this screen is
		// gone.
		closeVideo();
		TempValue.getTempMap().remove("videoImg");
	}

	/**
	 * 702 申请视频后在媒体连接上取流，都在工作线程里做
	 */
	private void openVideo()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Built and run off the main thread. The handlers it gets were created with this
				// activity on the main thread, so the messages they receive are handled there.
				VideoView vv = new VideoView(uiHandler, userInfo.getClientConnection(), nodeInfo);
				// current is read when the thread runs, so the stream is tagged with whatever the
				// static holds at that moment.
				vv.setCurrent(current);
				vv.setVoiceHandler(voiceHandler);
				// Assigned before show is called, so closeVideo and sendPTZ see this view from
				// then on.
				videoView = vv;
				vv.show(playVideoHandler);
			}
		}).start();
	}

	/**
	 * 停止播放并关闭媒体连接
	 */
	private void closeVideo()
	{
		videoPlayer.stop();
		// Before openVideo's thread has set videoView, or while it has no client, only the player
		// is stopped.
		if (videoView != null && videoView.getVmindeyeClient() != null)
		{
			videoView.getVmindeyeClient().close();
		}
	}

	/**
	 * 登录连接断开时重连登录服务器并重新登录（在工作线程里调用），结果交给 uiHandler
	 */
	public void reConnection()
	{
		ClientConnection clientConnection = userInfo.getClientConnection();
		// Logs in again only when the reconnect succeeds; on failure nothing is sent to uiHandler.
		if (clientConnection.connection())
		{
			LoginControl loginControl = new LoginControl();
			loginControl.setClientConnection(clientConnection);
			// The login result code becomes the message's what, so uiHandler shows a toast for any
			// code other than 1.
			uiHandler.sendEmptyMessage(loginControl.login(userInfo.getAccount(), userInfo.getPwd()));
		}
	}

	// 视频申请或重新登录失败的提示
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// what 1 is silent; any other value appears in the toast, e.g. what 3 shows 视频连接失败(3).
			if (msg.what != 1)
			{
				Toast toast = Toast.makeText(VideoCtrlActivity.this, "视频连接失败(" + msg.what + ")",
						Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
		}
	};

	// 收到的视频帧交给播放器解码
	@SuppressLint("HandlerLeak")
	private Handler playVideoHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 关闭时或销毁后（如重建）还在路上的帧不再启动播放器
			if (isFinishing() || isDestroyed())
			{
				return;
			}
			videoPlayer.setCurrent(current);
			videoPlayer.setVideoHandler(showVideoHandler);
			// Counter and queue are static fields of VideoPlayer, shared with voiceHandler, which
			// adds audio to the same queue.
			VideoPlayer.videoPacketCount++;
			VideoPlayer.dataQueue.add((VideoInfo) msg.obj);
			// Called for every frame, not once; the player's current and video handler are set
			// again just before each call.
			videoPlayer.start();
		}
	};

	// 设备的声音交给播放器
	@SuppressLint("HandlerLeak")
	private Handler voiceHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			AudioData ad = (AudioData) msg.obj;
			// Each audio packet overwrites voiceType, so getVoiceType returns the type of the
			// latest packet.
			voiceType = ad.getAudioParam().getVoiceType();
			hasVoice = true;
			VideoPlayer.audioPacketCount++;
			VideoPlayer.dataQueue.add(ad);
		}
	};

	// 显示解码后的画面，最新一帧留给抓拍和录像封面
	@SuppressLint("HandlerLeak")
	private Handler showVideoHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bitmap b = (Bitmap) msg.obj;
			if (b != null)
			{
				// Every decoded frame replaces videoImg, so the map holds only the newest; a null
				// bitmap leaves both the map and the view unchanged.
				TempValue.getTempMap().put("videoImg", b);
				videoImage.setImageBitmap(b);
			}
		}
	};

	/**
	 * 在媒体连接上发云台指令（1507）
	 */
	private void sendPTZ(int opCmd, Map<String, Object> param)
	{
		// Without a video view or client the command is dropped silently, e.g. a direction tapped
		// before openVideo's thread has set videoView.
		if (videoView != null && videoView.getVmindeyeClient() != null)
		{
			YunCtlMapRequest request = new YunCtlMapRequest();
			// Device type and channel come from the node picked in onCreate, so commands always
			// address the camera on screen.
			request.setDeviceType(nodeInfo.getType());
			request.setChannelNo(nodeInfo.getChannelNo());
			request.setOpCmd(opCmd);
			request.setOpCmdParam(param);
			YunCtlMapMessage message = new YunCtlMapMessage();
			message.setYunCtlMapRequest(request);
			videoView.getVmindeyeClient().sendData(message);
		}
	}

	public void setTop()
	{
		sendPTZ(PTZ_UP, null);
	}

	public void setBottom()
	{
		sendPTZ(PTZ_DOWN, null);
	}

	public void setLeft()
	{
		sendPTZ(PTZ_LEFT, null);
	}

	public void setRight()
	{
		sendPTZ(PTZ_RIGHT, null);
	}

	public void setStop()
	{
		sendPTZ(PTZ_STOP, null);
	}

	/**
	 * setZoom sends PTZ_ZOOM_IN and setNarrow sends PTZ_ZOOM_OUT, each as a single command with no
	 * parameters.
	 */
	public void setZoom()
	{
		sendPTZ(PTZ_ZOOM_IN, null);
	}

	public void setNarrow()
	{
		sendPTZ(PTZ_ZOOM_OUT, null);
	}

	/**
	 * The aperture methods send iris open and close; like the others, each call is one message.
	 */
	public void setApertureZoom()
	{
		sendPTZ(PTZ_IRIS_OPEN, null);
	}

	public void setApertureNarrow()
	{
		sendPTZ(PTZ_IRIS_CLOSE, null);
	}

	public void setFocalLengthFar()
	{
		sendPTZ(PTZ_FOCUS_FAR, null);
	}

	public void setFocalLengthNear()
	{
		sendPTZ(PTZ_FOCUS_NEAR, null);
	}

	public void setSpeed(int speed)
	{
		// The speed goes into the map under the key speed, e.g. setSpeed(5) sends opCmd 11 with
		// {speed=5}; no range check is made here.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("speed", speed);
		sendPTZ(PTZ_SPEED, param);
	}

	public RelativeLayout getVide_ctl_menu()
	{
		return vide_ctl_menu;
	}

	public RelativeLayout getRadioChatPopup()
	{
		return radioChatPopup;
	}

	public RelativeLayout getYun_ctl()
	{
		return yun_ctl;
	}

	public RelativeLayout getSpeed_layer()
	{
		return speed_layer;
	}

	public RelativeLayout getZl_layer()
	{
		return zl_layer;
	}

	public int getVoiceType()
	{
		return voiceType;
	}

	public void setHasVoice(boolean hasVoice)
	{
		this.hasVoice = hasVoice;
	}

	public VideoView getVideoView()
	{
		return videoView;
	}

	public NodeInfo getNodeInfo()
	{
		return nodeInfo;
	}
}
