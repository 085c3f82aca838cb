/*
 * Offers saved user names in a drop-down under the login name field and handles the adapter's
 * choices through a Handler. Picking a name fills in the name and its remembered password;
 * deleting a name removes its stored password and its row. Names come from LoginStore, and
 * passwords come from the userInfo preferences, keyed by user name.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.LoginStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:登录界面第三方提示窗对象
 */
public class LoginPopupWindow implements Handler.Callback{
	
	
	private PopupWindow selectPopupWindow = null;   
    private OptionsAdapter optionsAdapter = null;   
    private List<String> datas = new ArrayList<String>();   
    private ListView listView = null; 
    
    private EditText usernameText;
    private Activity activity;
    
    private EditText passwordText;
    private CheckBox rememberPasswordBox;
    
    private int popupWidth; 
    
    private Handler handler;

    public LoginPopupWindow(Activity activity) {
        this.activity = activity;
        this.initWedget();
    }

	private void initWedget() {
		this.handler = new Handler(this);

		this.usernameText = (EditText) activity
				.findViewById(R.id.login_username_text);
		this.passwordText = (EditText) activity
				.findViewById(R.id.login_password_text);
		this.rememberPasswordBox = (CheckBox) activity
				.findViewById(R.id.login_custom_checkbox);
		

		// The popup width is fixed here as the name field's width at this moment plus 50 pixels,
		// and it is never updated afterwards.
		this.popupWidth = usernameText.getWidth() + 50;
		

		this.initPopuWindow();
	}
    
    private void initPopuWindow() {   
        // Replaces the initial empty list with the stored names; the adapter and handleMessage
        // both reach entries by position in this list.
        this.datas = new LoginStore(activity).getUserList();   
        
        LayoutInflater layoutInflater = activity.getLayoutInflater();   
        View loginwindow = layoutInflater.inflate(R.layout.options, null);   
        this.listView = (ListView) loginwindow.findViewById(R.id.login_list_ul);   
        
        this.optionsAdapter = new OptionsAdapter(activity,handler,datas);
        this.listView.setAdapter(optionsAdapter);   
        // The last argument makes the popup focusable. Together with outside touches and a
        // background drawable, this lets a tap outside the popup close it.
        this.selectPopupWindow = new PopupWindow(loginwindow, popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT, true);   
        this.selectPopupWindow.setOutsideTouchable(true);   
        this.selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());   
    }   
    
    public void popupWindwShowing() {   
          this.selectPopupWindow.showAsDropDown(this.usernameText, 0, 0);   
    }   
       
    public void dismiss(){  
   	 	selectPopupWindow.dismiss();
    }   
   
   public void setPasswordValue(String value){
	   SharedPreferences userInfo = activity     
               .getSharedPreferences("userInfo", 0);     
	   // The password field is filled and the remember box ticked only when a password is stored
	   // for that name; otherwise both keep their current state.
	   String pwdValue = userInfo.getString(value, null);
	   if(pwdValue != null){
		   this.passwordText.setText(pwdValue);
		   this.rememberPasswordBox.setChecked(true);
	   }
   }
   
   public void delUserInfo(String name){
	   
	   SharedPreferences userInfo = activity     
               .getSharedPreferences("userInfo", 0);
	   SharedPreferences.Editor editor = userInfo.edit();
	   editor.remove(name);
	   editor.commit();
   }
   
   /**
    * Message what 1 carries selIndex and what 2 carries delIndex in its bundle. Both are positions
    * in datas as it stands now. Returning false lets the Handler go on to its own handling as
    * well.
    */
   public boolean handleMessage(Message msg) {
	   Bundle bundle = msg.getData();
	   switch(msg.what){
		   case 1: 
			   int selIndex = bundle.getInt("selIndex");
			   this.usernameText.setText(this.datas.get(selIndex));
			   
			   this.setPasswordValue(this.datas.get(selIndex));
			   
				this.dismiss();
				break;
		   case 2:
			   int delIndex = bundle.getInt("delIndex");
			   
			   // The preference entry is removed first, because its key is the name read from the
			   // list at delIndex, and that entry is removed from the list next.
			   this.delUserInfo(this.datas.get(delIndex));
			   
			   this.datas.remove(delIndex);
			   this.optionsAdapter.notifyDataSetChanged();
			   break;
			default:
	   }
	 
		return false;
	}


	
}
