/*
 * Adds a MySQL limit clause to the caller's SQL, turning a 1-based page number and a page size
 * into an offset and a row count.
 */
package com.rensaza.optimus.core.persistence.dialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MySQLDialect extends Dialect    {
	
	private static final Log logger = LogFactory.getLog(MySQLDialect.class);
    public boolean supportsLimit() {
        return true;
    }
 
    public String getPageQuerySQL(String sql, int pageSize, int pageNo) {
    	sql = trim(sql);
        StringBuffer pagingSelect = new StringBuffer(sql)
        		.append( " limit " )
                .append( (pageNo-1) *pageSize )
                .append( " , " )
                .append( pageSize );
        logger.debug("MySQLDialect execute sql:"+pagingSelect.toString());
        return pagingSelect.toString();		
	}

}
