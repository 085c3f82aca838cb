/*
 * Lets a signed-in user register a device under a name. The device ID comes from the launching
 * intent, the account from the shared user info, and the name from the form. Pressing confirm
 * builds a 5004 request and sends it on a worker thread over the user's client connection. A
 * response state of 1 opens the device list with a refresh redirect, while other states go to a
 * handler that shows a toast on the UI thread. GPS updates are registered on create and resume and
 * removed on pause, and each update reruns the lookup that fills the longitude and latitude
 * fields.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.Request5004Entity;
import com.mirolin.mindeye.message.protocal.Request5004Message;

public class AddDeviceActivity extends Activity {
	public static final String TAG = "AddDeviceActivity";
	private Button back;
	private EditText et_account;
	private EditText et_deviceid;
	private EditText et_devicename;
	private EditText et_Longitude;
	private EditText et_Latitude;
	
	private Button btn_determine;
	private Button btn_cancel;
	
	private UserInfo userInfo;
	private String account;
	private String deviceID;
	
	private LocationManager gpsManager;
	/**
	 * Replaced by a new instance on every getGPSLocation call, so removeUpdates has to be given
	 * the current one.
	 */
	private GpsLocationListener locationListener;
	/**
	 * Hold the last known GPS fix as text and stay empty until a fix has been read.
	 */
	private String longitude = "";
	private String latitude = "";
	// Set once the location settings are opened, until the screen pauses.
	private boolean gpsSettingsOpened;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		
		// getData has to run before initUI, which copies the account and device ID it reads into
		// the form.
		getData();
		initUI();
		
		// Needs the longitude and latitude fields set up by initUI, because it fills them when a
		// last known fix exists.
		getGPSLocation();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so startup calls getGPSLocation twice, and the
		// second call replaces the listener registered by the first.
		getGPSLocation();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS callbacks while the screen is not visible; the next onResume registers them
		// again.
		if (gpsManager!=null) {
			gpsManager.removeUpdates(locationListener);
		}
		gpsSettingsOpened = false;
	}
	public void getData() {
		// Null when the launching intent carries no deviceID extra.
		deviceID = getIntent().getStringExtra("deviceID");
		// Reads the user info that DemoActivity stores under "userInfo" when it builds its tree;
		// without it the account stays null.
		userInfo = (UserInfo) TempValue.getTempMap().get("userInfo");
		if (userInfo!=null) {
			account = userInfo.getAccount();
		}
	}
	private void initUI() {
		back = (Button) findViewById(R.id.back_adddevices);
		et_account = (EditText) findViewById(R.id.et_adddevice_account);
		et_deviceid = (EditText) findViewById(R.id.et_adddevice_deviceid);
		et_devicename = (EditText) findViewById(R.id.et_adddevice_devicename);
		btn_determine = (Button) findViewById(R.id.btn_adddevice_determine);
		btn_cancel = (Button) findViewById(R.id.btn_adddevice_cancel);
		et_Longitude = (EditText) findViewById(R.id.et_adddevice_Longitude);
		et_Latitude = (EditText) findViewById(R.id.et_adddevice_Latitude);
		
		et_account.setText(account);
		if (deviceID!=null && deviceID!="") {
			et_deviceid.setText(deviceID);
		}
		
		// A single listener class handles all three buttons and tells them apart by view ID.
		btn_determine.setOnClickListener(new MainClickListener());
		btn_cancel.setOnClickListener(new MainClickListener());
		
		back.setOnClickListener(new MainClickListener());
	}
	//申请添加设备
	public void apply5004() {
		String deviceName = et_devicename.getText().toString();
		System.out.println("deviceName == 00"+deviceName+"00");
		// Only a non-empty name is sent; the text is not trimmed, so a name made only of spaces
		// still passes.
		if (deviceName!=null && !deviceName.equals("")) {
			//5004请求体
			Request5004Entity requestEntity = new Request5004Entity();
			requestEntity.setUserId(account);
			requestEntity.setDeviceID(deviceID);
			requestEntity.setDeviceName(deviceName);
			//5004消息体
			Request5004Message request = new Request5004Message();
			request.setRequest5004Entity(requestEntity);
			
			Apply5004Thread apply5004Thread = new Apply5004Thread(request);
			// The send returns the server's response directly, so it runs on this thread rather
			// than the UI thread.
			apply5004Thread.start();
		} else {
			// 请输入设备名称
			Toast toast = Toast.makeText(this, "请输入设备名称", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	// 5004   添加设备
	class Apply5004Thread extends Thread {
		private Request5004Message request;
		public Apply5004Thread(Request5004Message request) {
			this.request = request;
		}
		@Override
		public void run() {
			super.run();
			// With no account, no active connection, or with a null response, nothing is sent or shown.
			if (userInfo!=null && userInfo.getClientConnection()!=null && userInfo.getClientConnection().getConnector().isActive()) {
				ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) userInfo.getClientConnection().getBaseIoHandlerAdapter().send(request);
				if (responseJsonMessage!=null) {
					try {
						// State 1 starts DemoActivity with redirect "refresh", which its
						// checkRedirect treats like any value other than "login" and reloads the
						// tree from "demo_userInfo".
						if (responseJsonMessage.getResponseState()==1) {
							Intent intent = new Intent();
							intent.setClass(AddDeviceActivity.this, DemoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("redirect", "refresh");
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// Other states are posted as the message code so the toast is built on
							// the UI thread; codes outside 2 to 6 show nothing.
							toastHandler_5004.sendEmptyMessage(responseJsonMessage.getResponseState());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	// 5004 发送后,返回状态 error code 处理
	Handler toastHandler_5004 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what==2) {
				// 激活设备出错
				Toast toast = Toast.makeText(AddDeviceActivity.this, "激活设备出错", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else if (msg.what==3) {
				// 设备未入库
				Toast toast = Toast.makeText(AddDeviceActivity.this, "设备未入库", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else if (msg.what==4) {
				// 设备已被激活
				Toast toast = Toast.makeText(AddDeviceActivity.this, "设备已被激活", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else if (msg.what==5) {
				// 设备注册到总调度失败
				Toast toast = Toast.makeText(AddDeviceActivity.this, "设备注册到总调度失败", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.CENTER, 0, 0);
			} else if (msg.what==6) {
				// 设备添加到组织架构失败
				Toast toast = Toast.makeText(AddDeviceActivity.this, "设备添加到组织架构失败", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
		}
	};
	private void getGPSLocation() {
		// Drop the previous listener so registrations do not pile up
		if (gpsManager != null && locationListener != null) {
			gpsManager.removeUpdates(locationListener);
		}
		locationListener = new GpsLocationListener();
		gpsManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Requests GPS updates at most every 1000 ms or every 10 m; each update calls back into
		// this method through GpsLocationListener.
		gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, (float) 10.0, locationListener);
		// Null when GPS has never produced a fix, and the fields then keep their previous text.
		Location location = gpsManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Opens the location settings while GPS is off, including each onResume after returning
		// from settings, but once for onCreate and the onResume that follows it.
		if (!gpsState() && !gpsSettingsOpened) {
			 gpsSettingsOpened = true;
			 Intent   intent   =   new   Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
			 startActivity(intent);    
		}
		if (location != null) { 
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
			
			et_Longitude.setText(String.valueOf(location.getLongitude()));
			et_Latitude.setText(String.valueOf(location.getLatitude()));
			  System.out.println("===GPS 经度Longitude： " + location.getLongitude()); 
			  System.out.println("===GPS 纬度Latitude： " + location.getLatitude());
		} 
	}
	class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Reruns the whole lookup, which re-registers the listener and rereads the last known
			// fix, instead of using the location passed in.
			getGPSLocation();
		}
		@Override 
		public void onProviderDisabled(String provider) { 
			Log.d(TAG, "ProviderDisabled : " + provider);
		}
		@Override 
		public void onProviderEnabled(String provider) { 
			Log.d(TAG, "ProviderEnabled : " + provider);
		}
		@Override 
		public void onStatusChanged(String provider, int status, Bundle extras) { 
			Log.d(TAG, "StatusChanged : " + provider + status);
		}
	}
	/**
	 * Needs gpsManager, which getGPSLocation sets before it calls this method.
	 */
	public boolean gpsState() {
		return gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public void gpsOn() {
		gpsManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}
	public void gpsOff() {
		gpsManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}
	class MainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back and cancel both just close the screen; only confirm sends a request.
			switch(v.getId()) {
			case R.id.back_adddevices:
				AddDeviceActivity.this.finish();
				break;
			case R.id.btn_adddevice_determine:
				apply5004();
				break;
			case R.id.btn_adddevice_cancel:
				AddDeviceActivity.this.finish();
				break;
			}
		}
	}
}
