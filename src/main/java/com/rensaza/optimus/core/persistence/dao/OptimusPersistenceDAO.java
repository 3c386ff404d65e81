/*
 * Runs all persistence work over JDBC through one Executor bound to a data source key. SQLBuilder
 * produces the entity CRUD, count, paging and blob SQL, and result handlers shape the rows into
 * entities, maps, single columns or bytes. Most public methods only pick a handler or SQL and
 * delegate to the executor. Paged queries without page arguments read and update the pagination
 * state in PaginationManager and may run an extra count query. Those given page and pageRows build
 * the page directly and leave that state untouched.
 */
package com.rensaza.optimus.core.persistence.dao;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.jdbc.Executor;
import com.rensaza.optimus.core.persistence.jdbc.SQLBuilder;
import com.rensaza.optimus.core.persistence.jdbc.StoredProcParam;
import com.rensaza.optimus.core.persistence.result.BlobHandler;
import com.rensaza.optimus.core.persistence.result.ListEntityHandler;
import com.rensaza.optimus.core.persistence.result.ListMapHandler;
import com.rensaza.optimus.core.persistence.result.OneColumnHandler;
import com.rensaza.optimus.core.persistence.result.ResultSetHandler;
import com.rensaza.optimus.core.web.event.PaginationManager;
import com.rensaza.optimus.util.StringUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的IPersistenceDAO实现，采用jdbc作为其持久方式
 * 
 * @see IPersistenceDAO
 */
public class OptimusPersistenceDAO implements IPersistenceDAO {
	private static final Logger logger = LoggerFactory.getLogger(OptimusPersistenceDAO.class);
	/**
	 * Created in the constructor from the data source key; setExecutor can replace it, and every
	 * later query and update goes through whichever executor is current.
	 */
	protected Executor executor;
	/**
	 * Database type handed to SQLBuilder so the paging and count SQL fit the database; it is fixed
	 * at construction.
	 */
	private String dbType;

	public OptimusPersistenceDAO(String dsKey, String dbType) {
		this.dbType = dbType;
		executor = new Executor(dsKey);
	}
	
	@Override
	public String getDbType() {
		return this.dbType;
	}

