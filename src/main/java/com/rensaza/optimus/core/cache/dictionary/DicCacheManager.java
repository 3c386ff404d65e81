/*
 * Reads dictionary data from the dictionary cache block and filters it for cascading selects. Each
 * dictionary dmbId has a header under "DEF:"+dmbId and rows under dmbId. On Redis both are JSON
 * strings, with the rows in a "data" list; the JVM cache holds a TPtDmsybBO header and a List of
 * Maps. getData returns the whole cached dictionary, while getTreeData picks a filter from the
 * header, and each filter reads rows through getTreeDataList. Rows are maps whose "value" and
 * "pvalue" entries are compared as strings.
 */
package com.rensaza.optimus.core.cache.dictionary;

import com.rensaza.optimus.core.cache.CacheManager;
import com.rensaza.optimus.core.cache.dictionary.model.TPtDmsybBO;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicCacheManager {

	private static final Logger logger = LoggerFactory.getLogger(DicCacheManager.class);

	/**
	 * 从redis中获取数据
	 * 
	 * @param key key 缓存key
	 * @return redis 结果
	 */
	public static String getDataFromRedis(String key) throws OptimusException {
		return (String) CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX).get(key);

	}

	/**
	 * 从JVM缓存中获取字典数据
	 * 
	 * @param key 字典编码
	 * @return 字典数据
	 */
	public static List<Map> getDataFromJVM(String key) throws OptimusException {
		return (List<Map>) CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX).get(key);
	}

	/**
	 * 从redis中获取字典头数据
	 * 
	 * @param key key 缓存key
	 * @return redis 结果
	 */
	public static String getDEFData(String key) throws OptimusException {
		key = "DEF:" + key;
		return (String) CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX).get(key);
	}

	/**
	 * 从缓存中获取字典数据
	 * 
	 * @param dmbId 字典编码
	 */
	public static DicData getData(String dmbId) throws OptimusException {
		DicData data = new DicData();

		// On Redis, dmbId is set even when no header is found. On the JVM path it is set only when
		// the header enables memory caching.
		if (Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS) {// redis
			// 将dmbId字段封装为DicData对象
			data.setDmbId(dmbId);

			// 通过dmb_id去redis中获取DefData
			String defData = getDEFData(dmbId);

			// 判断是否在redis中根据dmb_id获取到DEF数据
			if (StringUtils.isNotEmpty(defData)) {
				TPtDmsybBO tPtDmsybBO = JSON.parseObject(defData, TPtDmsybBO.class);
				// Rows are returned only when hc_lx equals DICTIONARY_HC_LX_MEM; a non-numeric
				// hc_lx throws NumberFormatException.
				String hcLx = tPtDmsybBO.getHcLx();
				// 判断hc_lx是启用单详情缓存
				if (hcLx != null && Integer.parseInt(hcLx) == Constants.DICTIONARY_HC_LX_MEM) {
					// 从redis中取出data字典数据封装成为JSON对象返回
					String dataFromRedis = getDataFromRedis(dmbId);
					if (StringUtils.isNotEmpty(dataFromRedis)) {
						data.setData(dataFromRedis);
					}
				}
			}
		} else {// jvm
			// 获取头数据
			TPtDmsybBO tPtDmsybBO = (TPtDmsybBO) CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX).get("DEF:" + dmbId);

			if (tPtDmsybBO != null) {
				String hcLx = tPtDmsybBO.getHcLx();
				// Same rule as the Redis path: any other hc_lx returns a DicData with nothing set.
				if (hcLx != null && Integer.parseInt(hcLx) == Constants.DICTIONARY_HC_LX_MEM) {
					// 启用单详情缓存
					// 从缓存中取出data字典数据封装成为JSON对象返回
					data.setDmbId(dmbId);
					List dataFromJVM = getDataFromJVM(dmbId);
					if (dataFromJVM != null && dataFromJVM.size() > 0) {
						data.setDataList(dataFromJVM);
					}
				}
			}
		}

		return data;
	}

	/**
	 * 从缓存中获取联替字典数据
	 * 
	 * @param tPtDmsybBO 字典头数据对象
	 * @param val 联替值参数
	 */
	public static DicData getTreeData(TPtDmsybBO tPtDmsybBO, String val) throws OptimusException {
		String hcLx = tPtDmsybBO.getHcLx();
		String dmbLx = tPtDmsybBO.getDmbLx();
		String dmbId = tPtDmsybBO.getDmbId();

		DicData data = new DicData();

		if (StringUtils.isNotEmpty(hcLx) && Integer.parseInt(hcLx) == Constants.DICTIONARY_HC_LX_MEM) {// 判断hc_lx是启用单详情缓存
			List list = null;
			// A dmbLx that is neither one-level nor multi-level leaves list null, so the DicData
			// carries a null list.
			if (dmbLx != null && Integer.valueOf(dmbLx) == Constants.DICTIONARY_TYPE_PARENTTREE) {// 判断dmbLx是一级联替
				list = getParentTreeData(dmbId, val);
			} else if (dmbLx != null && Integer.valueOf(dmbLx) == Constants.DICTIONARY_TYPE_LEVELTREE) {// 判断dmbLx是多级联替
				list = getLevelTreeData(dmbId, val, tPtDmsybBO);
			}
			// 集合装配进DicData对象
			data.setDataList(list);
		}

		return data;
	}

	/**
	 * 获取一级联替数据
	 * 
	 * @param dmbId 字典编码
	 * @param val 联替值参数
	 */
	public static List<Map> getParentTreeData(String dmbId, String val) throws OptimusException {
		// Returns rows whose pvalue equals val; for example, val "11" gives the rows with pvalue
		// "11". The literal string "null" instead selects top-level rows with no pvalue or an
		// empty one. A null val matches nothing.
		List treeDataList = getTreeDataList(dmbId);
		List list = new ArrayList();
		for (int i = 0; i < treeDataList.size(); i++) {
			Map map = (Map) treeDataList.get(i);
			if (val != null && map != null && map.containsKey("pvalue") && map.get("pvalue") != null) {
				// equals compares against the stored object, so a numeric pvalue never matches the
				// String val.
				if (map.get("pvalue").equals(val)) {
					list.add(map);
				}
			}

			String pvalue = (String) map.get("pvalue");
			if ("null".equals(val)) {
				if (!map.containsKey("pvalue") || !StringUtils.isNotEmpty(pvalue)) {
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * 获取多级联替缓存字典数据
	 * 
	 * @param dmbId 字典编码
	 * @param val 联替值参数
	 * @param tPtDmsybBO 字典头数据
	 */
	public static List<Map> getLevelTreeData(String dmbId, String val, TPtDmsybBO tPtDmsybBO) throws OptimusException {

		// Each digit of ccm is one level's code length; for example, "2222" describes 8-character
		// codes made of four 2-character levels. The DC filters treat trailing zeros as unused
		// levels, while the BDC filters tell levels apart by code length.
		String sfdc = tPtDmsybBO.getSfdc();
		String ccm = tPtDmsybBO.getCcm();
		List list = null;

		// A missing sfdc or ccm returns null, and so does an sfdc that matches neither constant.
		if (StringUtils.isEmpty(sfdc) || StringUtils.isEmpty(ccm)) {
			return null;
		}

		if (Integer.valueOf(sfdc) == Constants.DICTIONARY_DC_LEVELTREE) {// 判断sfdc是单独取末级标志，1是0否
			int par = 0;// 父级
			int ccmSum = 0;
			if (val != null) {
				// Walks the levels until the rest of val after the prefix par is all zeros, so par
				// becomes the length of val's non-zero prefix. Trace with ccm "2222" and val
				// "11000000": at i=0, par is 2 and the rest "000000" is 0, and levels 2 and 3 then
				// give ccmSum 4. If val has no zero tail, as with "11223344", par reaches val's
				// length and null is returned.
				for (int i = 0; i < ccm.length(); i++) {
					int parCh = Integer.parseInt(String.valueOf(ccm.charAt(i)));
					par = par + parCh;

					if ((val.length() - par) > 0) {
						String valString = val.substring(par, val.length());

						if (Integer.valueOf(valString) == 0) {
							// ccmSum is the total length of the levels below the child level, used
							// to keep only direct children. When the child level is the last one,
							// it stays 0.
							if (i < (ccm.length() - 2)) {
								for (int j = (i + 2); j < ccm.length(); j++) {
									int ccmCh = Integer.parseInt(String.valueOf(ccm.charAt(j)));
									ccmSum = ccmSum + ccmCh;
								}
							}
							break;
						}
					} else {
						return null;
					}
				}
				list = getDCLevelTreeData(dmbId, val, par, ccmSum);
			} else if (val == null) {
				par = 0;// 父级
				ccmSum = 0;
				// With no val, par is the first level's length, which asks for top-level codes.
				par = Integer.parseInt(String.valueOf(ccm.charAt(0)));
				list = getDCLevelTreeData(dmbId, val, par, ccmSum);
			}
		} else if (Integer.valueOf(sfdc) == Constants.DICTIONARY_BDC_LEVELTREE) {// 判断sfdc是单独取末级标志，1是0否
			int par = 0;// 父级
			int ccmch = 0;// 层次码
			if (val != null) {
				for (int i = 0; i < ccm.length(); i++) {
					int parCh = Integer.parseInt(String.valueOf(ccm.charAt(i)));
					par = par + parCh;

					// Finds the level whose end matches val's length, then adds the next level's
					// length, so par becomes the length of val's children. Trace with ccm "234":
					// val "12" gives par 2+3 = 5. Val "123" overshoots (par 5 > 3), and a
					// full-length val "123456789" has no next level; both return null.
					if ((val.length() - par) >= 0) {
						if ((val.length() - par) == 0) {
							if (i < ccm.length() - 1) {
								ccmch = Integer.parseInt(String.valueOf(ccm.charAt(i + 1)));
								par = ccmch + par;
								break;
							} else {
								return null;
							}
						}
					} else {
						return null;
					}
				}
				list = getBDCLevelTreeData(dmbId, val, par);
			} else if (val == null) {
				// With no val, rows of the first level's length form the top level.
				par = Integer.parseInt(String.valueOf(ccm.charAt(0)));
				list = getBDCLevelTreeData(dmbId, val, par);
			}
		}

		return list;
	}

	/**
	 * 获取多级联替sfdc=1缓存字典数据
	 * 
	 * @param dmbId 字典代码
	 * @param val 联替值参数
	 * @param par 父级编码长度
	 * @param ccmSum 层次码之和
	 */
	private static List<Map> getDCLevelTreeData(String dmbId, String val, int par, int ccmSum) throws OptimusException {
		List treeDataList = getTreeDataList(dmbId);

		List list = new ArrayList();
		if (val != null) {
			for (int i = 0; i < treeDataList.size(); i++) {
				Map map = (Map) treeDataList.get(i);
				// Keeps rows under val's prefix other than val itself; with ccmSum 0, every
				// descendant passes. Continuing "11000000" with par 2 and ccmSum 4: "11010000"
				// passes, but "11010100" fails the test on its last 4 characters.
				if (map != null && ccmSum == 0) {
					if (map.get("value") != null && !map.get("value").equals(val) && StringUtils.startsWith((String) map.get("value"), val.substring(0, par))) {
						list.add(map);
					}
				} else if (map != null && ccmSum != 0 && map.get("value") != null && !map.get("value").equals(val)
						&& StringUtils.startsWith((String) map.get("value"), val.substring(0, par))) {
					String mapVal = (String) map.get("value");
					if (Integer.valueOf(mapVal.substring(mapVal.length() - ccmSum, mapVal.length())) == 0) {
						list.add(map);
					}
				}
			}
		} else {
			for (int i = 0; i < treeDataList.size(); i++) {
				Map map = (Map) treeDataList.get(i);
				if (map != null) {
					String value = (String) map.get("value");
					if (value != null) {
						// Top-level rows have their first par characters non-zero and the rest
						// zero; for example, "11000000" with par 2.
						String substring = value.substring(0, par);
						String substring2 = value.substring(par);
						if (Integer.valueOf(substring) != 0 && Integer.valueOf(substring2) == 0) {
							list.add(map);
						}
					}
				}
			}
		}
		return list;

	}

	/**
	 * 获取多级联替sfdc=0缓存字典数据
	 * 
	 * @param dmbId 字典编码
	 * @param val 联替值参数
	 * @param par 父级编码长度 含有层次码
	 */
	private static List<Map> getBDCLevelTreeData(String dmbId, String val, int par) throws OptimusException {
		List treeDataList = getTreeDataList(dmbId);

		List list = new ArrayList();
		if (val != null) {
			for (int i = 0; i < treeDataList.size(); i++) {
				Map map = (Map) treeDataList.get(i);
				if (map != null && map.get("value") != null) {
					String value = (String) map.get("value");
					// Children of val are rows exactly par long that start with val; for example,
					// "12345" for val "12" and par 5.
					if (value != null && value.length() == par && StringUtils.startsWith(value, val)) {
						list.add(map);
					}
				}
			}
		} else {
			for (int i = 0; i < treeDataList.size(); i++) {
				Map map = (Map) treeDataList.get(i);
				if (map != null) {
					String value = (String) map.get("value");
					if (value != null && value.length() == par) {
						list.add(map);
					}
				}
			}
		}
		return list;
	}

	private static List<Map> getTreeDataList(String dmbId) throws OptimusException {

		List list = null;
		if (Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS) {
			// Redis stores the rows as a JSON object whose "data" entry is the list.
			Map<String, Object> dataFromRedis = JSON.parse(getDataFromRedis(dmbId));
			if (dataFromRedis != null) {
				list = (List) dataFromRedis.get("data");
			}
		} else {
			list = getDataFromJVM(dmbId);
		}
		// rows missing from the cache give an empty list, so the caller falls back to the database
		return list == null ? new ArrayList() : list;
	}

}
