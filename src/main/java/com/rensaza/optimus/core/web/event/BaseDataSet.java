/*
 * Declares how a web response's data is collected. Widgets such as forms, grids, attributes, code
 * sets and trees are added by name, and allData2JSON then turns them into one JSON string. A page,
 * a raw response body or a file download can be set instead. Subclasses supply all of this
 * behavior, and the constants name the widget types and request kinds they use.
 */
package com.rensaza.optimus.core.web.event;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.validate.Errors;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public abstract class BaseDataSet{
    /*post请求的参数包裹标志*/
    public static final String POST_DATA_FLAG="postData";
    //控件类型
    public static final String WIDGET_TYPE_FORM="formpanel";
    public static final String WIDGET_TYPE_GRID="gridpanel";
    public static final String WIDGET_TYPE_SELECT="select";
    public static final String WIDGET_TYPE_TREE="tree";
    public static final String WIDGET_TYPE_ATTR="attr";
    public static final String WIDGET_TYPE_PAGINATION="pagination";
    public static final String WIDGET_TYPE_CODESET="codeset";
    //请求类型
    public static final int REQUEST_TYPE_NORMAL=1;
    public static final int REQUEST_TYPE_PAGINATION=2;

    /**
     * The trailing dicSpecs varargs may be empty, so callers can pass only a name and an object.
     */
    public abstract void addForm(String name, Object vo, String... dicSpecs) throws OptimusException;

    public abstract void addGrid(String name, List<?> vos, String... dicSpecs) throws OptimusException;

    public abstract void addAttr(String name, Object vo, String... dicSpecs) throws OptimusException;

    public abstract void addCodeSet(String name, List<Map<String, String>> data);

    public abstract void addTree(String name, List<Map<String, Object>> data);

    public abstract void addJSTL(String key, Object obj);

    public abstract String allData2JSON();

    public abstract void addPage(String page);

    public abstract void addResponseBody(String responseBody);

    public abstract String getResponseBody();

    public abstract void download(File file, String fileName);

    public abstract HttpServletResponse getHttpResponse();

    public abstract void addErrors(Errors errors);
}
