/*
 * Checks that PackageUtil.getClassName finds classes through the thread's context class loader
 * when the folder path contains a space. A parentless loader over an empty .class file under
 * target is installed for the call, and the caller's loader is restored in finally.
 */
package com.rensaza.optimus.core.persistence.cache;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The BO scan over a classes folder, as the application's class loader lists it. */
public class PackageUtilTest {

	@Test
	public void aClassesFolderWithASpaceInItsPathIsScanned() throws Exception {
		File classes = new File("target/package scan/classes").getAbsoluteFile();
		FileUtils.touch(new File(classes, "scan/one/Bo.class"));
		ClassLoader caller = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, null));
		try {
			assertEquals(Collections.singleton("scan.one.Bo"), PackageUtil.getClassName("scan"));
		} finally {
			Thread.currentThread().setContextClassLoader(caller);
		}
	}
}
