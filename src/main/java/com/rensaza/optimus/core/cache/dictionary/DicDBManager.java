/*
 * Reads dictionary definitions and their code rows from the database through the persistence DAO,
 * building each query as a SQL string; code rows come back as maps aliased value and text, plus
 * pvalue for parent-child trees. getData looks a definition up by key and dispatches on its
 * storage type to a query on the shared code table, a query on the definition's own table and
 * columns, or the definition's stored SQL. getTreeData instead fetches the definition with
 * getDmsybBO and, by tree type, returns the children of a parent code. Parent-child trees are
 * matched on FDM, and level-coded trees on code prefix and length, with segment lengths taken from
 * the digit string ccm. All methods are static and share no state apart from the logger.
 */
package com.rensaza.optimus.core.cache.dictionary;

import com.rensaza.optimus.core.cache.dictionary.model.TPtDmsybBO;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.dao.IPersistenceDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title:DicDBManager</p>
 * <p>Description:代码表数据库获取类</p>
 */

public class DicDBManager {
		
	private static final Logger logger = LoggerFactory.getLogger(DicDBManager.class); 
	
	/**
	 * 根据代码表ID和代码值获得描述信息
	 * @param dmbId
	 * @param value
	 * @return
	 */
	public static String getText(String dmbId,String value) throws OptimusException {
		// Builds a single filter carrying only a value; with no field name set, the query builders
		// compare against the definition's code column (getDmlMc), using whatever operator the
		// filter carries.
		List<DictionaryDataFilter> filters = new ArrayList<DictionaryDataFilter>();
		DictionaryDataFilter filter = new DictionaryDataFilter();      
        filter.setFieldValue(value);
        filters.add(filter);
        List<Map> list = DicDBManager.getData(dmbId,filters);
        // Only the first matching row is used; an empty or unknown dmbId, an unrecognised storage
        // type, or no match all give an empty string rather than null.
        if(list != null && list.size() >0){
        	return (String)(list.get(0)).get("text");
        }
        return "";
	}
	/**
	 * 获取所有代码信息
	 * @return
	 * @throws OptimusException
	 */
    public static List<Map> getData(String dmbId) throws OptimusException {
        // Null filters make every builder skip the filter clause, so no extra conditions are
        // added; null is returned under the same conditions as the two-argument form.
        return getData(dmbId,null);
    }
    
