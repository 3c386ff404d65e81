/*
 * Collects the widget data a handler produces during one request (forms, grids, attributes, trees
 * and code sets) and serializes it to one JSON document, alongside the page name, response body
 * and download descriptor. Each add method wraps its payload in a map with name, vtype and data
 * and stores it by widget name, so a repeated name replaces the earlier entry. Beans and maps are
 * flattened through BeanUtil, and when dictionary specs are given, code values are swapped for
 * dictionary text. Pagination parameters are merged in when a grid is added, and form attachments
 * when allData2JSON runs.
 */
package com.rensaza.optimus.core.web.event;

import com.rensaza.optimus.core.cache.dictionary.DicData;
import com.rensaza.optimus.core.cache.dictionary.DictionaryManager;
import com.rensaza.optimus.core.common.ThreadLocalManager;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.validate.Errors;
import com.rensaza.optimus.core.web.fileupload.UploadFileTool;
import com.rensaza.optimus.util.BeanUtil;
import com.rensaza.optimus.util.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数构造器.
 *
 */
public class OptimusResponse extends BaseDataSet {

	private static final Logger logger = LoggerFactory.getLogger(OptimusResponse.class);

	private Map<String, Map> formDataSet;

	private Map<String, Map> gridDataSet;

	private Map<String, Map> selectSet;

	private Map<String, Map> treeDataSet;

	private Map<String, Map> attrDataSet;

	private Map<String, Map> codeSet;

	/**
	 * Starts as an empty map, so PaginationManager.addPaginationParams can put into it directly;
	 * its entries are copied into a grid at the moment addGrid runs.
	 */
	private Map<String, Object> paginationParams = new HashMap<String, Object>();

	private String page;

	/**
	 * Holds file, fileName and deleteAfterDone for the latest download call; null until one is
	 * made.
	 */
	private Map downloadFile;

	/**
	 * Attachments keyed by form name, then field name, to a list of fileId/name/file maps; filled
	 * by addAttach and read only in allData2JSON.
	 */
	private Map<String, Map> formAttachSet;
	
	private String responseBody;

	@Override
	public void addForm(String name, Object vo, String... dicSpecs) throws OptimusException {
		Map map = new HashMap();
		map.put("name", name);
		map.put("vtype", WIDGET_TYPE_FORM);
		// With specs, the fields they name are translated to dictionary text; without them, the
		// object is only flattened.
		if (dicSpecs != null && dicSpecs.length > 0) {
			map.put("data", transObj2Map(vo, dicSpecs));
		} else {
			map.put("data", transObj2Map(vo));
		}
		if (formDataSet == null) {
			formDataSet = new HashMap<String, Map>();
		}
		formDataSet.put(name, map);

	}

	/**
	 * Flattens a map or bean into a single-level map via BeanUtil and applies dictionary
	 * translation when the specs yield a dictionary map. Returns null for a null object, so the
	 * form's data entry becomes null.
	 */
	private Map<String, String> transObj2Map(Object vo, String... dicSpecs) throws OptimusException {
		if (vo == null) {
			return null;
		}
		Map tempMap = null;
		if (vo instanceof Map) {
			tempMap = BeanUtil.map2SimpleMap((Map) vo, 1, -1);
		} else {
			tempMap = BeanUtil.beanToMap(vo, true, 1, -1);

		}
		Map<String, DicData> dicMap = makeDicMap(dicSpecs);
		if (dicMap != null) {
			transMapByDic(tempMap, dicMap);
		}
		return tempMap;
	}

	@Override
	public void addGrid(String name, List<?> vos, String... dicSpecs) throws OptimusException {
		Map map = new HashMap();
		map.put("vtype", WIDGET_TYPE_GRID);
		map.put("name", name);
		// Grid data holds the rows under rows plus any pagination keys at the same level, e.g.
		// rows, page, pagerows, totalrows.
		Map dataMap = new HashMap();
		if (vos == null) {
			vos = new ArrayList();
		}
		if (dicSpecs != null && dicSpecs.length > 0) {
			// Empty lists skip translation and are stored as they are; a null list was replaced by
			// an empty one above, so rows is never null.
			if (vos.size() > 0) {
				dataMap.put("rows", transGridRow((List<?>) vos, dicSpecs));
			} else {
				dataMap.put("rows", vos);
			}
		} else {
			dataMap.put("rows", vos);
		}
		// The merge happens now, so pagination must be set before addGrid for it to appear in this
		// grid's data.
		if (paginationParams != null) {
			dataMap.putAll(paginationParams);
		}
		map.put("data", dataMap);
		if (gridDataSet == null) {
			gridDataSet = new HashMap<String, Map>();
		}
		gridDataSet.put(name, map);

	}

