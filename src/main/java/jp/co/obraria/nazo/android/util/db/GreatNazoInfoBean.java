/*
 * Holds one row of per-act text placed in a grid, with a row number, a column for each of four
 * languages, and the text in each language. Its row and column getters return stored values minus
 * one. So a stored row 1 and column_en 3 come back as row 0 and column 2, which fits zero-based
 * indexing when stored values start at 1. The text getters return values as stored.
 */
package jp.co.obraria.nazo.android.util.db;

public class GreatNazoInfoBean {

	int id;
	int act;
	int row;
	int column_ja;
	int column_en;
	int column_zh;
	int column_es;
	String text_ja;
	String text_en;
	String text_zh;
	String text_es;
	public GreatNazoInfoBean(int id, int act, int row, int column_ja,
			int column_en, int column_zh, int column_es, String text_ja,
			String text_en, String text_zh, String text_es) {
		super();
		this.id = id;
		this.act = act;
		this.row = row;
		this.column_ja = column_ja;
		this.column_en = column_en;
		this.column_zh = column_zh;
		this.column_es = column_es;
		this.text_ja = text_ja;
		this.text_en = text_en;
		this.text_zh = text_zh;
		this.text_es = text_es;
	}
	public int getId() {
		return id;
	}
	public int getAct() {
		return act;
	}
	public int getRow() {
		return row - 1;
	}
	public int getColumn_ja() {
		return column_ja - 1;
	}
	public int getColumn_en() {
		return column_en - 1;
	}
	public int getColumn_zh() {
		return column_zh - 1;
	}
	public int getColumn_es() {
		return column_es - 1;
	}
	public String getText_ja() {
		return text_ja;
	}
	public String getText_en() {
		return text_en;
	}
	public String getText_zh() {
		return text_zh;
	}
	public String getText_es() {
		return text_es;
	}

}
