/*
 * Servlet filter that sets request and response encoding, lets ResourceAction answer /res/ paths,
 * checks URL rights through an AuthManager, renders .oftl paths itself with FreeMarker and passes
 * every other request down the chain. init runs initContext first, which copies filter init
 * parameters and ConfigManager properties into fields and static Constants flags; the later init
 * steps (caches, session manager, dictionary, FreeMarker, auth, async tasks) read those flags.
 * Each request goes through doFilter in a fixed order: encoding, session wrapping and /res/
 * handling, unchecked file tails, rights check, then .oftl rendering or the next filter. From
 * FreemarkerServlet it uses createConfiguration and requestUrlToTemplatePath.
 */
package com.rensaza.optimus.core.web.filter;

import com.rensaza.optimus.core.async.AsyncTaskManager;
import com.rensaza.optimus.core.cache.CacheManager;
import com.rensaza.optimus.core.cache.dictionary.DictionaryManager;
import com.rensaza.optimus.core.common.ConfigManager;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.persistence.cache.CachedBOMetaManager;
import com.rensaza.optimus.core.web.action.ResourceAction;
import com.rensaza.optimus.core.web.security.AuthManager;
import com.rensaza.optimus.core.web.session.manager.CatalinaSessionManager;
import com.rensaza.optimus.core.web.session.manager.SessionManager;
import com.rensaza.optimus.core.web.session.servlet.ContainerRequestWrapper;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.WebappTemplateLoader;
import freemarker.ext.servlet.FreemarkerServlet;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * BS请求统一处理过滤器
 */
@Component("optimusFilter")
public class OptimusFilter extends FreemarkerServlet implements Filter {

    private static final Logger logger = Logger.getLogger(OptimusFilter.class);

    // session管理器
    private SessionManager sessionManager;

    /**
     * Static, so one ResourceAction is shared by every filter instance and every request thread.
     */
    private static final ResourceAction resourceAction = new ResourceAction();

    /**
     * Comes from the "encoding" init parameter; when null, doFilter leaves request and response
     * encodings untouched, and initFtl still passes it to FreeMarker as is.
     */
    private String encoding;

    /**
     * File tails (the text after the last dot, such as "js") whose requests skip the rights check;
     * null when the uncheckUrlTail parameter is empty.
     */
    private Set<String> uncheckUrlTailSet;

    /**
     * These redirect targets hold the context path already prefixed, e.g. "/app" + "/login.html";
     * each stays null if its init parameter is empty.
     */
    private String loginPage;

    private String noRightPage;

    private String ajaxNoSession;

    private String ajaxNoRight;

    /**
     * Set only when Constants.SECURITY_AUTHCHECK is on, which is also the only case in which
     * doFilter reads it.
     */
    private AuthManager authManager;
    
    /**
     * Built by initFtl and also published as Constants.FTL_CONFIG; processFtl loads every template
     * through it.
     */
    private Configuration ftlConfig;
    
    /**
     * Root Spring context of this servlet context, used in init to look up optional SessionManager
     * and AuthManager beans.
     */
    private WebApplicationContext appContext; 

