/*
 * Maps t_test_user for the persistence layer: annotations on the getters name the columns, mark ID
 * as the id and PHOTO as a BLOB, and DDL recreates the table. setName and setAge report their new
 * values through markChange, while the id, birthday and photo setters only assign the field.
 */
package com.rensaza.optimus.support;

import com.rensaza.optimus.core.persistence.annotation.Column;
import com.rensaza.optimus.core.persistence.annotation.Id;
import com.rensaza.optimus.core.persistence.annotation.Lob;
import com.rensaza.optimus.core.persistence.annotation.LobType;
import com.rensaza.optimus.core.persistence.annotation.Table;
import com.rensaza.optimus.core.persistence.dao.AbsDaoBussinessObject;

import java.util.Calendar;

/** Test BO on t_test_user: a generated id, a Calendar field and a BLOB field. */
@Table(name = "t_test_user")
public class TestUserBO extends AbsDaoBussinessObject {

	/**
	 * Two statements separated by ';', in the form TestDb.exec splits.
	 */
	public static final String DDL = "DROP TABLE IF EXISTS t_test_user;"
			+ "CREATE TABLE t_test_user (ID VARCHAR(32) PRIMARY KEY, NAME VARCHAR(64), AGE INT, BIRTHDAY DATETIME, PHOTO BLOB)";

	private String id;
	private String name;
	private Integer age;
	private Calendar birthday;
	private byte[] photo;

	public TestUserBO() {
	}

	/**
	 * Goes through the setters, so name and age are marked as changed from the start.
	 */
	public TestUserBO(String name, Integer age) {
		setName(name);
		setAge(age);
	}

	@Id
	@Column(name = "ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		markChange("name", name);
	}

	@Column(name = "AGE")
	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
		markChange("age", age);
	}

	@Column(name = "BIRTHDAY")
	public Calendar getBirthday() {
		return birthday;
	}

	public void setBirthday(Calendar birthday) {
		this.birthday = birthday;
	}

	@Lob(LobType.BLOB)
	@Column(name = "PHOTO")
	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
