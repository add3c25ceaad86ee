/*
 * Common contract for parts that render their own source text.
 */
package jp.co.selrifen.common.fw.tool;

interface SourceGenerator {
	/**
	 * ソースコード文字列生成
	 */
	String generateSource();
}