    public OptimusFilter() {
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        // Must come first: it sets encoding and the Constants flags (session distribution, auth
        // check, async tasks, resource source) that every later step here reads.
        initContext(config);
        // 初始化缓存器
        CachedBOMetaManager.init();
        CacheManager.init();

        if (Constants.SESSION_DISTRIBUTE) {
            // A registered SessionManager bean wins; CatalinaSessionManager is the fallback when
            // none is available.
            sessionManager = appContext.getBeanProvider(SessionManager.class).getIfAvailable();
            if (sessionManager == null) {
                sessionManager = new CatalinaSessionManager();
            }
            try {
                // A failing start is wrapped in ServletException, so the filter does not come into
                // service.
                sessionManager.start();
            } catch (Exception e) {
                throw new ServletException("sessionManager启动异常", e);
            }
        }

        // 初始化数据字典
        DictionaryManager.init();

        // 初始化ftl标签
        initFtl(config.getServletContext());

        if (Constants.SECURITY_AUTHCHECK) {
            // Unlike the session manager there is no fallback: with auth checking on, a missing
            // AuthManager bean aborts init.
            authManager = appContext.getBeanProvider(AuthManager.class).getIfAvailable();
            if (authManager == null) {
                throw new ServletException("未配置AuthManager实现类，用户角色权限无法开启");
            }
            authManager.init();
        }
        
        if(Constants.ASYNC_TASK) {
        	AsyncTaskManager.init();
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // 设置Request和Response的编码
        if (encoding != null) {
            // An encoding the client already declared is kept, while the response encoding is
            // overwritten whenever encoding is set.
            if (request.getCharacterEncoding() == null) {
                request.setCharacterEncoding(encoding);
            }
            response.setCharacterEncoding(encoding);
        }

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // 将URL映射为模板路径
        String templatePath = requestUrlToTemplatePath(httpRequest);

        // 判断Session (null once ResourceAction has answered a /res/ request)
        httpRequest = writeGetSession(httpRequest, httpResponse, templatePath);
        // Once ResourceAction has answered, the tail check, rights check and chain are all
        // skipped.
        if (httpRequest == null) {
            return;
        }

        // 无需检查的UrlTail直接放行
        int urlTailDot;
        // With uncheckUrlTail "js, css", the path "/a/b.min.js" gives tail "js" and passes
        // unchecked; a path with no dot is always checked, and "/a.b/c" gives "b/c", which never
        // matches.
        if (uncheckUrlTailSet != null && (urlTailDot = templatePath.lastIndexOf(".")) != -1) {
            String urlTail = templatePath.substring(urlTailDot + 1);
            if (uncheckUrlTailSet.contains(urlTail)) {
                // The possibly wrapped request is passed on, so later filters see the distributed
                // session too.
                chain.doFilter(httpRequest, response);
                return;
            }
        }

        if (Constants.SECURITY_AUTHCHECK) {
            // hasUrlRight is asked once per request and its result decides every branch below.
            int hasUrlRight = authManager.hasUrlRight(httpRequest, templatePath);
            // Ajax calls get the ajax redirect targets instead of full pages, chosen by a separate
            // session check: no valid session means ajaxNoSession, otherwise ajaxNoRight.
            if (isAjaxRequest(httpRequest) && hasUrlRight != AuthManager.URL_AUTH_PASS) {
                if (AuthManager.URL_AUTH_PASS != authManager.checkSession(httpRequest)) {
                    httpResponse.sendRedirect(ajaxNoSession);
                } else {
                    httpResponse.sendRedirect(ajaxNoRight);
                }
                return;
            }
            // For non-ajax requests only NO_RIGHT and NOT_LOGIN are turned away; any other result
            // carries on to rendering or the chain.
            if (hasUrlRight == AuthManager.URL_AUTH_NO_RIGHT) {
            	httpResponse.sendRedirect(noRightPage);
            	return;
            } else if (hasUrlRight == AuthManager.URL_AUTH_NOT_LOGIN) {
                httpResponse.sendRedirect(loginPage);
                return;
            }
        }
        
        // 使用Freemarker模板引擎处理.oftl请求
        if(templatePath.endsWith(".oftl")) {
        	try {
        		// Template errors arrive here as TemplateException because initFtl installs
        		// RETHROW_HANDLER; they are logged with the path and answered with status 500.
        		processFtl(httpRequest, httpResponse);
        	} catch(TemplateException e) {
        		logger.error("Template failed: " + templatePath, e);
        		httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        	// An .oftl response is complete here and is never passed down the chain.
        	return;
        }
        // 进入后续Filter
        chain.doFilter(httpRequest, response);
    }

    /**
     * 判断Session
     * @return the request to hand on (the wrapper with distributed sessions), null after a /res/ answer
     */
    public HttpServletRequest writeGetSession(HttpServletRequest request, HttpServletResponse response,
            String path) {
        HttpServletRequest requestWrapper = request;
        if (Constants.SESSION_DISTRIBUTE) { // 对Session的处理
            // The wrapper is built before the /res/ check so ResourceAction also works on the
            // distributed session.
            requestWrapper = new ContainerRequestWrapper(request, response, sessionManager);
        }
        if (path.startsWith("/res/")) {
            try {
                resourceAction.doAction(requestWrapper, response);
            } catch (Exception e) {
                // Exceptions are printed and swallowed; null is still returned, so doFilter ends
                // the request either way.
                e.printStackTrace();
            }
            return null;
        }
        return requestWrapper;
    }

    /**
     * 销毁过滤器
     */
    @Override
    public void destroy() {
        // sessionManager is null unless session distribution was on during init, so there is
        // otherwise nothing to stop.
        if (sessionManager != null) {
            try {
                sessionManager.stop();
            } catch (Exception e) {
                logger.error("关闭Session管理器时发生异常，", e);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("DistributedSessionFilter.destroy completed.");
        }
    }

    /**
     * 初始化Spring容器
     *
     * @param config
     */
    private void initContext(FilterConfig config) {
    	appContext = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
        String contextPath = config.getServletContext().getContextPath();
        encoding = config.getInitParameter("encoding");

        String loginPageParam = config.getInitParameter("loginPage");
        if (StringUtils.isNotEmpty(loginPageParam)) {
        	// loginPage是无session页面，目前Session页面和无Session页面是同一个
            loginPage = contextPath + loginPageParam;
            // Constants.LOGIN_PAGE keeps the parameter without the context path, unlike the
            // loginPage field.
            Constants.LOGIN_PAGE = loginPageParam;
        }

        String noRightPageParam = config.getInitParameter("noRightPage");
        if (StringUtils.isNotEmpty(noRightPageParam)) {
        	noRightPage = contextPath + noRightPageParam;
        }
        
        String ajaxNoRightParam = config.getInitParameter("ajaxNoRight");
        if (StringUtils.isNotEmpty(ajaxNoRightParam)) {
        	ajaxNoRight = contextPath + ajaxNoRightParam;
        }
        
        String ajaxNoSessionParam = config.getInitParameter("ajaxNoSession");
        if (StringUtils.isNotEmpty(ajaxNoSessionParam)) {
        	ajaxNoSession = contextPath + ajaxNoSessionParam;
        }        

        String uncheckUrlTailParam = config.getInitParameter("uncheckUrlTail");
        if (StringUtils.isNotEmpty(uncheckUrlTailParam)) {
        	uncheckUrlTailSet = new HashSet<String>();
            // Entries are trimmed, so "js, css" yields {"js", "css"}; tails are later matched
            // case-sensitively.
            for (String tailPart : uncheckUrlTailParam.split(",")) {
            	uncheckUrlTailSet.add(tailPart.trim());
            }
        }
        
        try {
            // Takes this class's package directory, decodes escapes such as "%20", and keeps the
            // part before "WEB-INF", e.g. "/srv/app/WEB-INF/classes/com/..." gives "/srv/app/"; a
            // path without "WEB-INF" makes substring throw.
            String classesPath = URLDecoder.decode(OptimusFilter.class.getResource("").getPath(), "utf-8");
            
            Constants.WEBCONTENT_PATH = classesPath.substring(0, classesPath.indexOf("WEB-INF"));
            
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("获取Classes文件夹路径失败！", e);
        }
        
        // cache.target is read before session.distribute because distributed sessions are enabled
        // only with the Redis cache target.
        String target = ConfigManager.getProperty("cache.target");
        if("redis".equals(target)) {
        	Constants.CACHE_TARGET = Constants.CACHE_TARGET_REDIS;
        	String loadRedis = ConfigManager.getProperty("cache.loadRedis");
        	if(StringUtils.isNotEmpty(loadRedis) && loadRedis.equals("true")) {
        		Constants.CACHE_LOAD_REDIS = true;
            }
        }
        
        
        // These flags are only switched on here; a missing or non-"true" property leaves the
        // current Constants value.
        String dictionaryUseCache = ConfigManager.getProperty("dictionary.useCache");
        if(StringUtils.isNotEmpty(dictionaryUseCache) && dictionaryUseCache.equals("true")) {
            Constants.DICTIONARY_USE_CACHE = true;
        }
        
        String authCheck = ConfigManager.getProperty("security.authCheck");
        if(StringUtils.isNotEmpty(authCheck) && authCheck.equals("true")) {
            Constants.SECURITY_AUTHCHECK = true;
        }
        
        // With any cache target other than Redis, session.distribute is ignored and sessions stay
        // local.
        if(Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS) {
        	String distributeEnable = ConfigManager.getProperty("session.distribute");
        	if(StringUtils.isNotEmpty(distributeEnable) && distributeEnable.equals("true")) {
        		Constants.SESSION_DISTRIBUTE = true;

        		// The timeout text is parsed as int, so non-numeric text throws
        		// NumberFormatException out of init; a missing value keeps the current
        		// Constants.SESSION_TIMEOUT.
        		String sessionTimeout = parseWebXmlSessionTimeout();
        		if(StringUtils.isNotEmpty(sessionTimeout)) {
        			Constants.SESSION_TIMEOUT = Integer.parseInt(sessionTimeout);
        		}
        	}

        }
        
        // Each cache index property, when set, must be an integer or parseInt throws during init.
        String sessionIndex = ConfigManager.getProperty("cache.session.index");
        if(StringUtils.isNotEmpty(sessionIndex)) {
            Constants.CACHE_SESSION_INDEX = 
            	Integer.parseInt(sessionIndex);
        }
        
        String publicIndex = ConfigManager.getProperty("cache.public.index");
        if(StringUtils.isNotEmpty(publicIndex)) {
            Constants.CACHE_PUBLIC_INDEX = 
            	Integer.parseInt(publicIndex);
        }
        
        String dictionaryIndex = ConfigManager.getProperty("cache.dictionary.index");
        if(StringUtils.isNotEmpty(dictionaryIndex)) {
            Constants.CACHE_DICTIONARY_INDEX = 
            	Integer.parseInt(dictionaryIndex);
        }
        String resourceFromJar = ConfigManager.getProperty("resourceFromJar");
        if(StringUtils.isNotEmpty(resourceFromJar)) {
            // Unlike the flags above, this can also be set to false: any value other than "true",
            // ignoring case, parses as false.
            Constants.RESOURCE_FROM_JAR = 
            	Boolean.parseBoolean(resourceFromJar);
        }
        
        String asyncTask = ConfigManager.getProperty("asyncTask");
        if(StringUtils.isNotEmpty(asyncTask) && "true".equals(asyncTask)) {
            Constants.ASYNC_TASK = 
            	true;
        }   
        
        // Only the literal "true" is copied into Constants.DEFAULT_INDEX; any other value leaves
        // it unchanged.
        String defaultIndex = ConfigManager.getProperty("default.index");
        if(StringUtils.isNotEmpty(defaultIndex) && "true".equals(defaultIndex)) {
            Constants.DEFAULT_INDEX = 
            		defaultIndex;
        }   
    }
    
    /**
     * 初始化FreeMarker配置
     */
    protected void initFtl(ServletContext context) {
    	// createConfiguration comes from FreemarkerServlet and returns a new Configuration that
    	// the lines below set up.
    	ftlConfig = createConfiguration();

    	// Rethrowing lets doFilter catch template errors, log them and send status 500.
    	ftlConfig.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

    	// Depends on encoding read by initContext, which is why init calls initFtl after it.
    	ftlConfig.setDefaultEncoding(encoding);
    	
    	// the filter is never initialised as a servlet: the loader comes from the given ServletContext;
    	// templates sit at the classpath root (WEB-INF/classes, or the jars too with resourceFromJar)
    	if(Constants.RESOURCE_FROM_JAR) {
    		ftlConfig.setTemplateLoader(new ClassTemplateLoader(OptimusFilter.class, "/"));
    	} else {
    		ftlConfig.setTemplateLoader(new WebappTemplateLoader(context, "/WEB-INF/classes/"));
    	}

    	// Other code can reach this same configuration, loader included, through
    	// Constants.FTL_CONFIG.
    	Constants.FTL_CONFIG = ftlConfig;
    }
    
    protected void processFtl(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException, TemplateException {
    	// 设置响应头
        response.setContentType("text/html;charset=" + encoding);
        response.setCharacterEncoding(encoding);
        // 将URL映射为模板路径
        String templatePath = requestUrlToTemplatePath(request);
        // 获得模板
        Template template = null;
        // 加载模板
        template = ftlConfig.getTemplate(templatePath);
        // 设置模板数据
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The template model exposes only the request, under the name "request".
        dataMap.put("request", request);
        // 执行模板
        template.process(dataMap, response.getWriter());
    }
    
    /**
     * 读取web.xml的session-timeout
     * @return 超时时间
     */
    private String parseWebXmlSessionTimeout() {
		// Takes what precedes "classes" in the classpath root, e.g. "/srv/app/WEB-INF/classes/"
		// gives "/srv/app/WEB-INF/", where web.xml is read from.
		String webInfPath = this.getClass().getResource("/").getPath();
		String webAppPath = webInfPath.substring(0, webInfPath.indexOf("classes"));
		File file = new File(webAppPath + "web.xml");
		SAXReader reader = new SAXReader();
		try {
			// 不加载外部DTD和外部实体
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(file);
			// The root element's namespace is bound to the prefix "xmlns" so the XPath below also
			// matches a web.xml that declares a namespace.
			String nsUri = doc.getRootElement().getNamespaceURI();
			Map namespaceMap = new HashMap();  
            namespaceMap.put("xmlns", nsUri);  
			XPath xpath = doc.createXPath("//xmlns:web-app/xmlns:session-config/xmlns:session-timeout");
			xpath.setNamespaceURIs(namespaceMap);  			
			Node econf = xpath.selectSingleNode(doc);		
			// Returns null when session-timeout is absent or the file cannot be read, so the
			// caller keeps its current timeout.
			return econf == null ? null : econf.getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    
	private boolean isAjaxRequest(HttpServletRequest request) {
		// Only the presence of a non-empty x-requested-with header counts; its value is never
		// compared.
		if (StringUtils.isEmpty(request.getHeader("x-requested-with"))) {
			return false;
		}
		return true;
	}
}