    /**
     * 根据父子code获取代码信息
     * @param dmbId
     * @param pCode
     * @return
     * @throws OptimusException
     */
    public static List<Map> getTreeData(String dmbId,String pCode) throws OptimusException {
    	// Uses getDmsybBO, which matches DMB_ID in SQL, not the key lookup used by getData; a
    	// missing definition returns null. The result also stays null when the tree type is null
    	// or matches neither tree constant, and for level trees when sfdc or ccm is null or sfdc
    	// matches neither level-tree kind.
    	TPtDmsybBO bo = getDmsybBO(dmbId);
        List<Map> list = null;
        if(bo == null)return list;
        String dmbLx = bo.getDmbLx();
        String sfdc = bo.getSfdc();
        String ccm = bo.getCcm();
        //TODO 获取不包含根节点的树形数据   暂未考虑无父子关系的代码表
        if(dmbLx == null){
        	
        }else if(Integer.valueOf(dmbLx)==Constants.DICTIONARY_TYPE_PARENTTREE){//普通树形代码表（包含父子关系）
        	// Parent-child trees filter on FDM directly: a null pCode adds no parent condition,
        	// and the literal string "null" selects root rows.
        	list = getParentTreeData(bo,null,pCode);
        }else if(Integer.valueOf(dmbLx)==Constants.DICTIONARY_TYPE_LEVELTREE){
        	if(sfdc == null||ccm==null){
        		
        	}else if(Integer.valueOf(sfdc)==Constants.DICTIONARY_DC_LEVELTREE){ //动碰树（不变码动态码）
        		// Each digit of ccm is the length of one code segment, so a ccm such as "2222"
        		// describes eight-character codes made of four two-character segments, where the
        		// segments below a node's level are zeros.
        		int currentLength = 0; //当前子节点长度
        		int len = 0; //子节点长度
        		int endLength = 0; //子节点下级长度
        		/*
        		 * 此处逻辑为：1、第一次未传pCode时，取第一层的节点。(pCode为空)
        		 * 					此处取最小码的长度len（其为登记深度），取该级别的数据。
         		 * 				2、当传入父节点code时，需要确定获取子级树形结构数据（非当前节点的下级树形结构）
         		 * 					即pCode为父级code，由4位码（站立码）计算本级树形结构数据
         		 * 					①取当前节点的子节点的长度endLength。
         		 * 					②将本节点代码截取长度len，并判断是否与父级code相同（入式：本节点代码站立码[0,len]=pCode）
         		 * 					  若父级为非本级，则取且仅取与pCode相同的节点(同级别树列表中保证有且仅有父级节点)
         		 * 					【注意】 因为endLength为子节点长度，可以由此判断是否需要下钻，
         		 * 						    若endLength大于当前节点长度len,则点击本节点需要下钻，反之则无。
         		 * 					  \
         		 * 					  f1-------->pCode2->
         		 * 								 \
         		 * 								  f1-f2--->pCode3->
         		 * 					  若父级为本级（即相对于父级的下级），则父级不用返回，取这样类型的数据
         		 * 					  f1f2f3		(f1,f1f2,f1f2f3)即取就等级与父级相同的数据（相对于父级的子级）
         		 * 										  \
         		 * 					  f1-------->pCode			  	  \f1f2f3f4-->pCode(包含下一级联动)
         		 * 										   \
         		 * 										   f1f2------>pCode
         		 * 										   		 \f1f2f3------->pCode
         		 * 					  							           \f1f2f3f4-->pCode(多级维护相同的情况)
         		 */
            	if(pCode!=null){
	        		// Walks the ccm segments, accumulating offset as the end of the current
	        		// segment, until everything after offset in pCode parses to zero; that offset
	        		// ends the parent's significant segments. Example with ccm "2222" and pCode
	        		// "11000000": at i=0 offset is 2 and the rest "000000" is 0, so startLength
	        		// becomes the digits from index 2 on, 2+2=4. The query then returns codes
	        		// starting "11" and ending "0000" other than pCode itself, i.e. the second
	        		// level.
	        		int offset = 0;
	        		int startLength = 0;
	        		String currentLengthStr = ccm;
	        		for(int i=0;i<currentLengthStr.length();i++){
	        			offset = offset+Integer.parseInt(String.valueOf(currentLengthStr.charAt(i)));
	        			
	        			// Returns null once offset reaches pCode's length, so a code no longer
	        			// than the first segment, or one whose trailing part is still non-zero
	        			// when offset reaches its end, yields no children.
	        			if(pCode.length()-offset<=0){
	        				return null;
	        			}
	        			String lengthDiff = pCode.substring(offset,pCode.length());
	        			// Integer.valueOf throws NumberFormatException when the remainder holds a
	        			// non-digit or exceeds the int range, and that exception is not caught
	        			// here.
	        			if(Integer.valueOf(lengthDiff)==0){//判断先决条件,是为前面有0
	        				// Starting at i+2 skips the child's own segment at i+1, so startLength
	        				// counts only the segments below the child, which must be all zeros.
	        				for(int j=i+2;j<currentLengthStr.length();j++){
	        					startLength = startLength+Integer.parseInt(String.valueOf(currentLengthStr.charAt(j)));
	        				}
	        				break;
	        			}
	        		}
	        		// offset is the prefix length kept from pCode and startLength the number of
	        		// trailing zeros required.
	        		list = getDCLevelTreeData(bo,null,pCode,offset,startLength);
            	}else{
	        		// Without a parent, the top level is every code whose segments after the first
	        		// are all zeros; with ccm "2222" this sums 2+2+2=6 and matches codes ending in
	        		// six zeros.
	        		for(int i=1;i<ccm.length();i++){
	        			endLength = endLength+Integer.parseInt(String.valueOf(ccm.charAt(i)));
	        		}
	        		list = getDCLevelTreeData(bo,null,pCode,currentLength,endLength);
            	}
        	}else if(Integer.valueOf(sfdc)==Constants.DICTIONARY_BDC_LEVELTREE){ //校验码树
        		int currentLength = 0; //当前子节点长度
        		int len = 0; //子节点长度
        		int endLength = 0; //子节点下级长度
        		List<Map> endList =new ArrayList<Map>(); 
        		/*
        		 * 此处逻辑：之规定只能提供某级数据数据。不可向下钻取
        		 * 注意：需要校验码树逐级向下钻去，委需要知道根节点长度
         		 * 此处逻辑为：1、第一次未传pCode时，取第一层的节点。(pCode为空)
         		 * 					此处取最小码的长度len（其为登记深度），取该级别的数据。
         		 * 				2、当传入父级code时，需要确定获取本级树形结构数据
         		 * 					即pCode为父级code，由公式截取（去除该父级之前的码长度值）计算本级树形结构数据
         		 * 					②将本节点代码截取长度len，并判断是否与父级code相同（入式：本节点代码站立码[0,len]=pCode）
         		 * 					  若父级为非本级，则取且仅取与pCode相同的节点(同级别树列表中保证有且仅有父级节点)
         		 * 					【注意】 校验码不能获取上级数据
         		 * 					  \
         		 * 					  f1-------->pCode2->
         		 * 								 \
         		 * 								  f1-f2--->pCode3->
         		 * 					  若父级为本级（即相对于父级的下级），则父级不用返回，取这样类型的数据
         		 * 					  f1f2f3		(f1,f1f2,f1f2f3)即取就等级与父级相同的数据（相对于父级的子级）
         		 * 										  \
         		 * 					  f1-------->pCode			  	  \f1f2f3f4-->pCode(包含下一级联动)
         		 * 										   \
         		 * 										   f1f2------>pCode
         		 * 										   		 \f1f2f3------->pCode
         		 * 					  							           \f1f2f3f4-->pCode(多级维护相同的情况)
         		 */
        		if(pCode!=null){
	        		// Finds the segment boundary equal to pCode's length and moves offset one
	        		// segment further, giving the exact length of the children. Example with ccm
	        		// "234": pCode "12" gives offset 2 at i=0 and lengthDiff 0, so offset becomes
	        		// 2+3=5 and the query returns five-character codes starting with "12".
	        		int offset = 0;
	        		String currentLengthStr = ccm;
	        		for(int i=0;i<currentLengthStr.length();i++){
	        			offset = offset+Integer.parseInt(String.valueOf(currentLengthStr.charAt(i)));
	        			int lengthDiff = pCode.length()-offset;
	        			
    					//异常情况，1、父节点本级的[0,len]+ccm长度是否大于父节点长度（数据不规范）
	        			//			f1f2<-->f1f2f3
    					//		2、父节点id(pCode)的[0,len+ccm长度]与父节点长度的0值验证（数据不规范）
    					//			f10<-->f1010<-->f1f2f3		
	        			if(lengthDiff<0){
	        				// A pCode whose length falls between two segment boundaries fits no
	        				// level, so there are no children.
	        				return null;
	        			}else if(lengthDiff==0){
	        				// A pCode already at the last level has no next segment and also
	        				// yields null.
	        				if(i<currentLengthStr.length()-1){
	        					offset = offset+Integer.parseInt(String.valueOf(currentLengthStr.charAt(i+1)));
	        				}else{
	        					return null;
	        				}
	        				break;
	        			}else{
	        				continue;
	        			}
	        		}
	        		// If pCode is longer than all segments together, the loop ends with offset
	        		// equal to the full code length, shorter than pCode, so the query can match no
	        		// row.
	        		list = getBDCLevelTreeData(bo,null,pCode,offset);
        		}else{//第一层数据获取
            		// The first level is every code exactly as long as the first ccm digit; an
            		// empty ccm makes charAt(0) throw StringIndexOutOfBoundsException.
            		list = getBDCLevelTreeData(bo,null,pCode,Integer.parseInt(String.valueOf(ccm.charAt(0))));
	        	}
        	}
        }
        return list;
    }
    
