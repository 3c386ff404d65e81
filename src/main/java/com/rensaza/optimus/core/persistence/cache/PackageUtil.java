/*
 * Finds fully qualified class names under a package. It asks the context class loader for every
 * resource matching the package path and reads either a directory tree or a jar's entries,
 * depending on each URL's protocol. Results are sets, so a class seen twice appears once. Errors
 * are logged or printed, and whatever was collected up to that point is returned.
 */
package com.rensaza.optimus.core.persistence.cache;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按照包扫描BO
 */
public class PackageUtil {

	private final static Logger logger = LoggerFactory.getLogger(PackageUtil.class);

	/**
	 * 获取指定包名下的所有类，包括子目录下的
	 * @param pkg 包名
	 * @return 类的完整名称
	 */
	public static Set<String> getClassName(String pkg) {
		// Includes subpackages by default.
		return getClassName(pkg, true);
	}

	public static Set<String> getClassName(String pkg, boolean childPackage) {
		// 第一个class类的集合
		Set<String> classes = new HashSet<String>();
		// 是否循环迭代
		boolean recursive = childPackage;
		// 获取包的名字 并进行替换
		String packageName = pkg;
		// For example, "com.rensaza.optimus" becomes "com/rensaza/optimus", the form class-loader
		// resource names use.
		String packageDirName = packageName.replace(".", "/");
		// 定义一个枚举的集合 并进行循环来处理这个目录下的things
		Enumeration<URL> dirs;

		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			dirs = classLoader.getResources(packageDirName);
			// 循环迭代下去
			while (dirs.hasMoreElements()) {
				// 获取下一个元素
				URL url = dirs.nextElement();
				// With no URL, the loader's own URLs are scanned as jars instead. This casts the
				// loader to URLClassLoader.
				if(null == url) {
					classes.addAll(getClassNameByJars(((URLClassLoader)classLoader).getURLs(),packageDirName,recursive));
					continue;
				}
				// 得到协议的名称
				String protocol = url.getProtocol();
				// 如果是以文件的形式保存在服务器上
				// the URL path is percent-encoded (a space is %20): decoded, it names the file
				if (protocol.equals("file")) {
					classes.addAll(getClassNameByFile(URLDecoder.decode(url.getPath(), "utf-8"), recursive));
				} else if (protocol.equals("jar")) {
					// For a jar URL the path looks like "file:/C:/x.jar!/com/a", which
					// getClassNameByJar splits at "!".
					classes.addAll(getClassNameByJar(URLDecoder.decode(url.getPath(), "utf-8"), recursive));
				}
			}
		} catch (IOException e) {
			logger.error("\u626b\u63cfBO\u5305\u8def\u5f84\u5f02\u5e38", e);
		}

		return classes;
	}

	/**
	 * 获取指定包名下的所有类
	 * @param filePath 文件地址
	 * @param recursive 是否循环迭代
	 * @return 类的完整名称
	 */
	private static Set<String> getClassNameByFile(String filePath, boolean recursive) {
		// This is 0 where the separator is "/" and 1 otherwise, which selects the backslash form
		// of the "classes" marker below.
		int classpathindex = File.separator.equals("/") ? 0 : 1;
		Set<String> classes = new HashSet<String>();
		File file = new File(filePath);
		File[] files = file.listFiles();
		for (File f : files) {
			String fileName = f.getPath();
			if (f.isDirectory()) {
				if (recursive) {
					classes.addAll(getClassNameByFile(f.getPath(), recursive));
				}
			} else {
				if (fileName.endsWith(".class")) {
					String tempName = "";
					if (classpathindex != 0) {
						tempName = "\\classes";
					} else {
						tempName = "/classes";
					}
					// The +9 skips "/classes" (8 characters) and the separator after it. For
					// "/app/target/classes/com/a/B.class", indexOf gives 11, so the name starts at
					// 20, and the text up to ".class" is "com/a/B", which becomes "com.a.B".
					int classesindex = fileName.indexOf(tempName) + 9;
					String classPath = fileName.substring(classesindex, fileName.lastIndexOf(".")).replace(File.separator, ".");
					classes.add(classPath);

				}
			}
		}
		return classes;
	}

	/**
	 * 从jar包中获取指定包名下的所有类: 关键是jar:file:/C:/TEMP/pdfbox.jar!/org/apache/pdfbox/contentstream
	 * /output/ 上面是一种，下面是另一种
	 * jar:file:/C:/TEMP/pdfbox.jar!/org/apache/pdfbox/contentstream/operator /output/ &classpath!
	 * @param jarPath jar路径，"!"之后为包路径
	 * @param childPackage 是否包括子包
	 * @return 类的完整名称
	 */
	private static Set<String> getClassNameByJar(String jarPath, boolean childPackage) {
		Set<String> classNames = new HashSet<String>();
		String[] jarInfo = jarPath.split("!");
		// For "file:/C:/x.jar!/com/a", the jar file is "/C:/x.jar" (from the first "/") and the
		// package path is "com/a" (its leading "/" dropped).
		String jarFilePath = jarInfo[0].substring(jarInfo[0].indexOf("/"));
		String packagePath = jarInfo[1].substring(1);
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(jarFilePath);
			Enumeration<JarEntry> entrys = jarFile.entries();
			while (entrys.hasMoreElements()) {
				JarEntry jarEntry = entrys.nextElement();
				String entryName = jarEntry.getName();
				if (entryName.endsWith(".class")) {
					if (childPackage) {
						if (entryName.startsWith(packagePath)) {
							// "com/a/B.class" becomes "com.a.B". The cut index comes from the
							// unreplaced name, which has the same length.
							entryName = entryName.replace("/", ".").substring(0, entryName.lastIndexOf("."));
							classNames.add(entryName);
						}
					} else {
						// Without subpackages, the entry's directory part must equal the package
						// path exactly.
						int index = entryName.lastIndexOf("/");
						String myPackagePath;
						if (index != -1) {
							myPackagePath = entryName.substring(0, index);
						} else {
							myPackagePath = entryName;
						}
						if (myPackagePath.equals(packagePath)) {
							entryName = entryName.replace("/", ".").substring(0, entryName.lastIndexOf("."));
							classNames.add(entryName);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is printed, and the names gathered so far are still returned.
			e.printStackTrace();
		} finally {
			// Runs on every path. closeQuietly accepts the null left when the jar failed to open.
			IOUtils.closeQuietly(jarFile);
		}
		return classNames;
	}
	
	private static List<String> getClassNameByJars(URL[] urls, String packagePath, boolean childPackage) {
		List<String> myClassName = new ArrayList<String>();
		if (urls != null) {
			for (int i = 0; i < urls.length; i++) {
				URL url = urls[i];
				String urlPath = url.getPath();
				// 不必搜索classes文件夹
				if (urlPath.endsWith("classes/")) {
					continue;
				}
				// Builds the "path!/package" form that getClassNameByJar splits. A plain path such
				// as "/lib/x.jar" starts with "/", so the whole path is kept as the jar file.
				String jarPath = urlPath + "!/" + packagePath;
				myClassName.addAll(getClassNameByJar(jarPath, childPackage));
			}
		}
		return myClassName;
	}
}
