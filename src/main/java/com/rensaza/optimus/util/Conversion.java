/*
 * Turns a list of beans into nested maps shaped as [{"trs": [{"tds": {property: {"value": v}}}]}].
 * convertBean uses java.beans introspection to read each readable property of one bean. ListtoJazz
 * wraps one such map per element. Both print intermediate results to standard output.
 */
package com.rensaza.optimus.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @descrption: (JSON与List转化)
 */
@SuppressWarnings("rawtypes")
public class Conversion<T> {
	/**
	 * 将List类型对象转化为JSON数组
	 * @param list
	 * @return
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws IntrospectionException 
	 */
	@SuppressWarnings("unchecked")
	public List ListtoJazz(List list) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			IntrospectionException {
		// A null or empty list yields null, not an empty list.
		if (list != null && list.size() > 0) {
			int len = list.size();
			System.out.println("-------len=" + len + "-------");
			List list2 = new ArrayList();
			for (int i = 0; i < len; i++) {// 转化JSONList
				// Each element goes through convertBean; a null element fails there at getClass().
				Map tds = convertBean(list.get(i));
				Map tr = new HashMap();
				tr.put("tds", tds);
				list2.add(tr);
			}
			Map trs = new HashMap();
			trs.put("trs", list2);
			// The outer list always holds exactly one map, the one keyed "trs".
			List jazz = new ArrayList();
			jazz.add(trs);
			return jazz;
		} else {
			return null;
		}
	}
	
	/**
	 * 将JavaBean的属性转化为Map
	 * @param bean
	 * @return
	 * @throws IntrospectionException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	@SuppressWarnings("unchecked")
	public static Map convertBean(Object bean) throws IntrospectionException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {  
	      Class type = bean.getClass();  
	      Map returnMap = new HashMap();  
	      // Introspection also reports getClass() as a property named "class", which the loop
	      // skips.
	      BeanInfo beanInfo = Introspector.getBeanInfo(type);  
	  
	      PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();  
		for (int i = 0; i < propertyDescriptors.length; i++) {
			PropertyDescriptor descriptor = propertyDescriptors[i];
			String propertyName = descriptor.getName();
			// write-only properties (a setter without a getter) are left out
			if (!propertyName.equals("class") && descriptor.getReadMethod() != null) {
				Method readMethod = descriptor.getReadMethod();
				Map trs = new HashMap();				
				Object result = readMethod.invoke(bean);
				// Null values become "" so every readable property appears; a bean whose getName()
				// returns null gives {"name": {"value": ""}}.
				if (result != null) {
					trs.put("value", result);
					returnMap.put(propertyName, trs);					
				} else {
					trs.put("value", "");
					returnMap.put(propertyName, trs);
				}
			}
		}  
		  System.out.println(returnMap);
	      return returnMap;  
	 } 
	
	/**
	 * Has an empty body and does nothing when run.
	 */
	public static void main(String[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, IntrospectionException {
	}
}
