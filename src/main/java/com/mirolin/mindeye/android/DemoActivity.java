/*
 * Shows the user's node tree as a list. The user info comes from the shared temp map, from
 * "auth_userInfo" after login and from "demo_userInfo" otherwise. The connection is reopened on a
 * worker thread when it is missing or inactive, and the root with its first-level children is
 * handed to TreeViewAdapter. Both login-flow handlers rebuild the tree on code 1, using the user
 * info the flow returns. getNode fetches a node's children from the server on demand and reorders
 * them so offline ones come last. setTreeData republishes the user info under "userInfo" for
 * AddDeviceActivity, and onDestroy removes it.
 */
package com.mirolin.mindeye.android;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.BackButtonListener;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.LoginFlowService;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.ui.view.LoginView;
import com.mirolin.mindeye.android.utils.NetUtils;
import com.mirolin.mindeye.android.utils.ViewUtils;
import com.mirolin.mindeye.android.view.TreeElement;
import com.mirolin.mindeye.android.view.TreeViewAdapter;
import com.mirolin.mindeye.android.view.ViewCtlUtils;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.LoginResponseBean;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.QuerySubNodeMessage;
import com.mirolin.mindeye.message.protocal.SubNodeRequest;
import com.mirolin.mindeye.message.protocal.SubNodeResponse;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DemoActivity extends ListActivity {
	private static final String TAG = "DemoActivity";
	private UserInfo userInfo;
	/**
	 * setTreeRoot adds only the root here; the first-level children are attached to the root
	 * element, not to this list.
	 */
	private List<TreeElement> nodeList = null;
	private TreeViewAdapter treeViewAdapter = null;
	private LoginFlowService loginFlowService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		Button button_back = (Button) findViewById(R.id.back_demo);
		button_back.setOnClickListener(new BackButtonListener(this));
		
		Button btn_add_devices = (Button) findViewById(R.id.btn_add_devices);
		btn_add_devices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DemoActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
		
		Button tab_map = (Button) findViewById(R.id.tab_map);
		tab_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: " + v.getContentDescription());
				new ViewCtlUtils().showTiandituMapActivity(DemoActivity.this);
			}
		});
		
		// Runs only on create; onResume only checks the network, so a resume does not reload the
		// tree.
		checkRedirect();
	}
	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("===DemoActivity.onDestroy()");
		// Removes the key that AddDeviceActivity reads, so a later add screen finds no user info
		// until this screen builds its tree again.
		if (TempValue.getTempMap().containsKey("userInfo")) {
			TempValue.getTempMap().remove("userInfo");
		}
		if (nodeList!=null && nodeList.size() > 0) {
			nodeList.clear();
			nodeList = null;
		}
	}

	/**
	 * Set as the login flow's handler in reConnection; code 1 rebuilds the tree with the flow's
	 * user info, and any other code shows the load-failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				if (loginFlowService!=null) {
					userInfo = loginFlowService.getUserInfo();
					setTreeData();
				}
			} else {
				new ViewUtils(DemoActivity.this).showToast(R.string.load_treeInfo_fail);
			}
		}
	};
	
	public String getRedirect() {
		Bundle bundle = this.getIntent().getExtras();
		String redirectStr = null;
		if (bundle != null) {
			redirectStr = bundle.getString("redirect");
		}
		return redirectStr;
	}
	public void checkRedirect() {
		String redirect = this.getRedirect();
		// Any value other than "login" reads "demo_userInfo", and so does a missing extra; this
		// includes the "refresh" value from AddDeviceActivity.
		if (redirect!=null && "login".equals(redirect)) {
			userInfo = getTempData("auth_userInfo");
			if (userInfo!=null) {
				// The tree is built right away from the current user info; a handler builds it
				// again if the flow it started reports code 1.
				this.reConnection();
				this.setTreeData();
			}
		} else {
			userInfo = getTempData("demo_userInfo");
			if (userInfo!=null) {
				this.reConnection();
				this.setTreeData();
			}
		}
	}
	public void setTreeData() {
		// A new list on each call, so a rebuild does not keep the previous root.
		nodeList = new ArrayList<TreeElement>();
		setTempData("userInfo", userInfo);
		// Nothing is shown when the user info carries no login response.
		this.setTreeRoot(userInfo.getLoginResponseBean());
	}
	
	public boolean checkNetwork() {
		boolean flag = Boolean.TRUE;
		NetUtils netUtils = new NetUtils(this);
		if (!netUtils.isAvailable()) {
			// getNode also runs on a worker thread, so the toast goes to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					ViewUtils viewUtils = new ViewUtils(DemoActivity.this);
					viewUtils.showToast(R.string.network_is_unavailable);
				}
			});
			flag = Boolean.FALSE;
			return flag;
		}
		return flag;
	}
	
	public void reConnection() {
		boolean hasNetwork = this.checkNetwork();
		if (hasNetwork) {
			// A reconnect starts only when there is no connection or its connector is inactive; a
			// live connection is reused as it is.
			if (userInfo.getClientConnection()==null || !userInfo.getClientConnection().getConnector().isActive()) {
				loginFlowService = new LoginFlowService();
				loginFlowService.setUserInfo(userInfo);
				loginFlowService.setHandler(handler);
				loginFlowService.setHandlerToast_700(handlerToast_700);
				// Sets a static field on LoginView, which every user of that class sees.
				LoginView.loginAccount = userInfo.getAccount();
				Thread thread = new Thread(loginFlowService);
				thread.start();
			}
		} else {
			Log.d(TAG, "无网络-------------------->>>>>");
		}
	}
	private Handler handlerToast_700 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				if (loginFlowService!=null) {
					userInfo = loginFlowService.getUserInfo();
					setTreeData();
				}
			} else {
				new ViewUtils(DemoActivity.this).showToast(R.string.load_treeInfo_fail);
			}
		}
	}; 
	public UserInfo getTempData(String key) {
		if (TempValue.getTempMap().containsKey(key)) {
			return (UserInfo) TempValue.getTempMap().get(key);
		}
		return null;
	}
	public void setTempData(String key, Object o) {
		TempValue.getTempMap().put(key, o);
	}
	public void clearTempData(String key) {
		TempValue.getTempMap().remove(key);
	}
	public void setTreeRoot(LoginResponseBean loginResponseBean) {
		if (loginResponseBean!=null) {
			// Assumes the login response carries root node info, because its ID and name are read
			// without a check.
			NodeInfo nodeInfo = loginResponseBean.getRootNodeInfo();
			TreeElement root = new TreeElement(nodeInfo.getId(), nodeInfo.getName());
			root.setNodeInfo(nodeInfo);
			nodeList.add(root);
			List<NodeInfo> list = loginResponseBean.getChildrenInfo();
			if (list!= null) {
				for (NodeInfo nodeInfo1 : list) {
					TreeElement firstChild = new TreeElement(nodeInfo1.getId(), nodeInfo1.getName());
					firstChild.setNodeInfo(nodeInfo1);
					// Only children that report more than zero sub-nodes are marked as having
					// children.
					if (nodeInfo1.getSubs()>0) {
						firstChild.setMhasChild(true);
					}
					root.addChild(firstChild);
				}
			} else {
				// With no child list the method returns before the adapter is set, so the list
				// stays empty even though the root was added.
				return ;
			}
			arrange(root);
			showTreeList(nodeList);
		} else {
			return;
		}
	}
	// Moves offline children to the end of the child list
	private void arrange(TreeElement root) {
		int length = root.getChildList().size();
		int j = 0;
		for(int i=0;i<length;i++){
			TreeElement tElement = root.getChildList().get(i);
			NodeInfo nInfo = tElement.getNodeInfo();
			// j caps the moves at the child count; without it an all-offline list would rotate
			// forever, because i-- revisits the same slot. For A off, B on, C off: moving A gives
			// B,C,A; moving C gives B,A,C; moving A again gives B,C,A; then j reaches 3 and the
			// loop ends with B first.
			if(nInfo.getOnline()==0&&j<length) {
				root.getChildList().remove(i);
				root.getChildList().add(tElement);
				// Steps back because the removal shifted the next child into slot i.
				i--;
				j++;
			}
		}
	}
	public void showTreeList(List<TreeElement> nodeList) {
		treeViewAdapter = new TreeViewAdapter(this, R.layout.treeview, nodeList);
		treeViewAdapter.setUserInfo(userInfo);
		setListAdapter(treeViewAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		boolean hasNetwork = this.checkNetwork();
		if (hasNetwork) {
			super.onListItemClick(l, v, position, id);
			Log.d(TAG, "TreeView position:" + position);
			// position indexes nodeList, which matches the adapter rows one to one.
			// The adapter expands or collapses the row, as a tap on its text does.
			treeViewAdapter.showHiddentreeNode(position);
		}
	}
	public void getNode(ClientConnection clientConnection,NodeInfo nodeInfo,TreeElement nodeItem){
		boolean hasNetwork = this.checkNetwork();
		if(hasNetwork&&clientConnection!=null){
			// A dropped session starts reConnection instead of a query, and the node gets no
			// children this time.
			if(clientConnection.getSession().isConnected()){
				SubNodeRequest subNodeRequest = new SubNodeRequest();
				subNodeRequest.setNodeID(nodeInfo.getId());
				subNodeRequest.setNodeType(nodeInfo.getType());
				QuerySubNodeMessage querySubNodeMessage = new QuerySubNodeMessage();
				querySubNodeMessage.setSubNodeRequest(subNodeRequest);
				ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) clientConnection.getBaseIoHandlerAdapter().send(querySubNodeMessage);
				JsonUtils jsonUtils = new JsonUtils();
				SubNodeResponse subNodeResponse =null;
				if (responseJsonMessage!=null) {
					Log.d(TAG, responseJsonMessage.getBody());
					subNodeResponse = (SubNodeResponse) jsonUtils.json2JavaBean(responseJsonMessage.getBody(), SubNodeResponse.class);
				}
				// A null response ends here and leaves the node's existing children in place.
				if (subNodeResponse == null) {
					return;
				}
				if(subNodeResponse.getSubNodesList()!=null){
					List<NodeInfo> list = subNodeResponse.getSubNodesList();
					if(list!= null && list.size() > 0){
						// Children fetched on an earlier expand are dropped first, so expanding
						// again does not add them twice.
						nodeItem.getChildList().clear();
						for (NodeInfo nodeInfo1 : list) {
							// A type-3 child without its own device ID takes the parent's device
							// ID and online flag.
							if(nodeInfo1.getType()==3){
								String deviceID;
								if(nodeInfo1.getDeviceID()!=null){
									deviceID = nodeInfo1.getDeviceID();
									nodeInfo1.setDeviceID(deviceID);
									nodeInfo1.setOnline(nodeInfo1.getOnline());
								}else{
									deviceID = nodeInfo.getDeviceID();
									nodeInfo1.setDeviceID(deviceID);
									nodeInfo1.setOnline(nodeInfo.getOnline());
								}
							}
							// Names are trimmed here but not for first-level children in
							// setTreeRoot.
							TreeElement node = new TreeElement(nodeInfo1.getId(),nodeInfo1.getName().trim());
							node.setNodeInfo(nodeInfo1);
							if (nodeInfo1.getSubs()>0) {
								node.setMhasChild(true);
							}
							nodeItem.addChild(node);
							// arrange runs after every add, so offline children are moved behind
							// online ones as the list grows.
							arrange(nodeItem);
						}
					}else{
						return ;
					}
				}else{
					return ;
				}
			}else{
				this.reConnection();
			}
			
		}
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
