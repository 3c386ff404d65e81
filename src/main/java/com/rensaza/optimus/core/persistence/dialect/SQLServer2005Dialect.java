/*
 * Builds a SQL Server paging query with row_number(): any order by clause is moved out of the
 * caller's SQL into over(), and rn_ is then filtered to one page.
 */
package com.rensaza.optimus.core.persistence.dialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQLServer2005Dialect extends Dialect {

	private static final Log logger = LogFactory.getLog(SQLServer2005Dialect.class);

	public boolean supportsLimit() {
		return true;
	}

	public String getPageQuerySQL(String sql, int pageSize, int pageNo) {
		sql = trim(sql);
		 
		StringBuffer pagingBuilder = new StringBuffer(
				"select t__.* from (SELECT t_.*, row_number() over(");
		String orderby, cmd = null;

		// The search is case-insensitive, and the index found in the lowered copy is used to cut
		// the original text. Only an index above 0 counts as a match.
		int indexOfOrderBy = sql.toLowerCase().indexOf("order by");

		if (indexOfOrderBy > 0) {

			orderby = sql.substring(indexOfOrderBy);
			sql = sql.substring(0, indexOfOrderBy);
		} else {
			// row_number() needs an ordering, so a constant subquery stands in when the SQL has no
			// order by.
			orderby = "order by (select 0)";
		}

		pagingBuilder.append(orderby).append(") as rn_ FROM ( ").append(sql)
				.append(" ) t_) t__ WHERE t__.rn_ between ")
				.append(pageSize * (pageNo - 1) + 1).append(" and ")
				.append(pageSize * pageNo);
		
		logger.debug("SQLServer2005Dialect execute sql:"+pagingBuilder.toString());
		return pagingBuilder.toString();
	}

}