    /**
     * 获取查询代码数据，根据List<DataFilter>向代码表中过滤数据
     * @param dmbId
     * @param filters
     * @return
     * @throws OptimusException
     */
    public static List<Map> getData(String dmbId,List<DictionaryDataFilter> filters) throws OptimusException {
        // An empty id returns null before any query; the definition is then fetched by primary
        // key.
        if(StringUtils.isEmpty(dmbId)) {
            return null;
        } 
        TPtDmsybBO bo = getDefinition(dmbId);
        if(bo == null) {
        	return null;
        }
        
        List<Map> list = null;
        // A non-numeric sjccLx throws NumberFormatException, and a value matching none of the
        // three constants leaves the result null.
        if(StringUtils.isNotEmpty(bo.getSjccLx()) && Constants.DICTIONARY_SJCC_LX_TYB==Integer.parseInt(bo.getSjccLx())){//常规    
        	list = getGeneralData(bo,filters);
        }else if(StringUtils.isNotEmpty(bo.getSjccLx()) && Constants.DICTIONARY_SJCC_LX_DLB==Integer.parseInt(bo.getSjccLx())){  // 特殊        
        	list = getSpecialData(bo,filters);
        }else if(StringUtils.isNotEmpty(bo.getSjccLx()) && Constants.DICTIONARY_SJCC_LX_ZDYSQL==Integer.parseInt(bo.getSjccLx())){  // 自定义         
        	// Custom-SQL dictionaries ignore the filters.
        	list = getCustomSQLData(bo);
        }
        return list;
    }
    
