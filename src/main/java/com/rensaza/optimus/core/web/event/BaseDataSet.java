package com.rensaza.optimus.core.web.event;

/**
 * Keys and type codes shared by request and response objects.
 */
public class BaseDataSet{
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
}