	/**
	 * Flattens each row as transObj2Map does, but passes false to beanToMap for beans, and
	 * translates every row against one dictionary map built once for the whole list.
	 */
	private List<Map<String, String>> transGridRow(List<?> vos, String... dicSpecs) throws OptimusException {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Map<String, DicData> dicMap = makeDicMap(dicSpecs);
		for (Object vo : vos) {

			Map tempMap = null;
			if (vo instanceof Map) {
				tempMap = BeanUtil.map2SimpleMap((Map) vo, 1, -1);
			} else {
				tempMap = BeanUtil.beanToMap(vo, false, 1, -1);
			}
			transMapByDic(tempMap, dicMap);
			result.add(tempMap);
		}
		return result;

	}

	/**
	 * Each spec has the form field,dictionaryKey; e.g. "status,ORDER_STATUS" maps field status to
	 * the DicData that DictionaryManager returns for ORDER_STATUS. Specs whose dictionary is not
	 * found are left out. Returns null, not an empty map, when no specs are given.
	 */
	private Map<String, DicData> makeDicMap(String[] dicSpecs) throws OptimusException {
		if (dicSpecs != null && dicSpecs.length != 0) {
			Map<String, DicData> dicMap = new HashMap<String, DicData>();
			for (String spec : dicSpecs) {
				String[] split = spec.split(",");
				DicData data = DictionaryManager.getData(split[1]);
				if (data != null) {
					dicMap.put(split[0], data);
				}
			}
			return dicMap;
		} else {
			return null;
		}
	}

	/**
	 * Replaces each mapped field's value with the text its dictionary gives for it; if that text
	 * is null or empty the original code stays, so unknown codes pass through unchanged.
	 */
	private void transMapByDic(Map<String, String> paramMap, Map<String, DicData> dicMap) {
		if (paramMap == null || dicMap == null) {
			return;
		}
		for (Entry<String, DicData> entry : dicMap.entrySet()) {
			String k = entry.getKey();
			DicData v = entry.getValue();
			String codeVal = paramMap.get(k);
			String value = v.getText(codeVal);
			if (StringUtils.isNotEmpty(value)) {
				paramMap.put(k, value);
			}
		}
	}

	@Override
	public void addAttr(String name, Object vo, String... dicSpecs) throws OptimusException {
		if (attrDataSet == null) {
			attrDataSet = new HashMap<String, Map>();
		}
		Map map = new HashMap();
		map.put("vtype", WIDGET_TYPE_ATTR);
		map.put("name", name);

		// Unlike addForm, without specs the object is stored as given, not flattened.
		if (dicSpecs != null && dicSpecs.length > 0) {
			map.put("data", transObj2Map(vo, dicSpecs));
		} else {
			map.put("data", vo);
		}
		attrDataSet.put(name, map);

	}

	@Override
	public void addCodeSet(String name, List<Map<String, String>> data) {
		if (codeSet == null) {
			codeSet = new HashMap<String, Map>();
		}
		Map code = new HashMap();
		code.put("name", name);
		code.put("vtype", WIDGET_TYPE_CODESET);
		code.put("data", data);
		codeSet.put(name, code);

	}

	@Override
	public void addTree(String name, List<Map<String, Object>> data) {
		if (treeDataSet == null) {
			treeDataSet = new HashMap<String, Map>();
		}
		Map tree = new HashMap();
		tree.put("name", name);
		tree.put("vtype", WIDGET_TYPE_TREE);
		tree.put("data", data);
		treeDataSet.put(name, tree);
	}

	/**
	 * Ignores the call if any name or id is empty or the file is null or not on disk. Files for
	 * the same form and field accumulate in call order; a repeated fileId is added again.
	 */
	public void addAttach(String formName, String fieldName, String fileId, String fileName, File file) {
		if (StringUtils.isEmpty(formName) || StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(fileId)
				|| StringUtils.isEmpty(fileName) || file == null || !file.exists()) {
			return;
		}
		if (formAttachSet == null) {
			formAttachSet = new HashMap<String, Map>();
		}
		List files = null;
		Map fileMap = null;
		if (formAttachSet.containsKey(formName)) {
			fileMap = formAttachSet.get(formName);
			if (fileMap.containsKey(fieldName)) {
				files = (List) fileMap.get(fieldName);
			} else {
				files = new ArrayList();
				fileMap.put(fieldName, files);
			}
		} else {
			fileMap = new HashMap();
			formAttachSet.put(formName, fileMap);
			files = new ArrayList();
			fileMap.put(fieldName, files);
		}
		Map fileInfo = new HashMap();
		fileInfo.put("fileId", fileId);
		fileInfo.put("name", fileName);
		fileInfo.put("file", file);
		files.add(fileInfo);

	}

