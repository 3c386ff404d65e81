/*
 * Maps every row of a result set to a new instance of the element type. Fields are filled through
 * ReflectASM method and constructor accessors taken from the bean metadata. handle looks the
 * metadata up, and handleEntity first builds one map per mappable field. Then, for each row, it
 * finds the column for each field, converts the value with the base class helper and calls the
 * setter. Each field's column index is cached in its map on the first row and reused for later
 * rows.
 */
package com.rensaza.optimus.core.persistence.result;

import com.esotericsoftware.reflectasm.ConstructorAccess;
import com.esotericsoftware.reflectasm.MethodAccess;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.cache.BOFieldMeta;
import com.rensaza.optimus.core.persistence.cache.CachedBOMeta;
import com.rensaza.optimus.core.reflect.BeanMeta;
import com.rensaza.optimus.core.reflect.FieldMeta;
import com.rensaza.optimus.core.reflect.ReflectUtil;
import com.rensaza.optimus.util.StringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListEntityHandler<T> extends ResultSetHandler {

	private Class<?> elementType;

	public ListEntityHandler(Class<?> elementType) {
		this.elementType = elementType;
	}

	@Override
	public List<?> handle(ResultSet rs) throws OptimusException {
		List<?> resultList = null;
		BeanMeta cachedEntityMeta = ReflectUtil.getBeanMeta(elementType);
		resultList = handleEntity(rs, cachedEntityMeta);
		return resultList;
	}

	public List<?> handleEntity(ResultSet rs, BeanMeta beanMeta) throws OptimusException {
		// Cached business-object metadata supplies column names and LOB flags. Other bean metadata
		// falls back to names derived from the field.
		boolean isCached = beanMeta instanceof CachedBOMeta;
		List<Object> resultList = new ArrayList<Object>();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			MethodAccess methodAccess = beanMeta.getMethodAccess();
			ConstructorAccess ca = beanMeta.getConstructorAccess();
			List<FieldMeta> fieldMetaList = beanMeta.getFieldMetaList();
			List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
			int fieldCount = fieldMetaList.size();
			for (int i = 0; i < fieldCount; i++) {
				FieldMeta fieldMeta = fieldMetaList.get(i);
				// With cached metadata, LOB fields are left out, so they are never set here.
				if (!isCached || (isCached && (!((BOFieldMeta) fieldMeta).isLob()))) {
					Map<String, Object> cellMap = new HashMap<String, Object>();
					cellMap.put("fieldMeta", fieldMeta);
					mapList.add(cellMap);
				}

			}
			while (rs.next()) {
				Object obj = ca.newInstance();
				int mapCount = mapList.size();
				for (int p = 0; p < mapCount; p++) {
					Map<String, Object> cellMap = mapList.get(p);
					FieldMeta fieldMeta = (FieldMeta) cellMap.get("fieldMeta");
					String columnName = "";

					if (isCached)
						columnName = ((BOFieldMeta) fieldMeta).getColumnName();
					else {
						String fieldName = fieldMeta.getFieldName();
						// Uncached fields are matched against their name converted by
						// camelToUnderline and upper-cased.
						columnName = StringUtil.camelToUnderline(fieldName).toUpperCase();
					}

					int columnIndex = -1;
					// The metadata scan runs once per field, and later rows read the cached index.
					// If no column name equals the wanted name exactly, -1 is stored and the field
					// is skipped on every row.
					if (!cellMap.containsKey("columnIndex")) {
						for (int i = 1; i <= colCount; i++) {
							String columnLabel = rsmd.getColumnName(i);
							if (columnLabel.equals(columnName)) {
								columnIndex = i;
								break;
							}
						}
						cellMap.put("columnIndex", columnIndex);
					} else {
						columnIndex = (Integer) cellMap.get("columnIndex");
					}

					if (columnIndex >= 0) {
						Object value = transResultSetColumn2Object(rs, rsmd, columnIndex, fieldMeta.getType());
						// Null results are not passed to the setter, so the field keeps whatever
						// the no-arg constructor left.
						if (value != null) {
							methodAccess.invoke(obj, fieldMeta.getSetMethodIndex(), new Object[] { value });
						}
					}
				}
				resultList.add(obj);
			}
		} catch (Exception e) {
			throw new OptimusException("", e);
		}
		return resultList;
	}

	public static void main(String[] args) {
		ConstructorAccess<HashMap> ca = ConstructorAccess.get(HashMap.class);

		long beginRtm = System.currentTimeMillis();

		for (int i = 0; i < 1000000; i++) {
			HashMap abc = ca.newInstance();

		}
		long endRtm = System.currentTimeMillis();
		System.out.println("耗时：" + (endRtm - beginRtm));

	}
}
