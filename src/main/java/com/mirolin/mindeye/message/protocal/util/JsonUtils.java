/*
 * Wraps fastjson's static JSON calls in instance methods that turn an object into JSON text and
 * parse JSON text into a given class.
 */
package com.mirolin.mindeye.message.protocal.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
	
	/**
	 * 将JavaBean转换成json格式的字符串
	 */
	public String javaBean2json(Object object){
		
		return JSON.toJSONString(object);// 序列化成json
	}
    
	/**
	 * 将json格式的数据转换成JavaBean
	 * @param json:原始数据等差json格式
	 * @param clazz:要返回的目标类型
	 */
	public Object json2JavaBean(String json,Class<?> clazz)
	{
		return JSON.parseObject(json,clazz);
	}
	
}
