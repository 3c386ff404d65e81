/*
 * Turns flat lists of maps into the form a front-end tree component reads. makeTree copies each
 * row's code and parent code into a new map under "id" and "pId", dropping rows where either value
 * is null. makeCheckedTree then adds "checked" = true to each of those maps whose id equals the
 * given key's value in some row of a second list. Because makeCheckedTree reads the "id" key, it
 * must run on makeTree's output.
 */
package com.rensaza.optimus.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TreeUtil {

    public static final String CODE_SIGN = "id";

    public static final String PCODE_SIGN = "pId";

    public static final String ISCHECKED_SIGN = "checked";

    /**
     * 功能列表MAP集合转换成前台树组件识别的map
     *
     * @param list MAP集合
     * @return 转换后MAP集合
     */
    public static List<Map> makeTree(List<Map> list, String pCodeField, String codeField) {
        List<Map> outList = new ArrayList<Map>();
        Map<String, Object> map;
        for (ListIterator<Map> mapIt = list.listIterator(); mapIt.hasNext(); ) {
            Map tempMap = mapIt.next();
            Object code = tempMap.get(codeField);//获取功能代码
            Object pCode = tempMap.get(pCodeField);//父功能代码
            // Rows missing either field are skipped entirely, so a root appears only if its parent
            // field holds a non-null value.
            if (code != null && pCode != null) {
                map = new HashMap<String, Object>();
                map.put(CODE_SIGN, code);
                map.put(PCODE_SIGN, pCode);
                outList.add(map);
            }
        }
        return outList;
    }

    /**
     * 将有权的功能列表标识出来 (需要在makeTree后使用）
     *
     * @param dataList        功能组织后的list
     * @param checkedDataList 有权功能list
     * @return
     */
    public static List<Map> makeCheckedTree(List<Map> dataList, List<Map> checkedDataList, String key) {
        for (ListIterator<Map> mapIt = dataList.listIterator(); mapIt.hasNext(); ) {
            Map tempMap = mapIt.next();
            Object code = tempMap.get(CODE_SIGN);
            for (ListIterator<Map> checkedMapIt = checkedDataList.listIterator(); checkedMapIt.hasNext(); ) {
                Map checkedMap = checkedMapIt.next();
                // The inner loop stops at the first match. Rows that never match get no "checked"
                // entry at all rather than false. The maps in dataList are changed in place, and
                // the same list is returned.
                if (code.equals(checkedMap.get(key))) {
                    tempMap.put(ISCHECKED_SIGN, true);
                    break;
                }
            }
        }
        return dataList;
    }


}
