/*
 * Feeds a fixed sentence through IK Analyzer's IKSegmentation (constructed with true) and prints
 * each lexeme's text.
 */
package com.rensaza.optimus.util;

import java.io.IOException;
import java.io.StringReader;

import org.wltea.analyzer.IKSegmentation;
import org.wltea.analyzer.Lexeme;

/**
 * 
 * @Desc 分词工具类
 */
public class IKSegmentationUtil {
	public static void main(String[] args) {
		
		IKSegmentation ik = new IKSegmentation(new StringReader("2012年五季度北京消费物价指数"),true);
		
		try {
			boolean r = true;
			while (r) {
				Lexeme t = ik.next();
				// next() returns null once input is exhausted, which ends the loop.
				if (t == null) {
					r = false;
					continue;
				}
				System.out.println(t.getLexemeText());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