    /**
     * 自定义sql
     * @param bo
     * @return
     * @throws OptimusException
     */
    private static List<Map> getCustomSQLData(TPtDmsybBO bo) throws OptimusException{
        // Runs the definition's stored SQL unchanged with no parameters, so the SQL's own column
        // names become the map keys.
        IPersistenceDAO dao = DAOManager.getPersistenceDAO();
        return dao.queryForList(bo.getSql(), null);   
    }
    
    /**
     * 查询代码表的具体定义信息
     *  
     * @param dmbId
     * @return
     * @throws OptimusException
     */
    private static TPtDmsybBO getDefinition(String dmbId) throws OptimusException{
        // Returns whatever queryByKey yields for this id; getData treats null as an unknown
        // dictionary.
        IPersistenceDAO dao = DAOManager.getPersistenceDAO();
        return dao.queryByKey(TPtDmsybBO.class, dmbId);
    }
    
    /**
     * 查询特殊表模式下的代码数据
     * @param bo
     * @param filters
     * @return
     * @throws OptimusException
     */
    private static List<Map> getSpecialData(TPtDmsybBO bo,List<DictionaryDataFilter> filters) throws OptimusException {
        IPersistenceDAO dao = DAOManager.getPersistenceDAO();
        
        StringBuffer sb = new StringBuffer();       
        // Column and table names come from the definition's DmlMc, WblMc and Dmccb fields, aliased
        // to value and text so rows have the same keys as shared-table results.
        sb.append("select ").append(bo.getDmlMc()).append(" as ").append("value").append(",").append(bo.getWblMc()).append(" as ").append("text");  
        sb.append(" from ").append(bo.getDmccb()).append(" where 1=1");
        // 界面参数
        if(filters!=null){
	        // Each filter appends its field, operator and value verbatim, and a filter without a
	        // field name targets the definition's code column; the other builders treat filters
	        // the same way.
	        for (DictionaryDataFilter filter : filters) {
	        	String field = "";
	        	if(StringUtils.isEmpty(filter.getFieldName())){
	        		field = bo.getDmlMc();
	        	}else{
	        		field = filter.getFieldName();
	        	}
	            sb.append(" and ").append(field).append(filter.getFilterOperator()).append(filter.getFieldValue());
	        }
        }
        // 排序列
        if(StringUtils.isNotEmpty(bo.getPxlMc())){
        	// Unlike the other builders, no default sort column is used here, so without PxlMc the
        	// row order is whatever the database returns.
        	sb.append(" order by ").append(bo.getPxlMc());
        	// desc is added only when JxBj parses to DICTIONARY_JX_BJ_Y; a non-numeric JxBj throws
        	// NumberFormatException.
        	if(StringUtils.isNotEmpty(bo.getJxBj()) && Constants.DICTIONARY_JX_BJ_Y==Integer.parseInt(bo.getJxBj())){
        		sb.append(" desc");
        	}
        }        
        logger.debug("代码表sql：" + sb);
        return dao.queryForList(sb.toString(), null);
    }

