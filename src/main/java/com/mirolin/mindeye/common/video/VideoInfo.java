/*
 * A mutable holder for one video frame: its bytes and length, picture size, frame rate, current
 * play time, key-frame flag and position in a buffer. len is stored separately from data, and
 * nothing here checks it against data.length.
 */
package com.mirolin.mindeye.common.video;

/**视频帧信息：一帧H264数据及其图像参数
 *
 */
public class VideoInfo {

		/**
		 * Kept by reference; the setter does not copy the array.
		 */
		private byte[] data;//H264帧数据
		private int len;//数据长度
		private int width;
		private int height;
		private int frameRate;//帧率
		private int currentDuration;//当前播放时长
		private int isKey;//是否关键帧
		private int position;//在缓冲区中的位置

		public void setData(byte[] data) {
			this.data = data;
		}
		public byte[] getData() {
			return data;
		}
		public void setLen(int len) {
			this.len = len;
		}
		public int getLen() {
			return len;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getWidth() {
			return width;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getHeight() {
			return height;
		}
		public void setFrameRate(int frameRate) {
			this.frameRate = frameRate;
		}
		public int getFrameRate() {
			return frameRate;
		}
		public void setCurrentDuration(int currentDuration) {
			this.currentDuration = currentDuration;
		}
		public int getCurrentDuration() {
			return currentDuration;
		}
		public void setIsKey(int isKey) {
			this.isKey = isKey;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public int getPosition() {
			return position;
		}
}
