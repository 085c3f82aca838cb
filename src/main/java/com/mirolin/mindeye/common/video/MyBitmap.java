/*
 * Holds one decoded video frame image together with a current duration and a frame rate. All three
 * are set and read through plain accessors, and nothing here computes or checks them.
 */
package com.mirolin.mindeye.common.video;

import android.graphics.Bitmap;

/**视频解码的的图片信息
 *
 */
public class MyBitmap {
		
		private Bitmap bmp;//图片数据
		/**
		 * No unit is fixed here; setCurrentDuration stores whatever value the caller passes.
		 */
		private int currentDuration;//当前的frame时长？
		private int frameRate;//帧率
		/**
		 * @param currentDuration the currentDuration
		 */
		public void setCurrentDuration(int currentDuration) {
			this.currentDuration = currentDuration;
		}
		/**
		 * @return the currentDuration
		 */
		public int getCurrentDuration() {
			return currentDuration;
		}
		/**
		 * @param bmp the bmp
		 */
		public void setBitmap(Bitmap bmp) {
			this.bmp = bmp;
		}
		/**
		 * @return the bmp
		 */
		public Bitmap getBitmap() {
			return bmp;
		}
		/**
		 * @param frameRate the frameRate
		 */
		public void setFrameRate(int frameRate) {
			this.frameRate = frameRate;
		}
		/**
		 * @return the frameRate
		 */
		public int getFrameRate() {
			return frameRate;
		}
}
