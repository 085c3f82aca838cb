/*
 * Process-wide static holders that any class can read or replace: a concurrent map, a byte-array
 * queue and an integer list.
 */
package com.mirolin.mindeye.android.store;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class TempValue {
	
	public static Map<String,Object>tempMap=new ConcurrentHashMap<String,Object>();
	
	/**
	 * Holds at most 10000 arrays; put blocks and offer fails while the queue is full.
	 */
	public static LinkedBlockingQueue<byte[]> tempQueue =new LinkedBlockingQueue<>(10000);
	
	/**
	 * A plain ArrayList, with no synchronization of its own.
	 */
	public static ArrayList<Integer> tempTimeList=new ArrayList<Integer>();
	
	public static Map<String, Object> getTempMap() {
		return tempMap;
	}
	public static void setTempMap(Map<String, Object> tempMap) {
		TempValue.tempMap = tempMap;
	}
	public static LinkedBlockingQueue<byte[]> getTempQueue() {
		return tempQueue;
	}

	public static void setTempQueue(LinkedBlockingQueue<byte[]> tempQueue) {
		TempValue.tempQueue = tempQueue;
	}
	
}
