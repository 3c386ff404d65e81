/*
 * Converts between JavaBeans and string-valued maps. Each method gets a BeanMeta for the bean's
 * class from ReflectUtil and walks its FieldMeta list. It calls setters or getters by index
 * through a ReflectASM MethodAccess. StringUtil converts each value to or from a string. The
 * hideBeginIndex and hideLen arguments are passed straight through to StringUtil.object2String,
 * with 0 and -1 as the defaults.
 */
package com.rensaza.optimus.util;

import com.esotericsoftware.reflectasm.ConstructorAccess;
import com.esotericsoftware.reflectasm.MethodAccess;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.reflect.BeanMeta;
import com.rensaza.optimus.core.reflect.FieldMeta;
import com.rensaza.optimus.core.reflect.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Desc JavaBean工具类（JavaBean与Map相互转换）
 */
public class BeanUtil {
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(Class<T> beanClazz){
		// ReflectASM's ConstructorAccess calls the class's no-argument constructor, so beanClazz
		// needs one.
		BeanMeta m = ReflectUtil.getBeanMeta(beanClazz);
		ConstructorAccess<?> constructorAccess = m.getConstructorAccess();
		return (T)constructorAccess.newInstance();
	}
	
	/**
	 * 从map到javabean(属性为String类型)
	 * 
	 * @param map
	 * @param obj
	 * @return
	 * @throws OptimusException
	 */
	public static Object mapToBean(final Map<String, String> map,
			Object obj) throws OptimusException {
		// With allowNull false, a key mapped to null leaves that field unchanged.
		return mapToBean(map,obj,false);
	}
	
	/**
	 * 从map到bean
	 * @param map
	 * @param obj
	 * @param allowNull
	 * @return
	 * @throws OptimusException
	 */
	public static Object mapToBean(final Map<String, String> map,Object obj,boolean allowNull) throws OptimusException{
		// obj must be non-null, since getClass() is called on it.
		BeanMeta m = ReflectUtil.getBeanMeta(obj.getClass());
		MethodAccess methodAccess = m.getMethodAccess();
		String fieldName, fieldValue;
		for (FieldMeta fm : m.getFieldMetaList()) {
			fieldName = fm.getFieldName();
			// Only fields listed in the bean metadata are set; extra map keys are ignored and
			// absent keys keep the bean's current value.
			if (!map.containsKey(fieldName)) continue;
			fieldValue = map.get(fieldName);
			// Example: {"name": null} skips name when allowNull is false, but with true null goes
			// through String2Object and the setter is still invoked.
			if (fieldValue == null && !allowNull) continue;
				// String2Object turns the string into the field's declared type before the setter
				// at that index is invoked.
				methodAccess.invoke(obj, fm.getSetMethodIndex(), StringUtil.String2Object(fm.getType(), fieldValue));
		}
		return obj;
	}
	
	/**
	 * 从javabean到map(属性统一转为String类型)
	 * @param obj
	 * @return
	 * @throws OptimusException
	 */
	public static Map<String, String> beanToMap(final Object obj)
			throws OptimusException {
		return beanToMap(obj, false, 0, -1);
	}
	
	/**
	 * 
	 * @param obj
	 * @param displayNullValue
	 * @return
	 * @throws OptimusException
	 */
	public static Map<String, String> beanToMap(final Object obj, boolean displayNullValue) throws OptimusException{
		return beanToMap(obj, displayNullValue, 0, -1);
	}
	
	/**
	 * 
	 * @param obj
	 * @param displayNullValue
	 * @param hideBeginIndex
	 * @return
	 * @throws OptimusException
	 */
	public static Map<String, String> beanToMap(final Object obj,	boolean displayNullValue, int hideBeginIndex) throws OptimusException{
		return beanToMap(obj, displayNullValue, hideBeginIndex, -1);
	}
	
	/**
	 * 从javabean到map，displayNullValue为false时跳过值为null的字段
	 * 
	 * @param obj
	 * @param displayNullValue
	 * @param hideBeginIndex
	 * @param hideLen
	 * @return
	 * @throws OptimusException
	 */
	public static Map<String, String> beanToMap(final Object obj,	boolean displayNullValue, int hideBeginIndex, int hideLen)
			throws OptimusException {
		// A null bean gives null rather than an empty map.
		if (obj == null) return null;
		Map<String, String> params = new HashMap<String, String>();
		BeanMeta m = ReflectUtil.getBeanMeta(obj.getClass());
		MethodAccess methodAccess = m.getMethodAccess();
		String field;
		Object value;
		for (FieldMeta fm : m.getFieldMetaList()) {
			field = fm.getFieldName();
			value = methodAccess.invoke(obj, fm.getGetMethodIndex());
			// When displayNullValue is true, null is handed to object2String and whatever it
			// returns is stored under the field name.
			if (value == null && !displayNullValue) continue;
			params.put(field, StringUtil.object2String(value, hideBeginIndex, hideLen));
		}
		return params;
	}
	
	/**
	 * map2SimpleMap
	 * 
	 * @param map
	 * @param hideBeginIndex
	 * @param hideLen
	 * @return Map<String, String>
	 */
	public static Map<String, String> map2SimpleMap(Map<String, Object> map, final int hideBeginIndex, final int hideLen){
		// Unlike beanToMap, null values are kept as "" rather than skipped; a null map fails at
		// entrySet().
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			params.put(entry.getKey(),entry.getValue() == null?"":StringUtil.object2String(entry.getValue(), hideBeginIndex, hideLen));
		}
		return params;
	}
}
