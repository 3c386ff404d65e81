/*
 * Builds an Oracle paging query: the inner query keeps rows up to the end of the page by rownum,
 * and the outer query drops the rows before the page.
 */
package com.rensaza.optimus.core.persistence.dialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleDialect extends Dialect {

	private static final Log logger = LogFactory.getLog(OracleDialect.class);

	public boolean supportsLimit() {
		return true;
	}

	public String getPageQuerySQL(String sql, int pageSize, int pageNo) {
		sql = trim(sql);
		StringBuffer pagingSelect = new StringBuffer(
				"select * from (  select t_.*, rownum as rownum_ from ("
				);

		pagingSelect.append(sql)
					.append(" ) t_ where rownum <= " + (pageSize * pageNo)
							+ " ) where rownum_ > " + ((pageNo - 1) * pageSize));

		logger.debug("OracleDialect execute sql:\n" + pagingSelect.toString());

		return pagingSelect.toString();
	}

}
