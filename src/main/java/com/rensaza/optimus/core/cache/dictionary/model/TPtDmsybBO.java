package com.rensaza.optimus.core.cache.dictionary.model;

import com.rensaza.optimus.core.persistence.annotation.Column;
import com.rensaza.optimus.core.persistence.annotation.Id;
import com.rensaza.optimus.core.persistence.annotation.Table;
import com.rensaza.optimus.core.persistence.dao.AbsDaoBussinessObject;

/**
 * Code table definition (t_pt_dmsyb)
 */
@Table(name = "t_pt_dmsyb")
public class TPtDmsybBO extends AbsDaoBussinessObject {

	/** code table id */
	private String dmbId;

	/** cache type (1: cached) */
	private String hcLx;

	/** table type (1 list, 2 level tree, 3 parent tree) */
	private String dmbLx;

	/** data kind (1 general table, 2 table of its own, 3 custom SQL) */
	private String sjccLx;

	/** custom SQL */
	private String sql;

	/** fixed-length level codes (1 yes, 0 no) */
	private String sfdc;

	/** level code: the code length of each level */
	private String ccm;

	/** code column name */
	private String dmlMc;

	/** text column name */
	private String wblMc;

	/** table holding the codes */
	private String dmccb;

	/** sort column name */
	private String pxlMc;

	/** descending flag (1 descending) */
	private String jxBj;

	@Id
	@Column(name = "DMB_ID")
	public String getDmbId() {
		return dmbId;
	}

	public void setDmbId(String dmbId) {
		this.dmbId = dmbId;
	}

	@Column(name = "HC_LX")
	public String getHcLx() {
		return hcLx;
	}

	public void setHcLx(String hcLx) {
		this.hcLx = hcLx;
	}

	@Column(name = "DMB_LX")
	public String getDmbLx() {
		return dmbLx;
	}

	public void setDmbLx(String dmbLx) {
		this.dmbLx = dmbLx;
	}

	@Column(name = "SJCC_LX")
	public String getSjccLx() {
		return sjccLx;
	}

	public void setSjccLx(String sjccLx) {
		this.sjccLx = sjccLx;
	}

	@Column(name = "ZDY_SQL")
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Column(name = "SFDC")
	public String getSfdc() {
		return sfdc;
	}

	public void setSfdc(String sfdc) {
		this.sfdc = sfdc;
	}

	@Column(name = "CCM")
	public String getCcm() {
		return ccm;
	}

	public void setCcm(String ccm) {
		this.ccm = ccm;
	}

	@Column(name = "DML_MC")
	public String getDmlMc() {
		return dmlMc;
	}

	public void setDmlMc(String dmlMc) {
		this.dmlMc = dmlMc;
	}

	@Column(name = "WBL_MC")
	public String getWblMc() {
		return wblMc;
	}

	public void setWblMc(String wblMc) {
		this.wblMc = wblMc;
	}

	@Column(name = "DMCCB")
	public String getDmccb() {
		return dmccb;
	}

	public void setDmccb(String dmccb) {
		this.dmccb = dmccb;
	}

	@Column(name = "PXL_MC")
	public String getPxlMc() {
		return pxlMc;
	}

	public void setPxlMc(String pxlMc) {
		this.pxlMc = pxlMc;
	}

	@Column(name = "JX_BJ")
	public String getJxBj() {
		return jxBj;
	}

	public void setJxBj(String jxBj) {
		this.jxBj = jxBj;
	}
}
