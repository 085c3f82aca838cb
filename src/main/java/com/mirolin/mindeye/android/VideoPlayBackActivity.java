/*
 * Builds a recorded-video query for one device channel from a start and end date and time, and
 * sends it from a worker thread. Four read-only fields open pickers on focus. Each picker listener
 * sets its field text and copies the chosen values into static VideoPlayer fields, which the
 * search check and the second counts read later. The search button accepts only ranges within one
 * day, keeps the text range in startTime and endTime, and starts VideoPlayBackThread. Results open
 * VideoPlayBackPlayActivity, and failures reach videoPlayBackHandler on the UI thread.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.common.video.VideoPlayer;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.VideoPlayBackMessage;
import com.mirolin.mindeye.message.protocal.VideoPlayBackRequest;
import com.mirolin.mindeye.message.protocal.VideoPlayBackResponse;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 
 * 视频回放查询
 */
public class VideoPlayBackActivity extends Activity {
	/**
	 * Dates and times are split out of this one pattern: index 0 of a space split is the date, and
	 * index 1 is the time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private Button searchButton;
	private EditText sdate;
	private EditText stime;
	private EditText edate;
	private EditText etime;

	private UserInfo userInfo;
	private VideoCtrlActivity vca;
	private String startTime;
	private String endTime;
	
	/**
	 * Picker months are zero-based, so month 0 (January) is stored as 1 in
	 * VideoPlayer.sdate_month, while the field text comes from the formatted Calendar.
	 */
	DatePickerDialog.OnDateSetListener startDateListener = new OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, dayOfMonth, 0, 0, 0);
			String s = format.format(cal.getTime());
			sdate.setText(s.split(" ")[0]);
			
			VideoPlayer.sdate_year=year;
			VideoPlayer.sdate_month=(month+1);
			VideoPlayer.sdate_dayOfMonth=dayOfMonth;
		}
	};
	
	TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker timePicker, int hour, int minute) {
			Calendar cal = Calendar.getInstance();
			// Only hour and minute come from the picker. The year, month and day set here are
			// never shown, and the seconds are the current clock second, so picking 9:05 at second
			// 42 gives 09:05:42.
			cal.set(0, 0, 0, hour, minute, cal.get(Calendar.SECOND));
			String s = format.format(cal.getTime());
			stime.setText(s.split(" ")[1]);
			
			VideoPlayer.stime_hour=hour;
			VideoPlayer.stime_minute=minute;
			VideoPlayer.stime_second=cal.get(Calendar.SECOND);
		}
	};
	
	/**
	 * Same as startDateListener, but it fills the end date field and the VideoPlayer edate fields.
	 */
	DatePickerDialog.OnDateSetListener endDateListener = new OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, dayOfMonth, 0, 0, 0);
			String s = format.format(cal.getTime());
			edate.setText(s.split(" ")[0]);
			
			VideoPlayer.edate_year=year;
			VideoPlayer.edate_month=(month+1);
			VideoPlayer.edate_dayOfMonth=dayOfMonth;
		}
	};
	
	TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker timePicker, int hour, int minute) {
			Calendar cal = Calendar.getInstance();
			cal.set(0, 0, 0, hour, minute, cal.get(Calendar.SECOND));
			String s = format.format(cal.getTime());
			etime.setText(s.split(" ")[1]);
			
			VideoPlayer.etime_hour=hour;
			VideoPlayer.etime_minute=minute;
			VideoPlayer.etime_second=cal.get(Calendar.SECOND);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_back);
		// userInfo and vca come from the shared TempValue map. The worker thread uses both, and
		// does nothing at all when userInfo is null.
		userInfo = (UserInfo)TempValue.getTempMap().get("userInfo");
		vca = (VideoCtrlActivity) TempValue.getTempMap().get("vca");
		
		Button button_back = (Button) findViewById(R.id.back_vpb);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		final Calendar scalendar = Calendar.getInstance();
		// Setting each field to its own current value leaves scalendar at the current moment; it
		// also seeds the initial values of all four pickers.
		scalendar.set(scalendar.get(Calendar.YEAR), scalendar.get(Calendar.MONTH), scalendar.get(Calendar.DATE), scalendar.get(Calendar.HOUR_OF_DAY), scalendar.get(Calendar.MINUTE), scalendar.get(Calendar.SECOND));
		String st = format.format(scalendar.getTime());
		sdate = (EditText)findViewById(R.id.sdate);
		// TYPE_NULL keeps the soft keyboard away, so these fields change only through the pickers
		// opened on focus.
		sdate.setInputType(InputType.TYPE_NULL);
		sdate.setText(st.split(" ")[0]);
		sdate.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The dialog opens at the default start date each time, not at the last picked
					// date.
					new DatePickerDialog(VideoPlayBackActivity.this, startDateListener, scalendar.get(Calendar.YEAR), scalendar.get(Calendar.MONTH), scalendar.get(Calendar.DATE)).show();
				}
			}
		});
		
		stime = (EditText)findViewById(R.id.stime);
		stime.setInputType(InputType.TYPE_NULL);
		stime.setText(st.split(" ")[1]);
		stime.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new TimePickerDialog(VideoPlayBackActivity.this, startTimeListener, scalendar.get(Calendar.HOUR_OF_DAY), scalendar.get(Calendar.MINUTE), true).show();
				}
			}
		});
		
		
		final Calendar ecalendar = Calendar.getInstance();
		// Calendar is lenient by default, so DATE+1 rolls over: on January 31 the end becomes
		// February 1 at the same time of day.
		ecalendar.set(ecalendar.get(Calendar.YEAR), ecalendar.get(Calendar.MONTH), ecalendar.get(Calendar.DATE)+1, ecalendar.get(Calendar.HOUR_OF_DAY), ecalendar.get(Calendar.MINUTE), ecalendar.get(Calendar.SECOND));
		final String et = format.format(ecalendar.getTime());
		
		
		edate = (EditText)findViewById(R.id.edate);
		edate.setInputType(InputType.TYPE_NULL);
		edate.setText(et.split(" ")[0]);
		
		etime = (EditText)findViewById(R.id.etime);
		etime.setInputType(InputType.TYPE_NULL);
		etime.setText(et.split(" ")[1]);
		// The default texts go through the listeners, so the VideoPlayer fields hold them too.
		startDateListener.onDateSet(null, scalendar.get(Calendar.YEAR), scalendar.get(Calendar.MONTH), scalendar.get(Calendar.DATE));
		startTimeListener.onTimeSet(null, scalendar.get(Calendar.HOUR_OF_DAY), scalendar.get(Calendar.MINUTE));
		// With these defaults the end date is one day after the start, so the same-day check in
		// the search button fails until a start or end date is picked to match.
		endDateListener.onDateSet(null, ecalendar.get(Calendar.YEAR), ecalendar.get(Calendar.MONTH), ecalendar.get(Calendar.DATE));
		endTimeListener.onTimeSet(null, ecalendar.get(Calendar.HOUR_OF_DAY), ecalendar.get(Calendar.MINUTE));
		
		edate.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new DatePickerDialog(VideoPlayBackActivity.this, endDateListener, scalendar.get(Calendar.YEAR), scalendar.get(Calendar.MONTH), scalendar.get(Calendar.DATE)).show();
				}
			}
		});
		
		
		etime.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new TimePickerDialog(VideoPlayBackActivity.this, endTimeListener, scalendar.get(Calendar.HOUR_OF_DAY), scalendar.get(Calendar.MINUTE), true).show();
				}
			}
		});
		
		searchButton = (Button)findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only ranges within one day are sent. The check reads the VideoPlayer date
				// fields, which the picker listeners set, for the default texts too.
				if(VideoPlayer.edate_year==VideoPlayer.sdate_year && VideoPlayer.edate_month==VideoPlayer.sdate_month && VideoPlayer.edate_dayOfMonth==VideoPlayer.sdate_dayOfMonth){
					
					// The texts keep the yyyy-MM-dd HH:mm:ss form and are sent as the request's
					// start and end.
					String st = sdate.getText().toString()+" "+stime.getText().toString();
					String et = edate.getText().toString()+" "+etime.getText().toString();
					System.out.println("==========================st "+st);
					System.out.println("==========================et "+et);
					startTime=st;
					endTime=et;
					
					// Times become seconds since midnight: 10:30:15 gives 10*3600 + 30*60 + 15 =
					// 37815.
					VideoPlayer.startTime=VideoPlayer.stime_hour*60*60+VideoPlayer.stime_minute*60+VideoPlayer.stime_second;
					VideoPlayer.endTime=VideoPlayer.etime_hour*60*60+VideoPlayer.etime_minute*60+VideoPlayer.etime_second;
					
					// The request runs on a new thread because requestPlayBack takes the reply as
					// the return value of send.
					new Thread(new VideoPlayBackThread(VideoCtrlActivity.current)).start();
				}else{
					Toast.makeText(VideoPlayBackActivity.this, "对不起，查询时间跨度只能在同一天之内", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Sends the playback request for vca's current node. If there is no connection, or its
	 * connector is not active, it asks vca to reconnect instead; after reconnecting it sends
	 * nothing, so the user must search again.
	 */
	class VideoPlayBackThread implements Runnable {
		private int curt;
		public VideoPlayBackThread(int current) {
			curt = current;
		}

		@Override
		public void run() {
			if (userInfo != null) {
				if (userInfo.getClientConnection() == null
						|| userInfo.getClientConnection().getConnector().isActive() == false) {
					vca.reConnection();
				} else {
					requestPlayBack(vca.getNodeInfo(), videoPlayBackHandler);
					System.out.println("==================vca.getNodeInfo() "+vca.getNodeInfo());
				}
			}
		}
	}
		
	/**
	 * 录像回放请求
	 * @param nodeInfo
	 * @param handler
	 */
	public void requestPlayBack(NodeInfo nodeInfo, Handler handler) {
		// Only nodes of type 3 build a request; any other node, or null, returns without sending
		// or notifying the handler.
		if (nodeInfo != null && nodeInfo.getType() == 3) {
			VideoPlayBackRequest videoPlayBackRequest = new VideoPlayBackRequest();
			videoPlayBackRequest.setChannelNo(String.valueOf(nodeInfo.getChannelNo()));
			// Connect type and stream type are sent as the string 0. A reply with connect type 0
			// is the only case that opens the player.
			videoPlayBackRequest.setConnectType("0");
			videoPlayBackRequest.setDeviceID(nodeInfo.getDeviceID());
			videoPlayBackRequest.setEnd(endTime);
			videoPlayBackRequest.setStart(startTime);
			videoPlayBackRequest.setStreamType("0");
			
			VideoPlayBackMessage videoPlayBackMessage = new VideoPlayBackMessage();
			videoPlayBackMessage.setVideoPlayBackRequest(videoPlayBackRequest);
			if (userInfo.getClientConnection() != null) {
				ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) userInfo.getClientConnection().getBaseIoHandlerAdapter().send(videoPlayBackMessage);
				JsonUtils jsonUtils = new JsonUtils();
				try {
					// State 1 means success. Any other state is passed to the handler as msg.what,
					// and a parse or other exception sends -1.
					if (responseJsonMessage != null
							&& responseJsonMessage.getResponseState() == 1) {
						VideoPlayBackResponse videoPlayBackResponse = (VideoPlayBackResponse) jsonUtils.json2JavaBean(responseJsonMessage.getBody(), VideoPlayBackResponse.class);
						Log.d(VideoPlayBackActivity.class.getName(), responseJsonMessage.getBody());
						if (videoPlayBackResponse != null) {
							String connectType = videoPlayBackResponse.getConnectType();
							if (connectType != null && "0".equals(connectType)) {
								// Starts the player activity and puts the parsed response into
								// TempValue under vpbr. Connect type 1, or any other value, does
								// nothing.
								Intent intent = new Intent();
								intent.setClass(VideoPlayBackActivity.this, VideoPlayBackPlayActivity.class);
								startActivity(intent);
								TempValue.getTempMap().put("vpbr", videoPlayBackResponse);
							} else if (connectType != null
									&& "1".equals(connectType)) {
							}
						}
					} else if (responseJsonMessage != null) {
						handler.sendEmptyMessage(responseJsonMessage.getResponseState());
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}
	
	/**
	 * Created as a field, so it binds to the main thread's looper, and its toasts run there. State
	 * 2 means no recording was found; every other code, including -1, shows a general failure.
	 * Both cases then open VideoPlayBackPlayActivity.
	 */
	private Handler videoPlayBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				Toast toast = Toast.makeText(VideoPlayBackActivity.this,
						"失败，找不到录像文件", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			} else {
				Toast toast = Toast.makeText(VideoPlayBackActivity.this,
						"查询录像文件失败", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
			Intent intent = new Intent();
			intent.setClass(VideoPlayBackActivity.this,
					VideoPlayBackPlayActivity.class);
			startActivity(intent);
		};
	};
}
