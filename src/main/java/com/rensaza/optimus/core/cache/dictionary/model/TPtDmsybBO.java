package com.rensaza.optimus.core.cache.dictionary.model;

import com.rensaza.optimus.core.persistence.annotation.Column;
import com.rensaza.optimus.core.persistence.annotation.Id;
import com.rensaza.optimus.core.persistence.annotation.Table;
import com.rensaza.optimus.core.persistence.dao.AbsDaoBussinessObject;

/**
 * 代码表定义（t_pt_dmsyb）
 */
@Table(name = "t_pt_dmsyb")
public class TPtDmsybBO extends AbsDaoBussinessObject {

	/** 代码表ID */
	private String dmbId;

	/** 缓存类型（1进缓存） */
	private String hcLx;

	/** 代码表类型（1列表，2层级树，3父子树） */
	private String dmbLx;

	/** 数据层次类型（1常规，2特殊，3自定义sql） */
	private String sjccLx;

	/** 自定义sql */
	private String sql;

	/** 是否定长层级码（1是0否） */
	private String sfdc;

	/** 层次码（每级编码长度） */
	private String ccm;

	/** 代码列名称 */
	private String dmlMc;

	/** 文本列名称 */
	private String wblMc;

	/** 代码存储表 */
	private String dmccb;

	/** 排序列名称 */
	private String pxlMc;

	/** 降序标记（1降序） */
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
