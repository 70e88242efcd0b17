/*
 * Holds one entry with an index, a name, a position and text in four languages, built by
 * DBAdapter.getHigeInfoBeans. Fields are read only through getters. The English text getter
 * rewrites space runs before returning, while every other getter returns stored values.
 */
package jp.co.obraria.nazo.android.util.db;

public class HigeInfoBean {

	int id;
	int index;
	String name_ja;
	String name_en;	
	String name_zh;
	String name_es;
	String position_ja;	
	String position_en;	
	String position_zh;
	String position_es;
	String text_ja;
	String text_en;
	String text_zh;
	String text_es;

	public HigeInfoBean(int id, int index, String name_ja, String name_en,
			String name_zh, String name_es, String position_ja, String position_en,
			String position_zh, String position_es, String text_ja, String text_en,
			String text_zh, String text_es) {
		super();
		this.id = id;
		this.index = index;
		this.name_ja = name_ja;
		this.name_en = name_en;
		this.name_zh = name_zh;
		this.name_es = name_es;
		this.position_ja = position_ja;
		this.position_en = position_en;
		this.position_zh = position_zh;
		this.position_es = position_es;
		this.text_ja = text_ja;
		this.text_en = text_en;
		this.text_zh = text_zh;
		this.text_es = text_es;
	}

	public int getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}
	public String getName_ja() {
		return name_ja;
	}

	public String getName_en() {
		return name_en;
	}

	public String getName_zh() {
		return name_zh;
	}
	
	public String getName_es() {
		return name_es;
	}		

	public String getPosition_ja() {
		return position_ja;
	}

	public String getPosition_en() {
		return position_en;
	}

	public String getPosition_zh() {
		return position_zh;
	}

	public String getPosition_es() {
		return position_es;
	}

	public String getText_ja() {
		return text_ja;
	}

	public String getText_en() {
		return text_en.replace("    ", "   ").replace("   ","\u3000");
	}
	
	public String getText_zh() {
		return text_zh;
	}

	public String getText_es() {
		return text_es;
	}

	@Override
	public String toString() {
		// Shows only id, index and the Japanese name.
		return id + " , " + index + " , " + name_ja;
	}

}
