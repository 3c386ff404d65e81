/*
 * Turns a class into cached metadata so its properties can be read and written through reflectasm.
 * getBeanMeta checks the cache, tries parseBeanMeta for @Table classes, falls back to a plain
 * BeanMeta, and stores whichever it built. Both paths share fill, which walks the JavaBeans
 * property descriptors. For BOs, parseBeanMeta also builds insert, delete and select-by-id SQL
 * from the @Column names.
 */
package com.rensaza.optimus.core.reflect;

import com.esotericsoftware.reflectasm.ConstructorAccess;
import com.esotericsoftware.reflectasm.MethodAccess;
import com.rensaza.optimus.core.persistence.annotation.Column;
import com.rensaza.optimus.core.persistence.annotation.Id;
import com.rensaza.optimus.core.persistence.annotation.Lob;
import com.rensaza.optimus.core.persistence.annotation.Table;
import com.rensaza.optimus.core.persistence.annotation.TemporalType;
import com.rensaza.optimus.core.persistence.cache.BOFieldMeta;
import com.rensaza.optimus.core.persistence.cache.CachedBOMeta;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses and caches the metadata of beans and of BOs (classes with @Table)
 */
public class ReflectUtil {

	/**
	 * Keyed by class and never evicted; contains and addBeanMeta2Cache let callers check or
	 * preload entries.
	 */
	private static final ConcurrentHashMap<Class<?>, BeanMeta> beanMetaCache = new ConcurrentHashMap<Class<?>, BeanMeta>();

	/**
	 * The class's metadata, parsed and cached on first use; a class with @Table gets a CachedBOMeta
	 */
	public static BeanMeta getBeanMeta(Class<?> clazz) {
		BeanMeta meta = beanMetaCache.get(clazz);
		if (meta == null) {
			meta = parseBeanMeta(clazz);
			// parseBeanMeta answers null for a class without @Table, so such a class gets a plain
			// FieldMeta for every read-write property.
			if (meta == null) {
				meta = new BeanMeta();
				fill(meta, clazz, false);
			}
			addBeanMeta2Cache(clazz, meta);
		}
		return meta;
	}

	/**
	 * Parses a BO's metadata; null for a class without @Table
	 */
	public static CachedBOMeta parseBeanMeta(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table == null) {
			return null;
		}
		CachedBOMeta meta = new CachedBOMeta();
		meta.setTableName(table.name());
		fill(meta, clazz, true);
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		// Column order follows getFieldMetaList, which fill builds in property descriptor order,
		// so the placeholders line up with that list.
		for (FieldMeta fm : meta.getFieldMetaList()) {
			BOFieldMeta bfm = (BOFieldMeta) fm;
			if (columns.length() > 0) {
				columns.append(",");
				marks.append(",");
			}
			columns.append(bfm.getColumnName());
			marks.append("?");
			// If several getters carry @Id, the last one in the list becomes the id.
			if (bfm.isId()) {
				meta.setIdFieldMeta(bfm);
			}
		}
		meta.setInsertSql("insert into " + table.name() + " (" + columns + ") values (" + marks + ")");
		// For TPtDmsybBO, whose getDmbId carries @Id and @Column DMB_ID, this gives select * from
		// t_pt_dmsyb where DMB_ID=?.
		if (meta.getIdFieldMeta() != null) {
			String where = " where " + meta.getIdFieldMeta().getColumnName() + "=?";
			meta.setDeleteSql("delete from " + table.name() + where);
			meta.setQueryByIdSql("select * from " + table.name() + where);
		}
		return meta;
	}

	public static boolean contains(Class<?> clazz) {
		return beanMetaCache.containsKey(clazz);
	}

	public static void addBeanMeta2Cache(Class<?> clazz, BeanMeta meta) {
		beanMetaCache.put(clazz, meta);
	}

	/**
	 * Field metadata of the properties with a getter and a setter; for a BO only those whose getter has @Column
	 */
	private static void fill(BeanMeta meta, Class<?> clazz, boolean isBO) {
		MethodAccess methodAccess = MethodAccess.get(clazz);
		meta.setMethodAccess(methodAccess);
		meta.setConstructorAccess(ConstructorAccess.get(clazz));
		List<FieldMeta> list = new ArrayList<FieldMeta>();
		PropertyDescriptor[] descriptors;
		try {
			// Stopping the introspection at Object keeps getClass out of the property list.
			descriptors = Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new RuntimeException("Cannot read the metadata of " + clazz.getName(), e);
		}
		for (PropertyDescriptor pd : descriptors) {
			Method getter = pd.getReadMethod();
			Method setter = pd.getWriteMethod();
			// Read-only and write-only properties are skipped, because both method indexes are
			// needed.
			if (getter == null || setter == null) {
				continue;
			}
			FieldMeta fm;
			if (isBO) {
				// Only the getter is read, so a @Column placed on the field itself is not seen
				// here.
				Column column = getter.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				BOFieldMeta bfm = new BOFieldMeta();
				bfm.setColumnName(column.name());
				Id id = getter.getAnnotation(Id.class);
				if (id != null) {
					bfm.setId(true);
					bfm.setAutogeneration(id.autogeneration());
				}
				Lob lob = getter.getAnnotation(Lob.class);
				if (lob != null) {
					bfm.setLob(true);
					bfm.setLobType(lob.value());
				}
				// Every mapped property of Calendar type is marked temporal with TIMESTAMP.
				if (Calendar.class.isAssignableFrom(pd.getPropertyType())) {
					bfm.setTemporal(true);
					bfm.setTemporalType(TemporalType.TIMESTAMP);
				}
				fm = bfm;
			} else {
				fm = new FieldMeta();
			}
			fm.setFieldName(pd.getName());
			fm.setType(pd.getPropertyType());
			// Looking a method up by name and parameter types picks the right one when the name is
			// overloaded.
			fm.setGetMethodIndex(methodAccess.getIndex(getter.getName(), getter.getParameterTypes()));
			fm.setSetMethodIndex(methodAccess.getIndex(setter.getName(), setter.getParameterTypes()));
			list.add(fm);
			// The same FieldMeta goes into both the name map and the ordered list.
			meta.putFieldMeta(fm.getFieldName(), fm);
		}
		meta.setFieldMetaList(list);
	}
}