    /**
     * 查询常规表模式下的代码数据
     * @param bo
     * @param filters
     * @return
     * @throws OptimusException
     */
    private static List<Map> getGeneralData(TPtDmsybBO bo,List<DictionaryDataFilter> filters) throws OptimusException {
        IPersistenceDAO dao = DAOManager.getPersistenceDAO();
        
        StringBuffer sb = new StringBuffer();       
        // All non-special dictionaries share one table, t_pt_dmsjb, selected by DMB_ID and
        // restricted to rows with qy_bj = '1'.
        sb.append("select DM as ").append("value").append(",").append("WB as ").append("text");
        // Parent-child tree dictionaries also return the parent code as pvalue.
        if(StringUtils.isNotEmpty(bo.getDmbLx()) && Constants.DICTIONARY_TYPE_PARENTTREE==Integer.parseInt(bo.getDmbLx())){
            sb.append(", FDM as ").append("pvalue");
        }
        sb.append(" from t_pt_dmsjb t where t.qy_bj='1' and DMB_ID='").append(bo.getDmbId()).append("'");
        
        // 界面参数
        if(filters!=null){
	        for (DictionaryDataFilter filter : filters) {
	        	String field = "";
	        	if(StringUtils.isEmpty(filter.getFieldName())){
	        		field = bo.getDmlMc();
	        	}else{
	        		field = filter.getFieldName();
	        	}
	            sb.append(" and ").append(field).append(filter.getFilterOperator()).append(filter.getFieldValue());
	        }
        }
        // 排序列
        String pxlMc = "";
        // Falls back to ordering by XH when the definition names no sort column.
        if(StringUtils.isNotEmpty(bo.getPxlMc())){
        	pxlMc = bo.getPxlMc();
        }else{
        	pxlMc = "XH";
        }
        sb.append(" order by ").append(pxlMc);
        if(StringUtils.isNotEmpty(bo.getJxBj()) && Constants.DICTIONARY_JX_BJ_Y==Integer.parseInt(bo.getJxBj())){
    		sb.append(" desc");
    	}
        
        logger.debug("代码表sql：" + sb);
        return dao.queryForList(sb.toString(), null);
    }
    
