/*
 * Holds one dictionary's data in up to three forms: a JSON string, a list of row maps with value
 * and text keys, and a value-to-row index built on demand. The JSON and list forms are filled by
 * setters, and each getter can derive its form from the other. getJSONData wraps the list as
 * {name, vtype:"codeset", data}, the same envelope the cache loader writes, and getText reads that
 * envelope's data key. dmbId should be set before getJSONData or getDataList, since both use it.
 */
package com.rensaza.optimus.core.cache.dictionary;

import com.rensaza.optimus.util.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DicData {
    private String dmbId;
    // 代码表数据为json格式
    private String jsonData;
    // 代码表数据为Map结构
    private Map<String, Map<String,String>> dataMap;
    // 代码表数据为List结构
    private List<Map> dataList;    
    
    public String getDmbId() {
        return dmbId;
    }
    
    public void setDmbId(String dmbId) {
        this.dmbId = dmbId;
    }
    
    /**
     * Serialises and caches the list only when it has rows; an empty or null list returns an empty
     * string and leaves jsonData null, so a list set later can still be serialised.
     */
    public String getJSONData() {
        if(jsonData == null) {
            if(dataList!=null && dataList.size()>0){
                Map m = new HashMap();
                m.put("name", dmbId);
                m.put("vtype", "codeset");
                m.put("data", dataList);
                this.jsonData = JSON.toJSON(m);
                
                return jsonData;
            }else{
            	return "";
            }
        }
        return jsonData;
    }
    
    /**
     * Counts as empty only when both the JSON string and the list are empty; a non-empty jsonData
     * makes it non-empty even if its data array holds no rows.
     */
    public boolean isEmpty(){ 
        boolean result = false;
        
        if(StringUtils.isEmpty(this.jsonData) && (this.dataList == null || this.dataList.size() == 0)){
            result = true;
        }
        return result;
    }
    
    public void setData(String jsonData) {
        this.jsonData = jsonData;
    }
    
    /**
     * Parses the JSON once and reads the list stored under the key equal to dmbId.
     */
    @SuppressWarnings("unchecked")
    public List<Map>  getDataList() {
        if(this.dataList == null && this.jsonData != null){
            Map map = JSON.parse(jsonData);
            dataList = (List<Map>)map.get(dmbId);            
        }
        return dataList;
    }

    public void setDataList(List<Map> dataList) {
        this.dataList = dataList;
    }
    
    /**
     * Returns null for an empty value, an empty string for a value with no row, and otherwise that
     * row's text.
     */
    public String getText(String value) {
        if(StringUtils.isEmpty(value)) return null;
        // The index is built once, from dataList or, when that is unset, from the JSON's data key;
        // later changes to dataList are not reflected. Because dataMap is assigned before the null
        // checks below, a call that returns null here leaves an empty index, and later calls
        // return an empty string.
        if(this.dataMap == null) {
            dataMap = new HashMap<String, Map<String,String>>();
            if(dataList == null) {
                if(StringUtils.isEmpty(this.jsonData)){
                    return null;
                }
                dataList = (List<Map>)JSON.parse(this.jsonData).get("data");
                if(this.dataList == null){
                    return null;
                }
            }
            // Rows are keyed by their value entry; a duplicate value keeps the last row.
            for(int i=0;i<dataList.size();i++) {
                Map m = dataList.get(i);
                ((Map)dataMap).put(m.get("value"),m);
            }
        }
        Map<String,String> m = dataMap.get(value);
        return m==null?"":m.get("text"); 
    }
}
