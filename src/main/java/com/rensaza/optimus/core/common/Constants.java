/*
 * Holds application-wide settings as public static fields, plus fixed codes for cache targets,
 * dictionary kinds and labels, template paths, data-source property keys and login pages. Fields
 * without final keep the defaults shown until some code assigns them, and any code can assign
 * them.
 */
package com.rensaza.optimus.core.common;

import freemarker.template.Configuration;

/**
 * 应用程序常量
 * 
 */
public class Constants {

	/**
	 * Has no initializer, so it stays null until assigned.
	 */
	public static  String WEBCONTENT_PATH;

	/**
	 * Defaults to false until assigned.
	 */
	public static  boolean RESOURCE_FROM_JAR;
	
	/**
	 * 缓存方式，缓存在JVM
	 */
	public static final int CACHE_TARGET_JVM = 1;
	/**
	 * 缓存方式，缓存在 Redis
	 */
	public static final int CACHE_TARGET_REDIS = 2;

	/*********************** 缓存相关配置 *************************************/
	/**
	 * -- 数据缓存位置 --
	 */
	public static int CACHE_TARGET = CACHE_TARGET_JVM;

	/**
	 * session分布式
	 */
	public static  boolean SESSION_DISTRIBUTE = false;
	
	/**
	 * 字典同步数据库表，分别读取redis和jvm中的数据，初始化字典属性USE_CACHE的值，
	 */
	public static  boolean DICTIONARY_USE_CACHE = false;

	/**
	 * Defaults to false, like the other boolean switches here.
	 */
	public static  boolean SECURITY_AUTHCHECK = false;
	/**
	 * 启动系统时加载数据
	 */
	public static  boolean CACHE_LOAD_REDIS = false;

	/**
	 * -- 缓存影响的对象，利用序列- 1、缓存会话信息 - 2、缓存字典 - 4、缓存公共数据 -- 是否使用缓存，0表示不使用，不能修改值 * - 1 * - 2 * - 4
	 */
	public static  int CACHE_SESSION_INDEX = 1;
	/**
	 * The three cache index values 1, 2 and 4 are distinct powers of two, so they can be combined
	 * as bits: 1 | 4 = 5 covers session and public data, and 7 covers all three.
	 */
	public static  int CACHE_DICTIONARY_INDEX = 2;
	public static  int CACHE_PUBLIC_INDEX = 4;
	/******************** 缓存相关配置结束 **************************************/

	/**
	 * 会话超时时间，单位：分钟
	 */
	public static  int SESSION_TIMEOUT = 10;

	/**
	 * 字典类型（列表）
	 */
	public static final int DICTIONARY_TYPE_LIST = 1;
	/**
	 * 字典类型（层级树）
	 */
	public static final int DICTIONARY_TYPE_LEVELTREE = 2;
	/**
	 * 字典类型（父子树）
	 */
	public static final int DICTIONARY_TYPE_PARENTTREE = 3;

	/**
	 * 字典是否层级树（是）
	 */
	public static final int DICTIONARY_DC_LEVELTREE = 1;
	/**
	 * 字典是否层级树（否）
	 */
	public static final int DICTIONARY_BDC_LEVELTREE = 0;

	/**
	 * 数据缓存中的树数据类型（同数据库表）
	 */
	public static final int DICTIONARY_SJCC_LX_TYB = 1;
	/**
	 * 数据缓存中的树数据类型（多级字典）
	 */
	public static final int DICTIONARY_SJCC_LX_DLB = 2;
	/**
	 * 数据缓存中的树数据类型（自定义树）
	 */
	public static final int DICTIONARY_SJCC_LX_ZDYSQL = 3;

	/**
	 * 字典分级缓存，存储位置 1内存 2数据库
	 */
	public static final int DICTIONARY_HC_LX_MEM = 1;
	/**
	 * Pairs with DICTIONARY_HC_LX_MEM: 1 means memory and 2 means database.
	 */
	public static final int DICTIONARY_HC_LX_DB = 2;
	/**
	 * 配置缓存，1配置缓存 0不配置缓存
	 */
	public static final int DICTIONARY_JX_BJ_N = 0;
	/**
	 * Pairs with DICTIONARY_JX_BJ_N: 1 means caching is configured and 0 means it is not.
	 */
	public static final int DICTIONARY_JX_BJ_Y = 1;

	/**
	 * 字典常量（value）
	 */
	public static final String CODE_LABEL = "value";
	/**
	 * 字典父级编码常量（pvalue）
	 */
	public static final String PCODE_LABEL = "pvalue";
	/**
	 * 字典名称常量（text）
	 */
	public static final String TEXT_LABEL = "text";

	/**
	 * freemarker路径前缀
	 */
	public static final String FTL_PATH_PREFIX = "/ftl";
	/**
	 * freemarker 配置
	 */
	public static  Configuration FTL_CONFIG;

	/**
	 * 开启异步任务
	 */
	public static boolean ASYNC_TASK = false;

	/**
	 * 用户名
	 */
	public static  String USERNAME = "username";
	/**
	 * 密码
	 */
	public static  String PASSWORD = "password";
	/**
	 * 数据库地址
	 */
	public static  String URL = "url";
	/**
	 * 数据库驱动
	 */
	public static  String DRIVERCLASSNAME = "driverClassName";

	/**
	 * 数据源key
	 */
	public static String DATASOURCEKEY = "dataSourceKey";

	/**
	 * 数据源class
	 */
	public static String DATASOURCECLASS = "class";

	/**
	 * 数据源jndi
	 */
	public static String JNDINAME = "jndiName";
	/**
	 * 动态数据源来源
	 */
	public static String DYNAMICDATASOURCESTORAGE = "File";
	/** 登录首页*/
	public static String DEFAULT_INDEX = "/page/admin/main.html";

	/**
	 * 登录页面
	 */
	public static String LOGIN_PAGE = "/page/admin/login.html";

	/**
	 * 登录名
	 */
	public static String LOGIN_NAME = "drm";

}
