/*
 * Shows a map of camera sites and lists a site's channels when its marker is tapped. onCreate
 * centres the map, adds the location overlay and a hidden popup list, then getNode logs in on a
 * worker thread with a cached user or a built-in account. The login result comes back through
 * handler to showErrorInfo, which on success turns the top-level nodes into markers in GeoList and
 * a one-level tree under nodeList. Tapping a marker fetches that node's channels with getNodes on
 * a background thread and fills the popup through setCameraList; choosing a channel hands the node
 * data to the video screen through TempValue. Most state is static and shared by these static
 * callbacks, and the markers in GeoList stay in the same order as the root's children so that one
 * index finds both.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.LoginFlowService;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.ui.view.LoginView;
import com.mirolin.mindeye.android.utils.NetUtils;
import com.mirolin.mindeye.android.utils.ViewUtils;
import com.mirolin.mindeye.android.view.TreeElement;
import com.mirolin.mindeye.android.view.ViewCtlUtils;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.LoginResponseBean;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.QuerySubNodeMessage;
import com.mirolin.mindeye.message.protocal.SubNodeList;
import com.mirolin.mindeye.message.protocal.SubNodeRequest;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapActivity;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TiandituActivity extends MapActivity
{
	public static View mPopView = null; 
	public static TextView mText = null;
	public static MapView mMapView = null;
	public static ListView mListView = null;
	protected static Context mCon = null;
	/**
	 * The marker overlay now on the map; each successful login removes it and adds a new one.
	 */
	private   static OverItemT mOverlay = null;
	/**
	 * Index of the last tapped marker, which is also the index of its node among the root's
	 * children; onPause sets it back to 0.
	 */
	private   static int markerIndex = 0;
	private Thread thread;
	private MyLocationOverlay myLocation;
	protected MapController mController = null;
	private static Activity activity;
	private static UserInfo userInfo;
	private static LoginFlowService loginFlowService;
	/**
	 * Holds at most one element, the root TreeElement built by showErrorInfo; index 0 is read
	 * everywhere else, so those readers need a successful login first.
	 */
	private static List<TreeElement> nodeList=new ArrayList<TreeElement>();
	private static ViewUtils viewUtils;
	/**
	 * The login thread sends only a result code in msg.what, and the handler passes it to
	 * showErrorInfo. A marker tap's thread posts the list of channels to it.
	 */
	private static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showErrorInfo(msg.what);
		}
	};
	private static List<Overlay> overlays;
	/**
	 * Marker items read by OverItemT for its size and items, kept in the same order as the root's
	 * children.
	 */
	private static List<OverlayItem> GeoList=new ArrayList<OverlayItem>();
	/**
	 * Rows of the popup list for the tapped marker; null or empty while no list is shown.
	 */
	private static ArrayList<HashMap<String, Object>> listItem;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tianditu);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		MapController mMapController = mMapView.getController();
		mCon=this;
		activity = this;		
		overlays = mMapView.getOverlays();
		
		myLocation = new MyLocationOverlay(this, mMapView);
		myLocation.enableCompass();
		myLocation.enableMyLocation();
		overlays.add(myLocation);
