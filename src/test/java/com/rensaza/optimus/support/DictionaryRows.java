/*
 * A SQL script, as one string of ';'-separated statements for TestDb.exec. It first deletes any
 * earlier rows whose DMB_ID starts with T_ and recreates t_test_code with three codes. It then
 * inserts seven t_pt_dmsyb rows and the t_pt_dmsjb rows that belong to them. The deletes come
 * first, so rerunning the script does not duplicate rows.
 */
package com.rensaza.optimus.support;

/** Test support: one code table of each kind in t_pt_dmsyb/t_pt_dmsjb, and the table T_SPEC names. */
public class DictionaryRows {

	/**
	 * The Java text yields LIKE 'T\_%', so the underscore matches only itself: T_LIST is deleted,
	 * but a name such as TXLIST is not. The T_SQL query quotes '3' as ''3'' and contains no ';',
	 * so splitting on ';' keeps it whole.
	 */
	public static final String SQL = "DELETE FROM t_pt_dmsjb WHERE DMB_ID LIKE 'T\\_%';"
			+ "DELETE FROM t_pt_dmsyb WHERE DMB_ID LIKE 'T\\_%';"
			+ "DROP TABLE IF EXISTS t_test_code;"
			+ "CREATE TABLE t_test_code (CODE VARCHAR(8), NAME VARCHAR(32));"
			+ "INSERT INTO t_test_code VALUES ('1','one'),('2','two'),('3','three');"
			+ "INSERT INTO t_pt_dmsyb (DMB_ID,HC_LX,DMB_LX,SJCC_LX,ZDY_SQL,SFDC,CCM,DML_MC,WBL_MC,DMCCB,PXL_MC,JX_BJ) VALUES"
			+ " ('T_LIST','1','1','1',NULL,NULL,NULL,'DM',NULL,NULL,NULL,NULL),"
			+ " ('T_SPEC','1','1','2',NULL,NULL,NULL,'CODE','NAME','t_test_code','CODE','1'),"
			+ " ('T_SQL','1','1','3','select CODE as value, NAME as text from t_test_code where CODE<''3'' order by CODE',NULL,NULL,NULL,NULL,NULL,NULL,NULL),"
			+ " ('T_PARENT','1','3','1',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL),"
			+ " ('T_LEVEL1','1','2','1',NULL,'1','222',NULL,NULL,NULL,NULL,NULL),"
			+ " ('T_LEVEL0','1','2','1',NULL,'0','222',NULL,NULL,NULL,NULL,NULL),"
			+ " ('T_NOCACHE','0','1','1',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);"
			+ "INSERT INTO t_pt_dmsjb (DMB_ID,DM,WB,FDM,XH) VALUES"
			+ " ('T_LIST','2','female',NULL,2),('T_LIST','1','male',NULL,1),('T_NOCACHE','9','nine',NULL,1),"
			+ " ('T_PARENT','10','A',NULL,1),('T_PARENT','11','A1','10',2),('T_PARENT','12','A2','10',3),('T_PARENT','20','B',NULL,4),"
			+ " ('T_LEVEL1','110000','BJ',NULL,1),('T_LEVEL1','110100','BJ city',NULL,2),('T_LEVEL1','110101','BJ east',NULL,3),"
			+ " ('T_LEVEL1','110102','BJ west',NULL,4),('T_LEVEL1','120000','TJ',NULL,5),('T_LEVEL1','120100','TJ city',NULL,6),"
			+ " ('T_LEVEL0','11','BJ',NULL,1),('T_LEVEL0','12','TJ',NULL,2),('T_LEVEL0','1101','BJ city',NULL,3),"
			+ " ('T_LEVEL0','1102','BJ county',NULL,4),('T_LEVEL0','110101','BJ east',NULL,5),('T_LEVEL0','1201','TJ city',NULL,6)";
}
