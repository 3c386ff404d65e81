/*
 * Opens a database connection through DriverManager and, in main, times a batch insert run over
 * that connection. main takes its connection from getConnection and turns off auto-commit, so the
 * whole batch is committed in one transaction before the elapsed milliseconds are printed.
 */
package com.rensaza.optimus.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 数据库连接工具类
 */
public class JdbcManager {

    /**
     * 获取数据库连接
     */
    public static Connection getConnection() {
        Connection conn = null;
        try {
            // Loading the driver class by name registers it with DriverManager before the
            // connection is requested. Any failure here or while connecting is caught and printed,
            // and the method then returns null.
            Class.forName("oracle.jdbc.driver.OracleDriver");
            conn = DriverManager.getConnection(
                    "jdbc:oracle:thin:@203.0.113.10:1521:exampledb", "DB_USER",
                    "DB_PASSWORD");
            System.out.println("-----连接成功！-----");
        } catch (Exception ex) {
            System.out.println("连接错误 ");
            ex.printStackTrace();
        }
        return conn;
    }

    public static void main(String[] args) {

        Connection con = JdbcManager.getConnection();

        String sql = "insert into TEST111 values('1','aaa','bbb')";
        long start = System.currentTimeMillis();

        PreparedStatement pstmt = null;
        try {
            // With auto-commit off, the batched rows become durable only through the single commit
            // below.
            con.setAutoCommit(false);
            pstmt = con.prepareStatement(sql);
            // The SQL has no parameters, so each addBatch queues the same fixed row, and
            // executeBatch sends 30000 identical inserts at once.
            for (int i = 0; i < 30000; i++) {
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            con.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (!con.isClosed()) {
                    con.close();
                }
                if (null != pstmt) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        System.out.println("耗时1：" + (System.currentTimeMillis() - start));
    }

}
