package com.rensaza.optimus.util;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Desc JSON操作
 */
public class JSON {
	/**
	 * @desc json字符串转换为map对象
	 * @param json
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Map parse(final String json){
		return com.alibaba.fastjson.JSON.parseObject(json);
	}
	
	/**
	 * @desc json字符串转换为指定对象
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T parseObject(final String json, final Class<T> clazz){
		return com.alibaba.fastjson.JSON.parseObject(json, clazz);
	}
	
	/**
	 * @desc byte[]转换为指定对象
	 * @param data
	 * @param clazz
	 * @return
	 */
	public static Object parseObject(final byte[] data, final Class<?> clazz){
		return com.alibaba.fastjson.JSON.parseObject(data, clazz, new Feature[0]);
	}
	
	/**
	 * @desc json数组串转换为list
	 * @param json
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List parseArray(final String json){
		return com.alibaba.fastjson.JSON.parseArray(json);
	}
	
	/**
	 * @desc 对象转换为json字符串，日期格式为yyyy-MM-dd HH:mm:ss
	 * @param object
	 * @return
	 */
	public static String toJSON(final Object object){
		return com.alibaba.fastjson.JSON.toJSONStringWithDateFormat(object, "yyyy-MM-dd HH:mm:ss"
				, new SerializerFeature[]{SerializerFeature.WriteDateUseDateFormat});
	}
	
	/**
	 * @desc 对象转换为byte[]
	 * @param object
	 * @return
	 */
	public static byte[] toJSONBytes(final Object object){
		return com.alibaba.fastjson.JSON.toJSONBytes(object, new SerializerFeature[0]);
	}
	
	/**
	 * 测试
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void main(String[] args) {
		Map map = new HashMap();
		map.put("aa", "bb");
		map.put("bb", null);
		String json = toJSON(map);
		System.out.println(json);
	}
}
