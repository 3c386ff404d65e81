/*
 * Keeps data source configurations in datasourceConfigure.xml on the classpath, as bean elements
 * under a beans root. Each bean carries an id, a class attribute and property children whose value
 * elements hold the text. Every operation parses the whole file with readDocument; add and delete
 * then edit the parsed tree and write it all back with writeXMl. Parsing holds the read lock and
 * writing holds the write lock. Add and delete are also synchronized on the instance, so their
 * read, edit and write steps do not interleave with each other.
 */
package com.rensaza.optimus.core.persistence.datasource.storage.impl;

import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.persistence.datasource.storage.IDynamicSourceConfigureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 *  动态数据源从XML加载的实现
 *  <br>IDynamicSourceConfigureManager接口的实现类
 * 
 * @see IDynamicSourceConfigureManager
 * 
 */
public class DynamicSourceToXML implements IDynamicSourceConfigureManager {

	private static final Logger logger = LoggerFactory.getLogger(DynamicSourceToXML.class);

	/**
	 * The read lock covers only the parse and the write lock only the file write; neither is held
	 * across a whole read-modify-write.
	 */
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock writeLock = rwl.writeLock();
	private final Lock readLock = rwl.readLock();

	String fileName = "datasourceConfigure.xml";
	/**
	 * The file sits at the classpath root and is resolved once, when the instance is created; its
	 * URL is turned into a file path, percent escapes decoded.
	 */
	String path = FileUtils.toFile(this.getClass().getClassLoader().getResource(fileName)).getPath();

	public List queryDataSourceConfigureAll() {

		List resultList = new ArrayList();

		// The first child whose name attribute is transaction is taken out of the iterated list,
		// so it is not reported as a data source.
		Document doc = this.readDocument();
		Element beans = (Element) doc.selectSingleNode("/beans");
		List elements = beans.elements();

		Iterator iterator1 = elements.iterator();
		while (iterator1.hasNext()) {
			Element bean_ = (Element) iterator1.next();
			if ("transaction".equals(bean_.attributeValue("name"))) {
				iterator1.remove();
				break;
			}
		}

		iterator1 = elements.iterator();
		while (iterator1.hasNext()) {
			Element bean = (Element) iterator1.next();

			// Each map holds the id under Constants.DATASOURCEKEY, the class attribute under
			// Constants.DATASOURCECLASS, and one entry per property name mapped to its value text.
			// A file with no beans gives an empty list.
			Map map = new HashMap();
			String key = bean.attributeValue("id");
			String clz = bean.attributeValue("class");
			map.put(Constants.DATASOURCEKEY, key);
			map.put(Constants.DATASOURCECLASS, clz);

			List properties = bean.elements();
			Iterator iterator2 = properties.iterator();
			while (iterator2.hasNext()) {
				Element property = (Element) iterator2.next();
				map.put(property.attributeValue("name"), property.elementText("value"));
			}
			resultList.add(map);
		}
		return resultList;
	}

	/**
	 * 删除bean标签
	 * 
	 * @param key
	 * @param beans
	 */
	private void deleteBean(String key, Element beans) {
		// Every child with a matching id is removed: each property first loses its value element
		// and is detached from the bean, then the bean is detached from the root.
		Iterator iterator1 = beans.elements().iterator();
		while (iterator1.hasNext()) {
			Element bean = (Element) iterator1.next();
			String beanId = bean.attributeValue("id");
			System.out.println(beanId);
			if (key.equals(beanId)) {

				Iterator iterator2 = bean.elementIterator();
				while (iterator2.hasNext()) {
					Element property = (Element) iterator2.next();
					Element value = property.element("value");
					System.out.println(value);
					property.remove(value);
					bean.remove(property);
				}
				beans.remove(bean);
			}
		}

	}

	/**
	 * 读取XML文件的Document对象.
	 * 
	 * @return
	 */
	private Document readDocument() {
		// The read lock covers only parsing the file into memory; the returned Document is used
		// afterwards without it.
		readLock.lock();

		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			try {
				// External general entities, parameter entities and external DTD loading are
				// switched off. If the parser rejects a feature, the error is only printed and
				// parsing still goes ahead.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			doc = reader.read(new File(this.path));
			System.out.println(this.path);
		} catch (DocumentException e) {
			// A parse failure becomes an unchecked exception naming the file path, so callers
			// without throws clauses still fail.
			throw new IllegalStateException("Reading " + this.path + " failed", e);
		} finally {
			readLock.unlock();
		}
		return doc;
	}

