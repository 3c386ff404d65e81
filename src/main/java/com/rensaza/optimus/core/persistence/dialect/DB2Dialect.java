/*
 * Builds a DB2 paging query by numbering the rows of the caller's SQL with rownumber() over()
 * inside nested subqueries, then keeping the rows of one page by that number.
 */
package com.rensaza.optimus.core.persistence.dialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DB2分页方言
 */
public class DB2Dialect extends Dialect {

	private static final Log logger = LogFactory.getLog(DB2Dialect.class);
	public boolean supportsLimit() {
		return true;
	}

	public String getPageQuerySQL(String sql, int pageSize, int pageNo) {
		sql = trim(sql);
		StringBuffer pagingSelect = new StringBuffer( sql.length()+55 )
		.append(
				" select * from (" ).append(
						"  select t_.*, rownumber() over() as RN from ("
		);


		pagingSelect.append(sql)
		.append(" ) t_ ) " )
		.append( " where RN <= " + (pageSize *pageNo) + " and RN > " + ( pageSize * (pageNo-1)) );
		logger.debug("DB2Dialect execute sql:"+pagingSelect.toString());
		return pagingSelect.toString();
	}

}
