/*
 * Shows a four-slot grid for picking feedback pictures. Tapping a slot records its position and
 * its ImageView, then opens a camera-or-gallery popup. The activity passes the pick result back
 * through handlerResult, which shows a thumbnail in that slot and stores the picture's path at the
 * same index of FeedBackButtonListener.picPath. init must run first, because it creates that
 * shared array, and a slot must be tapped before a result arrives so that pos and imageView are
 * set.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.FeedBackButtonListener;
import com.mirolin.mindeye.android.utils.AndroidUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:九宫格
 */
public class AddImgGridView {
    private Activity activity;
    private GridView gridView;
    private ImageView imageView;
    /**
     * Keeps its last value between taps, so a result always lands in the slot tapped most
     * recently.
     */
    private int pos; // the position of the selected gridViewItem
    private SelectPicPopupWindow menuWindow;
    private static final String TAG = "AddImgGridView";

	public AddImgGridView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets both the number of grid cells and the length of the shared path array, which keeps slot
	 * indexes and array indexes the same.
	 */
	private int picCount = 4;
    
    public void init() {
        // a new grid shows empty slots, so no path of an earlier feedback goes with this one
        FeedBackButtonListener.picPath = new String[picCount];
        final SimpleAdapter adapter = new SimpleAdapter(
                activity,
                initData(),
                R.layout.gridview_item,
                new String[] { "imageItem" },
                new int[] { R.id.feedback_addIcon });

        gridView = (GridView) activity.findViewById(R.id.addImgGridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
               Log.d(TAG, "onClick: "+position);

                pos = position;

                // getView is given the clicked view to reuse, which yields the item layout; its
                // first child is taken as the slot's ImageView.
                RelativeLayout itemLayout=(RelativeLayout)adapter.
             		   getView(position, view, parent);   
                
                imageView = (ImageView)(itemLayout).getChildAt(0);
                
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(activity, itemsOnClick);
                // 显示窗口，设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) activity.findViewById(R.id.feedback_addIcon),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Every cell starts with the same add icon, stored under the key that the adapter maps onto
     * the icon view.
     */
    private List<Map<String,Object>> initData() {
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        for (int i = 0; i < picCount; i++) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("imageItem", R.drawable.add);
            list.add(map);
        }
        return list;
    }

    /**
     * The popup is dismissed before either action starts; any other button id only closes it.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                            case R.id.btn_take_photo:
                                new AndroidUtil(activity).showCamera();
                                break;

                            case R.id.btn_pick_photo:
                                new AndroidUtil(activity).showSystemImage();
                               break;

                           default:
                               break;
                       }

       }

   };

   /**
    * Only the request code selects a branch, and results for any other code are ignored.
    */
   public void handlerResult(int requestCode, int resultCode, Intent data) {
       if(requestCode==AndroidUtil.REQUEST_IMAGE){

       	Log.d(TAG, "相册");
       	
       	ContentResolver resolver = activity.getContentResolver();
           //获得图片的uri 
           Uri originalUri = data.getData(); 
           Log.d(TAG, "imageURL: "+originalUri.getPath()); 
           Bitmap bm = null;
          //显示照片
           try {
           	 // If decoding fails here, the slot keeps its icon, but the path lookup below still
           	 // runs and stores a path.
           	 bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
           	Log.d(TAG, "Bitmap size: "+bm.getHeight()+","+bm.getWidth()); 
           	
           	// extractThumbnail center-crops and scales the bitmap to the given size, so the slot
           	// shows a square image.
           	bm = ThumbnailUtils.extractThumbnail(bm, 95, 95);
           	
           	Log.d(TAG, "new Bitmap size: "+bm.getHeight()+","+bm.getWidth()); 
           	
           	
             imageView.setImageBitmap(bm);
           
           } catch (FileNotFoundException e) {
               e.printStackTrace();
           } catch (IOException e) {
               e.printStackTrace();
           }


           String[] proj = {MediaStore.Images.Media.DATA};


          // The media query maps the content URI to a file path through the DATA column. When no
          // cursor comes back, the URI's own path is used instead.
          Cursor cursor = activity.managedQuery(originalUri, proj, null,null, null);
           String path = null;

           if (cursor != null) {//按我个人理解 这个是获得用户选择的图片的索引值
           int column_index = cursor
                   .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
           //将光标移至开头 ，这个很重要，不小心很容易引起越界
           cursor.moveToFirst();
           //最后根据索引值获取图片路径
           path = cursor.getString(column_index);
           }else {
        	   path = originalUri.getPath();
           }
           
           // Writes into the tapped slot's index, replacing any earlier pick for that slot.
           FeedBackButtonListener.picPath[pos] = path;    

           Log.d(TAG, path);
       }else if(requestCode==AndroidUtil.REQUEST_CAMERA){
       	
       	Log.d(TAG, "相机");
       	
       	
       	ContentResolver resolver = activity.getContentResolver();
           //获得图片的uri
           Uri originalUri = data.getData();
           
           Bitmap  bm = null;
           
           Log.d(TAG, "imageURL: "+originalUri.getPath()); 

           // Unlike the gallery branch, a failed decode returns here, so neither the thumbnail nor
           // the path is set.
           try {
          	 bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
           } catch (FileNotFoundException e) {
        
               e.printStackTrace();
               return;
           } catch (IOException e) {
            
               e.printStackTrace();
               return;
           }
           
           Log.d(TAG, "Bitmap size: "+bm.getHeight()+","+bm.getWidth()); 
       	
       	bm = ThumbnailUtils.extractThumbnail(bm, 95, 95);
       	
       	Log.d(TAG, "new Bitmap size: "+bm.getHeight()+","+bm.getWidth()); 
            imageView.setImageBitmap(bm);
            
            // For the camera, the URI's path is stored as it is, without a media query.
            FeedBackButtonListener.picPath[pos] = originalUri.getPath();  
       
       }
   }

}
