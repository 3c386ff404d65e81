package com.rensaza.optimus.core.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings: properties files at the classpath root
 */
public class ConfigManager {

	/** the framework settings file, without its extension */
	public static final String CONFIG_NAME = "optimus";

	private static Properties config;

	/**
	 * A framework setting, null where it is not set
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
	 * name.properties from the classpath root, null where that file is missing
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
			throw new RuntimeException("Cannot read settings file: " + name, e);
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