	/**
	 * 
	 * 将Document中的内容写入XML文件中; a failure is thrown to the caller
	 * 
	 * @param doc
	 */
	private void writeXMl(Document doc) throws IOException {
		writeLock.lock();
		XMLWriter writer = null;
		try {
			// Opening the stream replaces the file's contents. The writer encoding and the
			// declared XML encoding are both GBK, so the bytes match the declaration.
			FileOutputStream fileOS = new FileOutputStream(this.path);
			OutputStreamWriter streamWriter = new OutputStreamWriter(fileOS, "GBK");

			OutputFormat format = new OutputFormat();
			format.setEncoding("GBK");
			format.setNewlines(true);

			writer = new XMLWriter(streamWriter, format);
			writer.write(doc);

		} finally {
			// The writer is closed before the lock is released, and the nested finally releases
			// the lock even if closing throws.
			try {
				if (writer != null) {
					writer.close();
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * 检查是否存在相同ID的数据源
	 * 
	 * @param key
	 * @param doc
	 * @return
	 */
	private Map check(String key, Document doc) {
		// Returns null when no child of the root has the id; otherwise it returns a map holding
		// flag true and the matching element, of which callers read only the flag.
		Map result = null;

		Element root = (Element) doc.selectSingleNode("/beans");
		Iterator iterator = root.elementIterator();
		while (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			if (key.equals(element.attributeValue("id"))) {
				result = new HashMap();
				result.put("flag", Boolean.valueOf(true));
				result.put("beanElement", element);
				break;
			}
		}

		return result;
	}

	public synchronized void deleteDataSourceConfigure(String key) throws Exception {
		boolean check = false;
		// A null or empty key returns without touching the file; any other key rewrites the file,
		// even when no bean matched.
		if (key == null || "".equals(key)) {
			return;
		}
		// Document
		Document doc = this.readDocument();
		// root
		Element beans = (Element) doc.selectSingleNode("/beans");
		Map resultMap = this.check(key, doc);
		if (resultMap != null) {
			check = ((Boolean) resultMap.get("flag")).booleanValue();
		}
		// 删除datasource
		if (check) {
			this.deleteBean(key, beans);
		}
		// 写入文件
		this.writeXMl(doc);
	}

	public Map queryDataSourceConfigureByKey(String key) throws Exception {
		Element bean = null;
		Map map = null;

		Document doc = readDocument();
		Element beans = (Element) doc.selectSingleNode("/beans");
		Iterator iterator1 = beans.elements().iterator();
		while (iterator1.hasNext()) {
			Element bean_ = (Element) iterator1.next();
			// The key must be non-null because equals is called on it; with no matching bean, the
			// result is null.
			if (key.equals(bean_.attributeValue("id"))) {
				bean = bean_;
				break;
			}
		}

		if (bean != null) {
			map = new HashMap();
			String clz = bean.attributeValue("class");
			map.put(Constants.DATASOURCEKEY, key);
			map.put(Constants.DATASOURCECLASS, clz);

			List properties = bean.elements();
			Iterator iterator2 = properties.iterator();
			while (iterator2.hasNext()) {
				Element property = (Element) iterator2.next();
				map.put(property.attributeValue("name"), property.elementText("value"));
			}
		}
		return map;
	}

	public synchronized void addDataSourceConfigure(String key, String dbType, String className, Properties props) throws Exception {
		boolean check = false;
		// Document
		Document doc = readDocument();
		// root
		Element beans = (Element) doc.selectSingleNode("/beans");

		// An existing bean with the same id is removed first, so the new bean replaces it instead
		// of sitting beside it.
		Map resultMap = this.check(key, doc);
		if (resultMap != null) {
			check = ((Boolean) resultMap.get("flag")).booleanValue();
		}
		// 删除已存在的同名datasource
		if (check) {
			deleteBean(key, beans);
		}

		addBean(key, dbType, className, props, doc);

		// 写入文件
		writeXMl(doc);
	}

	private void addBean(String key, String dbType, String className, Properties props, Document doc) {
		Element beanElement = (Element) doc.selectObject("/beans");
		// The class name is stored under the attribute named by Constants.DATASOURCECLASS, while
		// the readers above read the class attribute.
		Element bean = beanElement.addElement("bean");
		bean.addAttribute("id", key);
		bean.addAttribute(Constants.DATASOURCECLASS, className);
		// Each property becomes a property element with a name attribute and one value child
		// holding its text, in the order Properties iterates.
		for (Map.Entry entry : props.entrySet()) {
			bean.addElement("property").addAttribute("name", (String) entry.getKey()).addElement("value").setText((String) entry.getValue());
		}
	}

	public void updateDataSourceConfigure(String key, String dbType, String className, Properties props) throws Exception {
		addDataSourceConfigure(key, dbType, className, props);
	}

	public static void main(String[] args) throws Exception {
		// Sample run: deletes a key, then looks it up and prints the map, which is null when that
		// key is absent.
		DynamicSourceToXML xmlCMgr = new DynamicSourceToXML();

		Properties props = new Properties();
		props.setProperty("jndiName", "xxxx");
		String jndiName = "jdbc/base";
		xmlCMgr.deleteDataSourceConfigure("xxx");

		String dataSourceName = "dataSource3";

		Map map = xmlCMgr.queryDataSourceConfigureByKey("xxx");
		System.out.println(map);

	}
}