    /**
     * 查询树形代码数据
     * @param bo
     * @return
     * @throws OptimusException
     */
    private static List<Map> getParentTreeData(TPtDmsybBO bo,List<DictionaryDataFilter> filters,String pCode) throws OptimusException {
    	IPersistenceDAO dao = DAOManager.getPersistenceDAO();
    	
    	StringBuffer sb = new StringBuffer();       
    	// FDM is returned as pvalue unconditionally, so callers can rebuild the hierarchy.
    	sb.append("select DM as ").append("value").append(",").append("WB as ").append("text");
    	sb.append(", FDM as ").append("pvalue");
    	sb.append(" from t_pt_dmsjb t where t.qy_bj='1' and DMB_ID='").append(bo.getDmbId()).append("'");
    	
    	// 父节点过滤（转义单引号）
        if(pCode!=null){
        	// The literal string "null" asks for root rows; an empty pCode adds no parent
        	// condition and returns every enabled row of the dictionary.
        	if("null".equals(pCode)){
        		sb.append(" and FDM IS NULL");
        	}else if(StringUtils.isNotEmpty(pCode)){
        		// Single quotes are doubled so the code can sit inside the SQL string literal.
        		sb.append(" and FDM='").append(StringUtils.replace(pCode, "'", "''")).append("'");
        	}
        }
    	
    	// 界面参数
    	if(filters!=null){
    		for (DictionaryDataFilter filter : filters) {
    			String field = "";
    			if(StringUtils.isEmpty(filter.getFieldName())){
    				field = bo.getDmlMc();
    			}else{
    				field = filter.getFieldName();
    			}
    			sb.append(" and ").append(field).append(filter.getFilterOperator()).append(filter.getFieldValue());
    		}
    	}
    	// 排序列
    	String pxlMc = "";
    	if(StringUtils.isNotEmpty(bo.getPxlMc())){
    		pxlMc = bo.getPxlMc();
    	}else{
    		pxlMc = "XH";
    	}
    	sb.append(" order by ").append(pxlMc);
    	if(StringUtils.isNotEmpty(bo.getJxBj()) && Constants.DICTIONARY_JX_BJ_Y==Integer.parseInt(bo.getJxBj())){
    		sb.append(" desc");
    	}
    	
    	logger.debug("代码表sql：" + sb);
    	return dao.queryForList(sb.toString(), null);
    }
    
    /**
     * 查询动态树形代码数据
     * @param bo
     * @return
     * @throws OptimusException
     */
    private static List<Map> getDCLevelTreeData(TPtDmsybBO bo,List<DictionaryDataFilter> filters,String pCode,int startIndex,int endLength) throws OptimusException {
    	IPersistenceDAO dao = DAOManager.getPersistenceDAO();
    	// codes becomes endLength zeros, the suffix every returned code must end with; endLength 0
    	// leaves it empty, so the suffix test matches anything.
    	StringBuffer codes = new StringBuffer();  
    	for(int i=0;i<endLength;i++){
    		codes.append("0");
    	}
    	StringBuffer sb = new StringBuffer();       
    	sb.append("select DM as ").append("value").append(",").append("WB as ").append("text");
    	sb.append(" from t_pt_dmsjb t where t.qy_bj='1' and DMB_ID='").append(bo.getDmbId()).append("'");
    	
    	// 父节点过滤（转义单引号）
    	if(StringUtils.isNotEmpty(pCode)){
    		// Keeps the first startIndex characters of pCode as the required prefix and excludes
    		// pCode itself, which would otherwise match both the prefix and the zero suffix.
    		String startStr = pCode.substring(0,startIndex); //截取本节点前所有码
    		sb.append(" and DM like '").append(StringUtils.replace(startStr, "'", "''")).append("%' AND DM like '%").append(codes).append("'")
    		.append(" and DM != '").append(StringUtils.replace(pCode, "'", "''")).append("'");
    	}else{//1开始的码正常情况为一位
    		// With no parent, only the zero suffix applies.
    		sb.append(" and DM like '%").append(codes).append("'");
    	}
    	
    	// 界面参数
    	if(filters!=null){
    		for (DictionaryDataFilter filter : filters) {
    			String field = "";
    			if(StringUtils.isEmpty(filter.getFieldName())){
    				field = bo.getDmlMc();
    			}else{
    				field = filter.getFieldName();
    			}
    			sb.append(" and ").append(field).append(filter.getFilterOperator()).append(filter.getFieldValue());
    		}
    	}
    	// 排序列
    	String pxlMc = "";
    	if(StringUtils.isNotEmpty(bo.getPxlMc())){
    		pxlMc = bo.getPxlMc();
    	}else{
    		pxlMc = "XH";
    	}
    	sb.append(" order by ").append(pxlMc);
    	if(StringUtils.isNotEmpty(bo.getJxBj()) && Constants.DICTIONARY_JX_BJ_Y==Integer.parseInt(bo.getJxBj())){
    		sb.append(" desc");
    	}
    	
    	logger.debug("代码表sql：" + sb);
    	return dao.queryForList(sb.toString(), null);
    }
    
