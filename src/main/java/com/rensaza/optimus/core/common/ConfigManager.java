package com.rensaza.optimus.core.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置管理器：读取classpath根目录下的properties文件
 */
public class ConfigManager {

	/** 框架配置文件名（不含扩展名） */
	public static final String CONFIG_NAME = "optimus";

	private static Properties config;

	/**
	 * 读取框架配置项，没有该项时返回null
	 */
	public static String getProperty(String key) {
		if (config == null) {
			Properties props = getProperties(CONFIG_NAME);
			config = props == null ? new Properties() : props;
		}
		String value = config.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * 读取classpath根目录下的name.properties，文件不存在时返回null
	 */
	public static Properties getProperties(String name) {
		InputStream in = ConfigManager.class.getResourceAsStream("/" + name + ".properties");
		if (in == null) {
			return null;
		}
		Properties props = new Properties();
		try {
			props.load(in);
		} catch (IOException e) {
			throw new RuntimeException("读取配置文件失败：" + name, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return props;
	}
}
