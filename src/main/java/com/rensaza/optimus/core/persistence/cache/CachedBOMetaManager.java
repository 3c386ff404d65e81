/*
 * Builds the bean-metadata cache at startup. init scans the built-in package plus any packages
 * listed in the BOPackage property, loads each class name that PackageUtil returns, and registers
 * metadata through ReflectUtil for classes it has not already cached.
 */
package com.rensaza.optimus.core.persistence.cache;

import com.rensaza.optimus.core.common.ConfigManager;
import com.rensaza.optimus.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用指Bean
 */
public class CachedBOMetaManager {

	private final static Logger logger = LoggerFactory.getLogger(CachedBOMetaManager.class);
	private final static String OPTIMUS_BO_PACKAGE = "com.rensaza.optimus";

	/**
	 * 初始化
	 */
	public static void init() {

		String pkg = ConfigManager.getProperty("BOPackage");
		if (StringUtils.isEmpty(pkg)) {
			logger.info("\u6ca1\u6709\u914d\u7f6eBO\u5305\u8def\u5f84");
		}
		List<String> scanPkgs = new ArrayList<String>();
		// The built-in package is always scanned first, even when BOPackage is empty.
		scanPkgs.add(OPTIMUS_BO_PACKAGE);
		if (!StringUtils.isEmpty(pkg)) {
			// BOPackage is a comma-separated list; spaces around the entries are dropped.
			scanPkgs.addAll(Arrays.asList(pkg.trim().split("\\s*,\\s*")));
		}
		for (String scanPkg : scanPkgs) {
			Set<String> names = PackageUtil.getClassName(scanPkg);
			for (String className : names) {
				try {
					// Class.forName also initializes the class, so its static initializers run
					// during this scan.
					Class<?> clazz = Class.forName(className);
					// Classes already held by ReflectUtil are skipped, so a second init call does
					// not register them again.
					if (ReflectUtil.contains(clazz))
						continue;
					CachedBOMeta beanMeta = ReflectUtil.parseBeanMeta(clazz);
					// A null result leaves the class unregistered.
					if (beanMeta == null)
						continue;
					if (logger.isDebugEnabled())
						logger.debug("\u5c06BO\u7c7b\u4fe1\u606f\u7f13\u5b58\uff1a" + className);
					ReflectUtil.addBeanMeta2Cache(clazz, beanMeta);
				} catch (ClassNotFoundException e) {
					// A class that cannot be loaded is logged, and the scan moves on to the next
					// name.
					logger.error("\u6ca1\u6709\u627e\u5230BO\u7c7b " + className, e);
				}

			}
		}
	}
}
