/*
 * Converts session metadata to a flat map of strings and back, so the four metadata fields can be
 * stored as text. sessionMeta2Map writes each field with toString, and map2SessionMeta parses the
 * strings back with Long.valueOf and Boolean.parseBoolean.
 */
package com.rensaza.optimus.core.web.session.helper;

import com.rensaza.optimus.core.web.session.metadata.SessionMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *
 * 功能：会话参数工具类。
 *
 * 使用场景：所有会话转换，均通过本类的相关静态方法方式
 *
 * 设计思路：
 *			-Session元数据转Map
 *			-Map转Session元数据
 *
 * 注意事项：无
 *
 * <pre>
 */
public class ParamHelper {

	/**
	 * <pre>
	 * 将Session元数据转换为Map类型，
	 * </pre>
	 */
	@SuppressWarnings("rawtypes")
	public static Map sessionMeta2Map(SessionMetaData sdata){
		Map data = new HashMap();
		// A null input gives an empty map instead of an exception.
		if (sdata == null) return data;
		data.put("id", sdata.getId());
		data.put("creationTime", sdata.getCreationTime().toString());
		data.put("lastAccessTime", sdata.getLastAccessTime().toString());
		data.put("valid", sdata.getValid().toString());
		return data;
	}
	
	/**
	 * 将Map类型转换为Session元数据类型
	 */
	@SuppressWarnings("rawtypes")
	public static SessionMetaData map2SessionMeta(Map d){
		SessionMetaData sdata = new SessionMetaData();
		// Each key is set only when present, so an absent key leaves the SessionMetaData default
		// in place.
		if(d.get("id")!=null) sdata.setId((String)d.get("id"));
		// The value must be a decimal string: "42" becomes 42L. Non-numeric text throws
		// NumberFormatException.
		if(d.get("creationTime")!=null) sdata.setCreationTime(Long.valueOf((String)d.get("creationTime")));
		if(d.get("lastAccessTime")!=null) sdata.setLastAccessTime(Long.valueOf((String)d.get("lastAccessTime")));
		// parseBoolean gives true only for "true", in any letter case. Any other text gives false.
		if(d.get("valid")!=null) sdata.setValid(Boolean.parseBoolean((String)d.get("valid")));
		return sdata;
	}
}
