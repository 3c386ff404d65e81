/*
 * Does not page in SQL at all, and builds an exec call to the stored procedure splitpage_sybase
 * instead. The procedure gets the query text as the quoted @qry argument, together with the page
 * number, the page size and a fixed @maxpages.
 */
package com.rensaza.optimus.core.persistence.dialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <pre>
 * 	Sybase方言，目前只实现分页方法
 * </pre>
 */
public class SybaseDialect extends Dialect {

	private static final Log logger = LogFactory.getLog(SybaseDialect.class);

	public boolean supportsLimit() {
		return true;
	}
	/**
	 * 生成调用分页存储过程 splitpage_sybase 的语句
	 */
 
	@Override
	public String getPageQuerySQL(String sql, int pageSize, int pageNo) {
		sql = trim(sql);
		//SQL中替换'字符
		sql = sql.replace("'", "$");

		StringBuffer pagingSelect = new StringBuffer(
				"exec splitpage_sybase @qry='");
		
		pagingSelect.append(sql).append("',@ipage=" 
			+ pageNo + ",@num=" + pageSize + ",@maxpages=100000000 ");

		logger.debug("SybaseDialect execute sql:\n" + pagingSelect.toString()+"sybase分页=");

		return pagingSelect.toString();
	}

}