	@Override
	public <T> T queryByKey(final Class<T> clz, final Object keyValue) throws OptimusException {
		// Wraps the single key in a one-element parameter list and reuses the list variant. It
		// returns the first row, or null when nothing matches, so an unknown id yields null rather
		// than an exception.
		List keyValueList = new ArrayList();
		keyValueList.add(keyValue);
		List<T> result = this.queryByKey(clz, keyValueList);
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	@Override
	public <T> List<T> queryByKey(final Class<T> clz, final List<Object> keyValue) throws OptimusException {
		// The SQL comes from the entity class, and the given list is bound as its parameters in
		// order.
		String sql = SQLBuilder.buildQueryByIdSQL(clz);
		return this.queryForList(clz, sql, keyValue);
	}

	@Override
	public <T> List<T> queryForList(Class<T> clz, String sql, List params) throws OptimusException {
		return (List<T>) this.executor.query(sql, params, new ListEntityHandler<T>(clz));
	}

	@Override
	public List<Map> queryForList(String sql, List params) throws OptimusException {
		return (List) this.executor.query(sql, params, new ListMapHandler());
	}

	@Override
	public List<Map> queryForList(String sql, List params, boolean translateColumnName) throws OptimusException {
		ResultSetHandler targetHandler = new ListMapHandler();
		// Column-name translation is set on the handler before the query, so it applies to every
		// row of this result.
		targetHandler.setTranlateColumnName(translateColumnName);
		return (List) this.executor.query(sql, params, targetHandler);
	}

	@Override
	public Object queryForResultSet(String sql, List params, ResultSetHandler handler) throws OptimusException {
		return this.executor.query(sql, params, handler);
	}

	@Override
	public <T> List<T> pageQueryForList(Class<T> clz, String sql, List params) throws OptimusException {
		ResultSetHandler targetHandler = new ListEntityHandler<T>(clz);
		return (List<T>) this.pageQueryForList(sql, params, targetHandler);
	}
	
	@Override
	public <T> List<T> pageQueryForList(Class<T> clz, String sql, List params, int page, int pageRows) throws OptimusException {
		ResultSetHandler targetHandler = new ListEntityHandler<T>(clz);
		// The public order is page then pageRows, but the private helper takes pageRows first, so
		// the call passes them reversed to match; page 3 of 20 rows reaches SQLBuilder as rows 20,
		// page 3.
		return (List<T>) this.pageQueryForList(sql, params, pageRows, page, targetHandler);
	}

	@Override
	public List<Map> pageQueryForList(String sql, List params) throws OptimusException {
		ResultSetHandler targetHandler = new ListMapHandler();
		return this.pageQueryForList(sql, params, targetHandler);
	}
	

	@Override
	public List<Map> pageQueryForList(String sql, List params, boolean translateColumnName) throws OptimusException {
		ResultSetHandler targetHandler = new ListMapHandler();
		targetHandler.setTranlateColumnName(translateColumnName);
		return this.pageQueryForList(sql, params, targetHandler);
	}
	
	@Override
	public List<Map> pageQueryForList(String sql, List params, int page, int pageRows) throws OptimusException {
		ResultSetHandler targetHandler = new ListMapHandler();
		// Same reversal as above: pageRows goes before page to fit the helper's parameter order.
		return this.pageQueryForList(sql, params, pageRows, page, targetHandler);
	}
	
	@Override
	public List<Map> pageQueryForList(String sql, List params, int page, int pageRows, boolean translateColumnName) throws OptimusException {
		ResultSetHandler targetHandler = new ListMapHandler();
		targetHandler.setTranlateColumnName(translateColumnName);
		return this.pageQueryForList(sql, params, pageRows, page, targetHandler);
	}

	/**
	 * Page number and page size always come from PaginationManager. The total also comes from it
	 * when it marks a page query; otherwise a separate count runs over the same SQL and
	 * parameters. After the page is fetched, the page, size and total are pushed back to
	 * PaginationManager, where the caller can read the paging figures.
	 */
	private List pageQueryForList(String sql, List params,
			ResultSetHandler targetHandler) throws OptimusException {
		int _currPage = PaginationManager.getPage();
		int _pageRows = PaginationManager.getPageRows();
		int _totalRows = 0;
		String sortField = null;
		String sortMode = null;

		// 如果使用PaginationManager查询，直接获取参数
		if (PaginationManager.isPageQuery()) {
			_totalRows = PaginationManager.getTotalRows();
			sortField = PaginationManager.getSortName();
			if (StringUtils.isNotEmpty(sortField)) {
				// 驼峰标识转下划线
				sortField = StringUtil.camelToUnderline(sortField);
				sortMode = PaginationManager.getSortFlag();
			}
		} else {
			// Outside a page query, the total comes from wrapping the SQL with buildCountSQL and
			// reading its single integer result.
			_totalRows = this.queryCount(sql, params);
		}

		SQLBuilder sb = new SQLBuilder(this.dbType, sql, params, _pageRows, _currPage, sortField, sortMode);
		List result = (List) this.executor.queryPageBySQL(sb, targetHandler);

		// Runs only after the query succeeds, so an exception from the query leaves the pagination
		// state unpublished.
		PaginationManager.addPaginationParams(_currPage, _pageRows, _totalRows);
		return result;
	}
	
	/**
	 * Explicit paging with no sort and no total count: PaginationManager is neither read nor
	 * updated, so the caller gets only the rows.
	 */
	private List pageQueryForList(String sql, List params, int pageRows, int page, ResultSetHandler targetHandler) throws OptimusException{
		SQLBuilder sb = new SQLBuilder(this.dbType, sql, params, pageRows, page, null, null);
		List result = (List) this.executor.queryPageBySQL(sb, targetHandler);
		return result;
	}

	@Override
	public void insert(AbsDaoBussinessObject aBo) throws OptimusException {
		// SQLBuilder derives the INSERT from the business object; the list overload below hands
		// all objects to one builder.
		SQLBuilder sb = new SQLBuilder(SQLBuilder.SqlType.INSERT, aBo);
		this.executor.execute(sb);
	}

	@Override
	public void insert(List boList) throws OptimusException {
		SQLBuilder sb = new SQLBuilder(SQLBuilder.SqlType.INSERT, boList);
		this.executor.execute(sb);
	}

	@Override
	public int update(AbsDaoBussinessObject aBo) throws OptimusException {
		SQLBuilder sb = new SQLBuilder(SQLBuilder.SqlType.UPDATE, aBo);
		// Returns the executor's count for the UPDATE; the single-object delete discards that
		// count.
		int result = this.executor.execute(sb);
		return result;
	}

	@Override
	public void delete(AbsDaoBussinessObject aBo) throws OptimusException {
		SQLBuilder sb = new SQLBuilder(SQLBuilder.SqlType.DELETE, aBo);
		this.executor.execute(sb);
	}

	@Override
	public int delete(List boList) throws OptimusException {
		SQLBuilder sb = new SQLBuilder(SQLBuilder.SqlType.DELETE, boList);
		int result = this.executor.execute(sb);
		return result;
	}

	@Override
	public <T> int deleteByKey(Class<T> clz, final Object id) throws OptimusException {
		String sql = SQLBuilder.buildDeleteByIdSQL(clz);
		List params = new ArrayList();
		params.add(id);
		return this.executor.execute(sql, params);

	}

	@Override
	public <T> int deleteByKey(Class<T> clz, final List ids) throws OptimusException {
		String sql = SQLBuilder.buildDeleteByIdSQL(clz);
		// Each id gets its own one-element parameter list, so the same DELETE runs once per id in
		// one batch: ids [7, 9] become [[7], [9]]. The return is whatever executeBatch reports.
		List paramsList = new ArrayList();
		for (Object id : ids) {
			List params = new ArrayList();
			params.add(id);
			paramsList.add(params);
		}
		return this.executor.executeBatch(sql, paramsList);
	}

	@Override
	public int execute(String sql, List params) throws OptimusException {
		return this.executor.execute(sql, params);
	}

	@Override
	public int executeBatch(String sql, List<List<Object>> params) throws OptimusException {
		return this.executor.executeBatch(sql, params);
	}

	@Override
	public int queryForInt(String sql, List params) throws OptimusException {
		ResultSetHandler handler = new OneColumnHandler(Integer.class);
		List<Integer> result = (List<Integer>) this.executor.query(sql, params, handler);
		// Only the first value of the one-column result is read, as an Integer; an empty result
		// gives 0, so a missing row and a zero count look the same.
		int num = 0;
		if (result != null && result.size() > 0) {
			num = result.get(0);
		}
		return num;
	}

	@Override
	public byte[] fetchBlob(Class clz, String columnName, String idValue) throws OptimusException {
		// The public methods take columnName before idValue, but the helper takes idValue first.
		// With no stream, the handler's result is returned as a byte array; the stream variant
		// below discards it.
		return this._fetchBlob(clz, idValue, columnName, null);
	}

	@Override
	public void fetchBlob(Class clz, String columnName, String idValue,
			OutputStream out) throws OptimusException {
		this._fetchBlob(clz, idValue, columnName, out);
	}

	private byte[] _fetchBlob(Class clz, String idValue, String columnName,
			OutputStream out) throws OptimusException {
		// The blob column is selected by the entity's id, with idValue bound as the only
		// parameter; the handler gets the class, the column and the optional stream.
		String sql = SQLBuilder.buildFetchBlobSql(clz, columnName);
		List params = new ArrayList();
		params.add(idValue);
		ResultSetHandler handler = new BlobHandler(clz, columnName, out);
		return (byte[]) this.executor.query(sql, params, handler);
	}

	private int queryCount(String sql, List params) throws OptimusException {
		// Counting reuses queryForInt, so a count query that returns no row gives a total of 0.
		sql = SQLBuilder.buildCountSQL(sql, dbType);
		return this.queryForInt(sql, params);
	}

	@Override
	public List callStoreProcess(String sql, List<StoredProcParam> params)
			throws OptimusException {
		// Delegates with a null handler, leaving result handling to the executor.
		return this.callStoreProcess(sql, params, null);
	}

	@Override
	public List callStoreProcess(String sql, List<StoredProcParam> params,
			ResultSetHandler handler) throws OptimusException {
		return this.executor.callStoreProcess(sql, params, handler);
	}

	public Executor getExecutor() {
		return executor;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

}
