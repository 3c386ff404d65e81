/*
 * Serves dictionary data to the web tier: queryData takes a comma-separated list of dictionary ids
 * and an optional parent code, loads each through DictionaryManager, and writes one JSON object
 * whose data array holds each dictionary's envelope.
 */
package com.rensaza.optimus.core.cache.dictionary;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.web.controller.BaseController;
import com.rensaza.optimus.core.web.event.OptimusRequest;
import com.rensaza.optimus.core.web.event.OptimusResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/dictionary")
public class DictionaryController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(DictionaryController.class);
	
	/**
	 * 获取字典数据的API接口
	 * dicId属性表示代码ID，可以是单个、多个（以逗号分隔），如果代码是树形结构，可以指定父节点的代码值，如：
	 * /dictionary/queryData.ajax?dicId=GX_JGLB,DM_GJDQBCZ&pvalue=610000
	 * 
	 * @param request
	 * @param response
	 */
    @RequestMapping("queryData")
    public void queryData(OptimusRequest request, OptimusResponse response) {
        // pvalue, when given, applies to every id in the list and switches all of them to tree
        // lookup.
        String dicId = request.getParameter("dicId");
        String pcode = request.getParameter("pvalue");
        // With no dicId nothing is written to the response.
        if(StringUtils.isEmpty(dicId))return;
        String dicIds[] = dicId.split(",");
        StringBuffer sb = new StringBuffer();
        if(dicIds.length<1) return;
        
        // The array is assembled by string concatenation from each DicData's own JSON text.
        sb.append("{\"data\":[");
        for(int i=0;i<dicIds.length;i++){
        	String str = dicIds[i];
        	try {
        		DicData data = null;
        		if(StringUtils.isNotEmpty(pcode)){
        			data = DictionaryManager.getTreeData(str,pcode);
        		}else{
        			data = DictionaryManager.getData(str);
        		}
        		// A comma goes only before a non-empty entry that does not open the array, so
        		// empty dictionaries, whose JSON is an empty string, leave no stray separator; ids
        		// A,B,C with B empty produce A then C.
        		if(!data.isEmpty() && sb.charAt(sb.length()-1)!='['){
        			sb.append(",");
        		}
        		sb.append(data.getJSONData());
        	} catch (OptimusException e) {
        		// A failing id is logged and skipped; the remaining ids are still written.
        		logger.error("查询代码表异常，dicId：" + str, e);
        	}
        }
        sb.append("]}");
        response.addResponseBody(sb.toString());
    }
    
    public static void main(String[] args) {
    	String test = "{sdsfssfd}";
    	System.out.println(test.substring(0, test.lastIndexOf("}")));
	}
}
