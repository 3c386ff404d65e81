/*
 * Base for the database paging dialects: each subclass wraps an SQL text into a page query, and
 * every dialect shares the trailing-semicolon trim and the COUNT(*) wrapper.
 */
package com.rensaza.optimus.core.persistence.dialect;

/**
 * 方言配置的抽象类
 */
public abstract class Dialect {
	
	protected static final String  SQL_END_DELIMITER = ";";
	
	public abstract String getPageQuerySQL(String sql, int pageSize, int pageNo) ;
     
	 /**  
     * Trim the trailing ';'.
     */
    protected String trim(String sql) {
        sql = sql.trim();
        if ( sql.endsWith(SQL_END_DELIMITER) ) {
            sql = sql.substring( 0, sql.length()-SQL_END_DELIMITER.length() );
        }
        return sql;
    }

	public String getCountSQL(String sql) {
		sql = trim(sql);
        // Counts the rows the caller's SQL would return by using it as a derived table aliased
        // T_ALIAS.
        return "SELECT COUNT(*) AS COUNT FROM ("
        		+ sql + ") T_ALIAS";
 
	}  

}
