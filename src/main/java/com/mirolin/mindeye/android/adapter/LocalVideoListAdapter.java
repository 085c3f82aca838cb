/*
 * Binds rows of a cursor of recorded local videos to list items. For each row, the thumbnail path
 * is decoded into the icon and the name fills the title. The row's path, start and end times and
 * data count are captured for a tap that opens VideoPlayBackPlayActivity. The delete icon asks for
 * confirmation, removes the record through MindeyeSQLiteManager, then starts
 * VideoPlayBackLocalActivity.
 */
package com.mirolin.mindeye.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolin.mindeye.android.VideoPlayBackLocalActivity;
import com.mirolin.mindeye.android.VideoPlayBackPlayActivity;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.utils.MindeyeSQLiteManager;
import com.mirolin.mindeye.common.video.VideoPlayer;

import java.io.File;

public class LocalVideoListAdapter extends CursorAdapter {
	private Context context;
	private Cursor cursor;
	private LayoutInflater mInflater;
	/**
	 * These widget fields are reassigned on every bindView call, so they only hold the views of
	 * the most recently bound row; the listeners therefore capture row values in final locals
	 * instead.
	 */
	private ImageView iv_common_listitem_icon,iv_common_listitem_delete;
	private TextView  tv_common_listitem_title;
	private Bitmap bitmap;
	private BitmapDrawable bd;
	private MindeyeSQLiteManager mindeyeSQLiteManager;
	public LocalVideoListAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		this.context=context;
		this.cursor=cursor;
		// One manager per adapter, used by deleteVideo for whichever row's delete is confirmed.
		mindeyeSQLiteManager=new MindeyeSQLiteManager(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		mInflater=LayoutInflater.from(context);
		return mInflater.inflate(R.layout.common_listitem, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
			iv_common_listitem_icon=(ImageView)view.findViewById(R.id.iv_common_listitem_icon);
			iv_common_listitem_delete=(ImageView)view.findViewById(R.id.iv_common_listitem_delete);
			tv_common_listitem_title=(TextView)view.findViewById(R.id.tv_common_listitem_title);
			
			// The cursor's projection must contain each of these column names; getColumnIndex
			// returns -1 for a missing one and the following get call then fails.
			final String videoName=cursor.getString(cursor.getColumnIndex("VideoName")); 
			
			//获取缩略图
			String imgForVideoListPath=cursor.getString(cursor.getColumnIndex("ImgForVideoListPath"));
			// Null when the path is null, the file is absent, or BitmapFactory cannot decode it.
			bitmap=getBitmap(imgForVideoListPath);
			bd=new BitmapDrawable(bitmap);
			
			final String videoPath=cursor.getString(cursor.getColumnIndex("VideoPath")); 
			final int startTime=cursor.getInt(cursor.getColumnIndex("StartTime")); 
			final int endTime=cursor.getInt(cursor.getColumnIndex("EndTime"));
            final int dataCount=cursor.getInt(cursor.getColumnIndex("DataCount"));
       		if(bd!=null){
       			iv_common_listitem_icon.setImageDrawable(bd);
       			// The drawable now holds the bitmap, so the adapter's own field is cleared.
       			bitmap=null;
       		}
       		
       		tv_common_listitem_title.setText(videoName);
			// Each bind attaches a fresh listener carrying this row's name, so a recycled view
			// deletes the row it currently shows.
			iv_common_listitem_delete.setOnClickListener(new DeleteClick(videoName));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
	       			intent.setClass(context, VideoPlayBackPlayActivity.class);
	       			intent.putExtra("FarOrLocal", "local");
	       			intent.putExtra("LocalVideoPath", videoPath);
	       		    // The time range and count reach playback through static fields of
	       		    // VideoPlayer, not the intent, so they are set before startActivity; each tap
	       		    // overwrites the previous values.
	       		    VideoPlayer.startTime=startTime;
	                VideoPlayer.endTime=endTime;
	       		    VideoPlayer.dataCount=dataCount;
	       		    System.out.println("dataCount  "+dataCount);
	       			context.startActivity(intent);
				}
			});
           
	}
	
	/**
	 * 获取缩略图
	 */
	private Bitmap getBitmap(String imgForVideoListPath){
		 Bitmap bitmap=null;
       	// A null path skips the file check and returns null; an existing path whose file is
       	// missing also yields null.
       	if(imgForVideoListPath!=null){
       		File file = new File(imgForVideoListPath);
       	    if (file.exists()) {
       	    	bitmap = BitmapFactory.decodeFile(imgForVideoListPath);
       	    }
       		return bitmap;
       	}
       	return null;
	}
	
	/**
	 * 删除录制的本地视频及数据
	 */
	public void deleteVideo(String videoName) {
		// Only the database record is removed here; this adapter's cursor is not requeried.
		mindeyeSQLiteManager.deleteVideo(videoName);
	}
	
	class DeleteClick implements View.OnClickListener{
        private  String videoName;
		public DeleteClick(String videoName){
        	this.videoName=videoName;
        }
		@Override
		public void onClick(View v) {
			// Only the delete icon's id opens the dialog; any other view falls to the empty
			// default.
			switch(v.getId()){
			case R.id.iv_common_listitem_delete:
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确定删除吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only for the positive button. After deleting, it starts
						// VideoPlayBackLocalActivity rather than refreshing this adapter.
						deleteVideo(videoName);
						Intent i=new Intent();
	            		i.setClass(context, VideoPlayBackLocalActivity.class);
	            		context.startActivity(i);
					}
				});
				// A null listener just dismisses the dialog and keeps the record.
				builder.setNegativeButton("取消",null);
				builder.create().show();
				break;
			 default :
					break;
			}
		}
		
	}

	
}