//		设置默认中心位置
		GeoPoint point= new GeoPoint(34150000,108550000);
		mMapController.setCenter(point);
		mMapController.setZoom(11);

		//获得自定义的布局文件View Item
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		// The popup is a child of the map view, so a marker tap can move it to that marker's point
		// with updateViewLayout.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				51));
		
		mPopView.setVisibility(View.GONE);
		mListView=(ListView)mPopView.findViewById(R.id.cameralist);
		
		getNode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocation.enableCompass();
		myLocation.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The location and compass listeners stop while the map is not shown; onResume starts them again.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(myLocation);
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(myLocation);
		// Returning to the map starts with no selected marker and no list rows.
		markerIndex=0;
		if(listItem!=null&&listItem.size()>0){
			listItem.clear();
			listItem=null;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared markers and tree so a late callback, such as the channel list built
		// after a marker tap, finds nodeList empty and stops.
		super.onDestroy();
		if(GeoList!=null&&GeoList.size()>0){
			GeoList.clear();
		}
		if(nodeList!=null&&nodeList.size()>0){
			nodeList.clear();
		}
		// A logged-in user's session goes on serving the tree screen; the built-in account's is the map's own.
		if(userInfo!=getTempData("auth_userInfo")){
			resetResource();
		}
	}

	/**
	 * Closes the login session only when its connector is still active.
	 */
	private void resetResource(){
		if(userInfo!=null&&userInfo.getClientConnection().getConnector().isActive()){
			userInfo.getClientConnection().getSession().close(true);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}	
	
	/**
	 * Does nothing when the network is down, since checkNetwork then closes the activity.
	 * Otherwise it prefers the UserInfo cached under auth_userInfo, falls back to a built-in
	 * account, and runs the login on its own thread, which reports back through handler.
	 */
	public void getNode(){
		boolean isnetwork = checkNetwork();
		if(isnetwork){
			userInfo=getTempData("auth_userInfo");
			if(null==userInfo){
				userInfo = new UserInfo();
				userInfo.setAccount("demo_account");
				userInfo.setPwd("PASSWORD_PLACEHOLDER");
			}
			loginFlowService = new LoginFlowService();
			loginFlowService.setUserInfo(userInfo);
			loginFlowService.setHandler(handler);
			loginFlowService.setHandlerToast_700(handler);
			// Records the account in LoginView's shared static field before the login starts.
			LoginView.loginAccount = userInfo.getAccount();
			thread = new Thread(loginFlowService);
			thread.start();
		}
	}
	/**
	 * 获得缓存的数据
	 */
	public UserInfo getTempData(String key){
		if(TempValue.getTempMap().containsKey(key)){
			return (UserInfo) TempValue.getTempMap().get(key);
		}
		return null;
	}
	
	/**
	 * Codes -1, 2, 3, 4 and 100 each show a failure toast, 1 builds the markers and tree, and any
	 * other code does nothing. A success with no children info leaves the old markers in place,
	 * and a missing login response shows a tree-load failure toast.
	 */
	public static void showErrorInfo(int result){
		viewUtils = new ViewUtils(activity);
		if(result == -1){
			viewUtils.showToast(R.string.error_login_dispatch_no);
		}
		else if(result == 2){
			viewUtils.showToast(R.string.error_login_account_no);
		}
		else if(result == 3){
			viewUtils.showToast(R.string.error_login_account_expired);
		}
		else if(result == 4){
			viewUtils.showToast(R.string.error_login_account_or_password_error);
		}
		else if(result == 100){
			viewUtils.showToast(R.string.error_data_paser_fail);
		}
		else if(result == 1){
			userInfo = loginFlowService.getUserInfo();
			if(userInfo!=null){
				LoginResponseBean loginResponseBean = userInfo.getLoginResponseBean();
				if(loginResponseBean != null){
					List<NodeInfo> nodeInfos = loginResponseBean.getChildrenInfo();
					if(null!=nodeInfos&&nodeInfos.size()>0){
						// A later login (reConnection) builds the markers, the tree and the overlay
						// anew instead of adding to those of the first.
						GeoList.clear();
						nodeList.clear();
						overlays.remove(mOverlay);
						for(NodeInfo nodeInfo:nodeInfos){
							// Each child's GPS pair is scaled to millionths of a degree and
							// truncated by the int cast, e.g. "34.15" becomes 34150000; the first
							// element becomes the first GeoPoint argument. A value that is not a
							// number makes Double.valueOf throw.
							GeoPoint p = new GeoPoint((int)(Double.valueOf(nodeInfo.getGpsInfo()[0]) * 1E6),  
	                                (int)(Double.valueOf(nodeInfo.getGpsInfo()[1]) * 1E6));
							GeoList.add(new OverlayItem(p,nodeInfo.getName(),nodeInfo.getName()));
						}
						
						// The root becomes the only element of nodeList, and its children are
						// built from the same children list as the markers and in the same order,
						// which lets a marker index pick its tree node.
						NodeInfo nodeInfo = loginResponseBean.getRootNodeInfo();
						TreeElement root = new TreeElement(nodeInfo.getId(),nodeInfo.getName());
						root.setNodeInfo(nodeInfo);
						
						nodeList.add(root);
						
						List<NodeInfo> list1 = loginResponseBean.getChildrenInfo();
						if(null!=list1){
							for(NodeInfo nodeInfo1:list1){
								TreeElement firstChild = new TreeElement(nodeInfo1.getId(),nodeInfo1.getName());
								firstChild.setNodeInfo(nodeInfo1);
								// Only the flag is set here; a child's own children are fetched
								// later by getNodes.
								if(nodeInfo1.getSubs()>0){
									firstChild.setMhasChild(true);
								}
								root.addChild(firstChild);
							}
						}
						mPopView.setOnClickListener(new View.OnClickListener() {		        	
							public void onClick(View v) {		        		
							}
						});
						// The overlay is built after GeoList is filled because its constructor
						// calls populate(), which reads size and createItem from GeoList.
						Drawable marker = activity.getResources().getDrawable(R.drawable.poiresult);  
						mOverlay = new OverItemT(marker, activity);
						overlays.add(mOverlay);
					}
				}else{
					new ViewUtils(activity).showToast(R.string.load_treeInfo_fail);
				}
			}
		}
	}

	/**
	 * Returns false when NetUtils reports no network, and then toasts and finishes the activity on
	 * the UI thread; otherwise it returns true and does nothing else.
	 */
	public static boolean checkNetwork(){
		boolean isnetwork=true;
		NetUtils netUtils = new NetUtils(activity);
		if(!netUtils.isAvailable()){
			isnetwork=false;
			// getNodes also runs on a worker thread, so the toast and finish go to the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new ViewUtils(activity).showToast(R.string.network_is_unavailable);
					activity.finish();
				}
			});
		}
		return isnetwork;
	}

	/**
	 * Starts a new login thread only when userInfo has no connection or its connector is inactive;
	 * userInfo must already be set by getNode. The new result again reaches showErrorInfo, which
	 * rebuilds the markers and tree.
	 */
	public static void reConnection(){
		boolean isnetwork = checkNetwork();
		if(isnetwork){
			if(userInfo.getClientConnection()==null||!userInfo.getClientConnection().getConnector().isActive()){
				loginFlowService = new LoginFlowService();
				loginFlowService.setUserInfo(userInfo);
				loginFlowService.setHandler(handler);
				loginFlowService.setHandlerToast_700(handler);
				LoginView.loginAccount = userInfo.getAccount();
				Thread thread = new Thread(loginFlowService);
				thread.start();
			}
		}else{
			Log.d(activity.getClass().getName(), "无网络-------------------->>>>>");
		}
	}

	/**
	 * Replaces nodeItem's children with the sub-nodes the server returns for nodeInfo, blocking on
	 * send until the answer arrives. A null response, a null parse result or an empty list leaves
	 * nodeItem with no children. When the session is not connected, it starts reConnection instead
	 * and leaves the children as they were.
	 */
	public static void getNodes(ClientConnection clientConnection,NodeInfo nodeInfo,
			TreeElement nodeItem){
		boolean isnetwork = checkNetwork();
		if(isnetwork&&clientConnection!=null){
			if(!clientConnection.getSession().isConnected()){
				reConnection();
			}else{
				// Clearing first keeps repeated taps on the same marker from doubling its
				// channels.
				if(nodeItem.getChildList()!=null&&nodeItem.getChildList().size()>0){
					nodeItem.getChildList().clear();
				}
				
				SubNodeRequest subNodeRequest = new SubNodeRequest();
				subNodeRequest.setNodeID(nodeInfo.getId());
				subNodeRequest.setNodeType(nodeInfo.getType());

				QuerySubNodeMessage querySubNodeMessage = new QuerySubNodeMessage();
				querySubNodeMessage.setSubNodeRequest(subNodeRequest);

				//发送子节点查询请求
				ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage)clientConnection.getBaseIoHandlerAdapter().send(querySubNodeMessage);
				JsonUtils jsonUtils = new JsonUtils();
				SubNodeList subNodeList = null;
				if(null!=responseJsonMessage){
					Log.d(activity.getClass().getName(), responseJsonMessage.getBody());
					subNodeList = (SubNodeList) jsonUtils.json2JavaBean(responseJsonMessage.getBody(),SubNodeList.class);
				}
				if(null!=subNodeList){
					List<NodeInfo> list = subNodeList.getSubNodesList();
					if(list!=null&&list.size()>0){
						for(NodeInfo nodeInfo1:list){

							if(nodeInfo1.getType()==3){
								nodeInfo1.setDeviceID(nodeInfo.getDeviceID());
								nodeInfo1.setOnline(nodeInfo.getOnline());
							}

							TreeElement node = new TreeElement(nodeInfo1.getId(),nodeInfo1.getName().trim());
							node.setNodeInfo(nodeInfo1);
							if(nodeInfo1.getSubs()>0){
								node.setMhasChild(true);
							}
							nodeItem.addChild(node);
						}
					}
				}
			}
		}
	}

	/**
	 * Binds the rows to the popup list, with each row's ItemImage value feeding R.id.ItemImage and
	 * its ItemText value feeding R.id.ItemText, and sets a new item-click listener on each call.
	 */
	public static void setCameraList(ArrayList<HashMap<String, Object>> listItem) { 
		//生成适配器的Item和动态数组对应的元素    		
		SimpleAdapter listItemAdapter = new SimpleAdapter(activity,listItem,R.layout.tianditu_list_item,
				new String[] {"ItemImage","ItemText"},new int[] {R.id.ItemImage,R.id.ItemText}
				); 
		mListView.setAdapter(listItemAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	       	  public void onItemClick(AdapterView<?> parent, View view, int position,
	                    long id) {
	         	 System.out.println("点击第"+position+"个项目");
	         	 // The data for the next screen goes into TempValue before showVideo is called.
	         	 // markerIndex picks the marker that opened this list.
	         	 TempValue.getTempMap().put("nodeList",nodeList.get(0).getChildList().get(markerIndex).getChildList());
	         	 // position matches the index into the stored channel list, because the rows were
	         	 // built in child order.
	         	 TempValue.getTempMap().put("position", position);
	         	 TempValue.getTempMap().put("userInfo", userInfo);
	         	 new ViewCtlUtils().showVideo(activity);
	         	 TempValue.getTempMap().put("parentNodeName", nodeList.get(0).getChildList().get(markerIndex).getNodeInfo().getName());
	         	 mPopView.setVisibility(View.GONE);
	         }
   		});
        
	}
	
    /**
     * Takes its items from the outer class's static GeoList rather than keeping its own, and on a
     * marker tap shows the popup and loads that node's channels.
     */
    static class OverItemT extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {
    	/**
    	 * Static, so each new overlay replaces the marker shared with any earlier instance.
    	 */
    	private static Drawable  mMarker     = null;
    	private Context mContext            = null;
		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom anchors the marker's bottom centre on the point. The bounded
			// drawable is kept in mMarker so addItem can reuse it.
			super(mMarker = ItemizedOverlay.boundCenterBottom(marker));
			mContext = context;
    		populate();
		}

		@Override
    	protected OverlayItem createItem(int i) {
    		return GeoList.get(i);
    	}

		@Override
		public int size() {
			return GeoList.size();
		}
		
		public void addItem(OverlayItem item){
			item.setMarker(mMarker);
			GeoList.add(item);
		}
		//点击标注时弹出该节点下的摄像头列表
		protected boolean onTap(int i) {
			GeoPoint pt = GeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView,new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT,
					pt,
        			81));
        	mPopView.setVisibility(View.VISIBLE);
        	Toast.makeText(mContext,GeoList.get(i).getSnippet(),Toast.LENGTH_SHORT).show(); 
        	// Remembers the tapped marker so the list's item-click handler can find the same node
        	// through markerIndex.
        	markerIndex=i;
        	// Taken before the thread starts so that the background fetch fills this same
        	// TreeElement.
        	final TreeElement node = nodeList.get(0).getChildList().get(i);
        	// getNodes waits for the server's answer, so it runs on a worker thread; the list is
        	// built on the UI thread once the channels are in.
        	new Thread() {
        		public void run() {
        			//获取该节点下的通道
        			getNodes(userInfo.getClientConnection(),node.getNodeInfo(),node);
        			handler.post(new Runnable() {
        				public void run() {
        					// The map may have closed while the channels were fetched.
        					if(nodeList.isEmpty()){
        						return;
        					}
				        	// i is both the tapped marker's index and the node's index among the
				        	// root's children; channelCount is how many channels getNodes left
				        	// under it, possibly zero.
				        	int channelCount=nodeList.get(0).getChildList().get(i).getChildList().size();
				        	listItem = new ArrayList<HashMap<String, Object>>();  	    
				        	for (int ii=0 ; ii<channelCount ; ii++){
				        		// Certain node and channel name pairs get their own thumbnail, and
				        		// every other channel gets the generic camera icon.
				        		HashMap<String, Object> map = new HashMap<String, Object>();
				        		//列表显示的摄像头缩略图
				        		if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福州信安") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道1"))
				        			{
				        			map.put("ItemImage", R.drawable.fzxa1);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福州信安") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道2"))
				        			{
				        			map.put("ItemImage", R.drawable.fzxa2);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福州信安") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道3"))
				        			{
				        			map.put("ItemImage", R.drawable.fzxa3);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福州信安") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道4"))
				        			{
				        			map.put("ItemImage", R.drawable.fzxa4);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福新四路测试") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道1"))
				        			{
				        			map.put("ItemImage", R.drawable.fxsl1);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福新四路测试") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道2"))
				        			{
				        			map.put("ItemImage", R.drawable.fxsl2);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("福新四路测试") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道3"))
				        			{
				        			map.put("ItemImage", R.drawable.fxsl3);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("菲比服饰二店") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道1"))
				        			{
				        			map.put("ItemImage", R.drawable.fbfs1);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("菲比服饰二店") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道2"))
				        			{
				        			map.put("ItemImage", R.drawable.fbfs2);   //图像资源的ID    
				        			} 
				        		else if(nodeList.get(0).getChildList().get(i).getNodeInfo().getName().equals("彩虹美容院") && nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName().equals("通道2"))
				        			{
				        			map.put("ItemImage", R.drawable.chml2);   //图像资源的ID 
				        			}
				        		else
				        			{
				        			map.put("ItemImage", R.drawable.list_camera);   //图像资源的ID    
				        			}
				        		map.put("ItemText", nodeList.get(0).getChildList().get(i).getChildList().get(ii).getNodeInfo().getName());   //ii是第几个item列表值    
				        		listItem.add(map);
				        	}  
				        		// The finished rows become the popup list's adapter data.
				        		setCameraList(listItem);
        				}
        			});
        		}
        	}.start();
			return true;
        }
		
		/**
		 * This override and the ones after it only delegate to ItemizedOverlay.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			return super.onTouchEvent(event, mapView);
		}



		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
			return super.onKeyUp(keyCode, event, mapView);
		}



		@Override
		public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
			return super.onTrackballEvent(event, mapView);
		}



		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}



		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			return super.draw(canvas, mapView, shadow, when);
		}



		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Any tap on the map hides the popup and drops its rows before the superclass's own
			// tap handling runs.
			mPopView.setVisibility(View.GONE);
			if(listItem!=null&&listItem.size()>0){
				listItem.clear();
				listItem=null;
			}
			return super.onTap(p, mapView);
		}
	}
}
