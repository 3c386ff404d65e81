/*
 * Builds an OptimusResponse holding a form, a paged grid, an attribute, a tree and an attachment,
 * then reads back the JSON from allData2JSON to check how each is written. Codes are turned into
 * text through a code table, dates are formatted, decimals are written as strings, and the page
 * figures come from PaginationManager. The response is bound in ThreadLocalManager before use. A
 * second test checks that a failed attachment write is passed on as an IOException.
 */
package com.rensaza.optimus.core.web.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rensaza.optimus.core.common.ThreadLocalManager;
import com.rensaza.optimus.core.web.fileupload.OptimusFileItem;
import com.rensaza.optimus.core.web.fileupload.UploadFileTool;
import com.rensaza.optimus.support.DictionaryRows;
import com.rensaza.optimus.support.TestDb;
import com.rensaza.optimus.util.JSON;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The JSON a controller's OptimusResponse goes out as. */
public class OptimusResponseTest {

	/**
	 * Grid row bean; pay is a BigDecimal so the JSON shows how decimals are written.
	 */
	public static class Row {
		private String sex;
		private BigDecimal pay;

		public Row() {
		}

		Row(String sex, String pay) {
			this.sex = sex;
			this.pay = new BigDecimal(pay);
		}

		public String getSex() { return sex; }
		public void setSex(String sex) { this.sex = sex; }
		public BigDecimal getPay() { return pay; }
		public void setPay(BigDecimal pay) { this.pay = pay; }
	}

	/**
	 * Finds a widget by its name and fails the test when none matches.
	 */
	private static Map widget(List widgets, String name) {
		for (Object w : widgets) {
			if (name.equals(((Map) w).get("name"))) {
				return (Map) w;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void formsGridsAttrsTreesCodeSetsAndAttachments() throws Exception {
		TestDb.startContext();
		TestDb.exec(DictionaryRows.SQL);
		OptimusResponse response = new OptimusResponse();
		ThreadLocalManager.add("optimus_response", response);

		Map<String, Object> form = new HashMap<String, Object>();
		form.put("sex", "2");
		Calendar born = Calendar.getInstance();
		born.set(2024, Calendar.JANUARY, 2);
		form.put("born", born);
		// The last argument pairs a field with a code table, so the code "2" in sex goes out as
		// its text from T_LIST.
		response.addForm("person", form, "sex,T_LIST");
		// Sets page 2, 10 rows and 25 in total before the grid is added, and the grid then carries
		// these figures.
		PaginationManager.addPaginationParams(2, 10, 25);
		response.addGrid("people", Arrays.asList(new Row("1", "1.5"), new Row("3", "2")), "sex,T_LIST");
		response.addAttr("flag", "on");
		List<Map<String, Object>> tree = Arrays.<Map<String, Object>>asList(new HashMap<String, Object>());
		response.addTree("menu", tree);
		File file = File.createTempFile("attach", ".txt");
		FileUtils.write(file, "attached", StandardCharsets.UTF_8);
		// The file is stored under a new id, and the attachment goes into the person form's files
		// field as a JSON array string.
		response.addAttach("person", "files", "att" + System.nanoTime(), "a.txt", file);

		List widgets = (List) JSON.parse(response.allData2JSON()).get("data");
		// Five things were added but only four widgets result, because the attachment is carried
		// inside the person form.
		assertEquals(4, widgets.size());
		Map person = (Map) widget(widgets, "person").get("data");
		assertEquals("female", person.get("sex"));
		assertEquals("2024-01-02", person.get("born"));
		Map attach = (Map) JSON.parseArray((String) person.get("files")).get(0);
		assertEquals("a.txt", attach.get("name"));
		// The eight bytes of text are reported as 8.00B.
		assertEquals("8.00B", attach.get("size"));
		assertEquals("attached", FileUtils.readFileToString(UploadFileTool.getFile((String) attach.get("fileId")), StandardCharsets.UTF_8));

		Map grid = (Map) widget(widgets, "people").get("data");
		assertEquals(Arrays.asList(2, 10, 25), Arrays.asList(grid.get("page"), grid.get("pagerows"), grid.get("totalrows")));
		List rows = (List) grid.get("rows");
		assertEquals("male", ((Map) rows.get(0)).get("sex"));
		assertEquals("1.5", ((Map) rows.get(0)).get("pay"));
		assertEquals("an unknown code stays", "3", ((Map) rows.get(1)).get("sex"));
		assertEquals("on", widget(widgets, "flag").get("data"));
		assertEquals("tree", widget(widgets, "menu").get("vtype"));
	}

	@Test
	public void anAttachmentWriteThatFailsIsThrown() throws Exception {
		File file = File.createTempFile("attach", ".txt");
		FileUtils.write(file, "attached", StandardCharsets.UTF_8);
		String fileId = "att" + System.nanoTime();
		UploadFileTool.copyFile2TempDir(fileId, file);
		try {
			// /dev/full fails every write for lack of space, so write must pass the IOException
			// on.
			new OptimusFileItem("a.txt", fileId).write(new File("/dev/full"));
			fail("written to a full device");
		} catch (IOException expected) {
			// no space left
		}
	}
}
