/*
 * Entry point for dictionary data: callers get a DicData from the cache through DicCacheManager or
 * straight from DicDBManager, depending on Constants.DICTIONARY_USE_CACHE, with a database
 * fallback whenever the cached result is empty. loadCache fills the dictionary cache block with
 * each cacheable definition under "DEF:" plus its id and its rows under the id. It stores
 * serialised JSON when the cache target is Redis and plain objects otherwise, and getTreeData
 * reads the definition back in the matching form. init clears that block and reloads it.
 */
package com.rensaza.optimus.core.cache.dictionary;

import com.rensaza.optimus.core.cache.CacheBlock;
import com.rensaza.optimus.core.cache.CacheManager;
import com.rensaza.optimus.core.cache.dictionary.model.TPtDmsybBO;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title:DictionaryManager</p>
 * <p>Description:
 * 代码缓存管理接口
 *  提供系统代码表数据缓存管理接口
 * </p>
 */

public class DictionaryManager {
	
	/** 获取日志记录器 */
	private static final Logger logger =LoggerFactory.getLogger(DictionaryManager.class);
    /**
     * 代码管理器初始化方法
     */
    public static void init(){
        // With caching off nothing is loaded, and readers query the database on each call.
        if(!Constants.DICTIONARY_USE_CACHE){
            return;
        }
        // The JVM cache is rebuilt whenever caching is on, but a Redis cache only when
        // CACHE_LOAD_REDIS is set; otherwise existing Redis content is left as is.
        if(Constants.CACHE_TARGET == Constants.CACHE_TARGET_JVM || (Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS && Constants.CACHE_LOAD_REDIS)){
            try {
            	CacheBlock block = CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX);
            	// Clearing first removes entries for definitions no longer loaded; any exception,
            	// including from loading, is only printed.
            	block.clear();
            	loadCache(null);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * 数据获取服务接口 -- 针对普通代码表
     * @param dmbId  代码表ID
     * @return 代码表数据
     * @throws OptimusException
     */
    public static DicData getData(String dmbId) throws OptimusException {
        // Starts with an empty holder so that, if the cache call throws, the isEmpty check below
        // still falls back to the database.
        DicData data = new DicData();
        if(!Constants.DICTIONARY_USE_CACHE){
            data.setDataList(DicDBManager.getData(dmbId));
        }else{
        	try {
        		data = DicCacheManager.getData(dmbId);
        	} catch (Exception e) {
        		logger.error("从缓存获取代码表数据异常", e);
        	}
	        if(data.isEmpty()) {
	            data.setDataList(DicDBManager.getData(dmbId));
	        }
        }
        // dmbId is set after the lookup so the returned holder carries the requested id, which
        // getJSONData uses as the envelope name.
        data.setDmbId(dmbId);
        return data;
    }
    
    /**
     * 数据获取服务接口 -- 针对树形代码表
     * @param dmbId 代码表ID
     * @return 代码表数据
     * @throws OptimusException
     */
    @SuppressWarnings("unchecked")
    public static DicData getTreeData(String dmbId) throws OptimusException {
		// From the database, a null pcode returns the top level of level-coded trees and every row
		// of parent-child trees.
		return DictionaryManager.getTreeData(dmbId,null);
    }
    
    @SuppressWarnings("unchecked")
    public static DicData getTreeData(String dmbId,String pcode) throws OptimusException {
        DicData data = new DicData();
        data.setDmbId(dmbId);
        TPtDmsybBO bo = null;
        if(!Constants.DICTIONARY_USE_CACHE){
            data.setDataList(DicDBManager.getTreeData(dmbId,pcode));
        }else{
        	
        	// The definition is read as JSON from Redis and as an object from the JVM cache,
        	// matching how loadCache writes it.
        	if(Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS) {
        		bo = JSON.parseObject(DicCacheManager.getDEFData(dmbId), TPtDmsybBO.class);
        	} else {
        		Object def = CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX).get("DEF:" + dmbId);
        		if(def != null){ bo = (TPtDmsybBO)def;}
        	}
        	if(bo!=null){
        		// Without a cached definition, data stays empty and the database is queried below.
        		data = DicCacheManager.getTreeData(bo,pcode);
        	}
            if(data.isEmpty()) {
            	data.setDataList(DicDBManager.getTreeData(dmbId,pcode));
            }
        }
        data.setDmbId(dmbId);
        return data;
    }
    
    @SuppressWarnings("unchecked")
	public static void loadCache(List<TPtDmsybBO> list) throws OptimusException {
    	
    	// A null or empty list means reload every enabled definition.
    	if(list==null || list.isEmpty()){
    		list = DicDBManager.getDmsybBOList();
        }
        CacheBlock block = CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX);     
        for (TPtDmsybBO bo : list) {
        	String dmbId = bo.getDmbId();
        	String hclx = bo.getHcLx(); // 缓存类型（1进缓存）
        	String lx = bo.getDmbLx(); // (1基本表(落地)，2动碰码表，3树形结构表)
        	String sjccLx = bo.getSjccLx();// 数据层次类型(1常规，2特殊，3自定义sql)
        	String sql = bo.getSql();
        	// Definitions without a cache type or dictionary type are skipped.
        	if(StringUtils.isEmpty(hclx) || StringUtils.isEmpty(lx)){
        		continue;
        	}
        	
        	// Only definitions whose cache type equals DICTIONARY_HC_LX_MEM are cached.
        	if( Integer.parseInt(hclx) == Constants.DICTIONARY_HC_LX_MEM ){
        		Map data = new HashMap();
        		List<Map> dmList = new ArrayList<Map>();
        		// Custom-SQL dictionaries run their own SQL whatever their type; a blank SQL
        		// caches an empty list.
        		if(StringUtils.isNotEmpty(sjccLx) && Integer.parseInt(sjccLx) == Constants.DICTIONARY_SJCC_LX_ZDYSQL ){
            		if(StringUtils.isNotBlank(sql)){
            			dmList = DicDBManager.getDataBySql(sql);
            		}
            	}else{
            		if(Integer.parseInt(lx)==Constants.DICTIONARY_TYPE_LIST){
            			dmList = DicDBManager.getData(dmbId);
            		}else if(Integer.parseInt(lx)==Constants.DICTIONARY_TYPE_LEVELTREE||Integer.parseInt(lx)==Constants.DICTIONARY_TYPE_PARENTTREE){
            			// Tree dictionaries are cached through getTreeData with a null parent,
            			// which gives the top level of level-coded trees and all rows of
            			// parent-child trees; a type matching none of these caches an empty list.
            			dmList = DicDBManager.getTreeData(dmbId,null);
            		}
            	}
        		// Redis stores strings, so the definition and an envelope of name, vtype and data
        		// are serialised; the envelope has the same shape DicData.getJSONData builds.
        		if(Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS) {
        			block.put("DEF:" + dmbId, JSON.toJSON(bo));
        			data.put("name",dmbId);
        			data.put("vtype","codeset");
        			data.put("data",dmList);
        			block.put(dmbId, JSON.toJSON(data));
        		} else {
        			// The JVM cache keeps the definition and row list as objects.
        			block.put("DEF:" + dmbId, bo);
        			block.put(dmbId, dmList);
        		}
        	}
		}
        
    }
}