	@Override
	public void addJSTL(String key, Object obj) {

	}

	/**
	 * Builds {"data": [...]} with one entry per stored widget, grouped as forms, grids, selects,
	 * attributes, trees, code sets; within each group the order follows HashMap iteration and is
	 * not fixed.
	 */
	@Override
	public String allData2JSON() {
		List list = new ArrayList();
		if (this.formDataSet != null) {
			for (Entry<String, Map> entry : this.formDataSet.entrySet()) {
				String formName = entry.getKey();
				Map dataMap = entry.getValue();
				// Attachments are merged only into forms that were also added with addForm;
				// attachments stored under other form names are not emitted.
				if (this.formAttachSet != null && this.formAttachSet.containsKey(formName)) {
					Map fileMap = this.formAttachSet.get(formName);
					Iterator files = fileMap.entrySet().iterator();
					Map data = (Map) dataMap.get("data");
					// A form added with a null object has null data, so a fresh map is created to
					// hold the attachment fields.
					if (data == null) {
						data = new HashMap();
						dataMap.put("data", data);
					}
					while (files.hasNext()) {
						List attachList = new ArrayList();
						Entry lf = (Entry) files.next();
						String fieldName = (String) lf.getKey();
						List fileInfos = (List) lf.getValue();
						for (Object o : fileInfos) {
							Map fileInfo = (Map) o;
							Map attach = new HashMap();
							String fileId = (String) fileInfo.get("fileId");
							String fileName = (String) fileInfo.get("name");
							File file = (File) fileInfo.get("file");
							// Each attached file is copied to the upload temp directory under its
							// fileId every time this method runs.
							UploadFileTool.copyFile2TempDir(fileId, file);
							attach.put("fileId", fileId);
							attach.put("name", fileName);
							attach.put("size", UploadFileTool.getFileFormatSize(file.length(), 2));
							attachList.add(attach);
						}
						// The field's value is the attachment list already rendered as a JSON
						// string, so it ends up as a string inside the outer JSON, not as a nested
						// array.
						data.put(fieldName, JSON.toJSON(attachList));
					}
				}
				list.add(dataMap);
			}
		}
		if (this.gridDataSet != null) {
			for (Entry<String, Map> entry : this.gridDataSet.entrySet()) {
				list.add(entry.getValue());
			}

		}
		if (this.selectSet != null) {
			for (Entry<String, Map> entry : this.selectSet.entrySet()) {

				list.add(entry.getValue());
			}

		}
		if (this.attrDataSet != null) {
			for (Entry<String, Map> entry : this.attrDataSet.entrySet()) {

				list.add(entry.getValue());
			}

		}
		if (this.treeDataSet != null) {
			for (Entry<String, Map> entry : this.treeDataSet.entrySet()) {

				list.add(entry.getValue());
			}

		}

		if (this.codeSet != null) {
			for (Entry<String, Map> entry : this.codeSet.entrySet()) {
				list.add(entry.getValue());
			}

		}

		Map result = new HashMap();
		result.put("data", list);
		String json = JSON.toJSON(result);
		return json;
	}

	@Override
	public void addPage(String page) {
		this.page = page;

	}
	
	@Override
	public void addResponseBody(String responseBody) {
		this.responseBody = responseBody;
		
	}

	@Override
	public String getResponseBody(){
		return this.responseBody;
	}
	
	public String getPage() {
		return page;
	}

	@Override
	public void download(File file, String fileName) {
		this.download(file, fileName, false);
	}

	/**
	 * Each call replaces any earlier download descriptor; getDownloadFile exposes it, including
	 * the delete flag.
	 */
	public void download(File file, String fileName, boolean deleteAfterDone) {
		downloadFile = new HashMap();
		downloadFile.put("file", file);
		downloadFile.put("fileName", fileName);
		downloadFile.put("deleteAfterDone", deleteAfterDone);
	}

	public Map getDownloadFile() {
		return downloadFile;
	}

	public Map<String, Object> getPaginationParams() {
		return paginationParams;
	}

	public void setPaginationParams(Map<String, Object> paginationParams) {
		this.paginationParams = paginationParams;
	}

	/**
	 * Reads the servlet response bound to the current thread under http_response, so it works only
	 * on the thread handling the request.
	 */
	@Override
	public HttpServletResponse getHttpResponse() {
		return (HttpServletResponse) ThreadLocalManager.get("http_response");
	}

	@Override
	public void addErrors(Errors errors) {

	}
}
