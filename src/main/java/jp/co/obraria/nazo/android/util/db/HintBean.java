/*
 * Holds one hint row for an act and nazo: its id, number, hint text in four languages, and a skip
 * value. DBAdapter.getHintArrayList fills it from the hint table. Unlike the other beans, every
 * field has a setter, so a holder of the bean can change it after it is built.
 */
package jp.co.obraria.nazo.android.util.db;

public class HintBean {

	int id;
	int act;
	int nazo;
	int number;
	String text_ja;
	String text_en;
	String text_zh;
	String text_es;
	int skip;

	public HintBean(int id, int act, int nazo, int number, String text_ja,
			String text_en, String text_zh, String text_es, int skip) {
		super();
		this.id = id;
		this.act = act;
		this.nazo = nazo;
		this.number = number;
		this.text_ja = text_ja;
		this.text_en = text_en;
		this.text_zh = text_zh;
		this.text_es = text_es;
		this.skip = skip;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public int getNazo() {
		return nazo;
	}

	public void setNazo(int nazo) {
		this.nazo = nazo;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getText_ja() {
		return text_ja;
	}

	public void setText_ja(String text_ja) {
		this.text_ja = text_ja;
	}

	public String getText_en() {
		return text_en;
	}

	public void setText_en(String text_en) {
		this.text_en = text_en;
	}

	public String getText_zh() {
		return text_zh;
	}

	public void setText_zh(String text_zh) {
		this.text_zh = text_zh;
	}

	public String getText_es() {
		return text_es;
	}

	public void setText_es(String text_es) {
		this.text_es = text_es;
	}

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

}