    /**
     * 查询校验码
     * @param bo
     * @param filters
     * @param pCode
     * @param currentLength
     * @return
     * @throws OptimusException
     */
    private static List<Map> getBDCLevelTreeData(TPtDmsybBO bo,List<DictionaryDataFilter> filters,String pCode,int currentLength) throws OptimusException {
    	IPersistenceDAO dao = DAOManager.getPersistenceDAO();
    	
    	StringBuffer sb = new StringBuffer();       
    	sb.append("select DM as ").append("value").append(",").append("WB as ").append("text");
    	sb.append(" from t_pt_dmsjb t where t.qy_bj='1' and DMB_ID='").append(bo.getDmbId()).append("'");
    	
    	// 父节点过滤（转义单引号）
    	if(StringUtils.isNotEmpty(pCode)){
    		// Children share pCode as prefix and have exactly currentLength characters, which
    		// excludes the shorter parent and any deeper level.
    		sb.append(" and DM like '").append(StringUtils.replace(pCode, "'", "''")).append("%' AND length(DM)=").append(currentLength);
    	}else{
    		// Without a parent, currentLength alone selects one level.
    		sb.append(" and length(DM)=").append(currentLength);
    	}
    	
    	// 界面参数
    	if(filters!=null){
    		for (DictionaryDataFilter filter : filters) {
    			String field = "";
    			if(StringUtils.isEmpty(filter.getFieldName())){
    				field = bo.getDmlMc();
    			}else{
    				field = filter.getFieldName();
    			}
    			sb.append(" and ").append(field).append(filter.getFilterOperator()).append(filter.getFieldValue());
    		}
    	}
    	// 排序列
    	String pxlMc = "";
    	if(StringUtils.isNotEmpty(bo.getPxlMc())){
    		pxlMc = bo.getPxlMc();
    	}else{
    		pxlMc = "XH";
    	}
    	sb.append(" order by ").append(pxlMc);
    	if(StringUtils.isNotEmpty(bo.getJxBj()) && Constants.DICTIONARY_JX_BJ_Y==Integer.parseInt(bo.getJxBj())){
    		sb.append(" desc");
    	}
    	
    	logger.debug("代码表sql：" + sb);
    	return dao.queryForList(sb.toString(), null);
    }
    
    /**
     * 获取已启用的代码表定义数据
     * @return
     * @throws OptimusException
     */
    public static List<TPtDmsybBO> getDmsybBOList() throws OptimusException {
        IPersistenceDAO dao = DAOManager.getPersistenceDAO();
        
        StringBuffer sb = new StringBuffer();       
        // Only enabled definitions are returned; loadCache uses this list when given none.
        sb.append("select * from t_pt_dmsyb t where t.qy_bj='1'");
        return dao.queryForList(TPtDmsybBO.class, sb.toString(), null);
    }

	/**
	 * Looks up a definition by DMB_ID with quotes doubled and returns the first row or null;
	 * unlike getDmsybBOList it does not require the enabled flag.
	 */
	public static TPtDmsybBO getDmsybBO(String dmbId) throws OptimusException {
        IPersistenceDAO dao = DAOManager.getPersistenceDAO();
        
        TPtDmsybBO bo=null;
        StringBuffer sb = new StringBuffer();       
        // 转义单引号
        sb.append("select * from t_pt_dmsyb t where DMB_ID='"+StringUtils.replace(dmbId, "'", "''")+"'");
        List<TPtDmsybBO> list =  dao.queryForList(TPtDmsybBO.class, sb.toString(), null);
        if(list!=null&&list.size()>0){
        	bo=list.get(0);
        }
        
        return bo;
	}


	public static List<Map> getDataBySql(String sql) throws OptimusException {
		// Runs the given SQL as is with no parameters.
		IPersistenceDAO dao = DAOManager.getPersistenceDAO();
		List<Map> list = dao.queryForList(sql, null);
		return list;
	}


	
}
