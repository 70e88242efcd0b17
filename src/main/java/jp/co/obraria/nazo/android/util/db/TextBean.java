/*
 * Holds one text row's act, chapter, number and page keys, its text in four languages, and a
 * growing list of event numbers. DBAdapter.getTextArrayList creates these, and
 * DBAdapter.addEventInfo fills the event list through addEvents and reads it through getEvent. The
 * int event field is separate from that list and is exposed by getAction.
 */
package jp.co.obraria.nazo.android.util.db;

import java.util.Vector;

public class TextBean {

	public TextBean(){
	}

	public TextBean(int id, int act, int chapter, int number, int page, int event,
			String text_ja, String text_en, String text_zh, String text_es) {
		super();
		this.id = id;
		this.act = act;
		this.chapter = chapter;
		this.number = number;
		this.page = page;
		this.event = event;
		this.text_ja = text_ja;
		this.text_en = text_en;
		this.text_zh = text_zh;
		this.text_es = text_es;
	}

	/**
	 * getEvent returns this Vector itself, so anything the caller does to it changes this bean.
	 */
	Vector<Integer> events = new Vector<Integer>();

	public Vector<Integer> getEvent() {
		return events;
	}

	/**
	 * Splits on commas and appends each number in order, keeping duplicates. "3,-12" adds 3 and
	 * then -12, and any part that is not an int makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void addEvents(String events) {
		 String[] eventlist = events.split(",");
		 for(int i = 0; i < eventlist.length; i++){
			 this.events.add(Integer.parseInt(eventlist[i]));
		 }
	}

	private int id;
	private int act;
	private int chapter;
	private int number;
	private int page;
	private int event;


	private String text_ja;
	private String text_en;
	private String text_zh;
	private String text_es;


	public String toString() {

		return "id = " + id + " Act = " + act + " Chapter = " + chapter
				+ " Page : " + page;
	}

	public int getId() {
		return id;
	}

	public int getAct() {
		return act;
	}

	public int getChapter() {
		return chapter;
	}

	public int getNumber() {
		return number;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Returns the single int event given to the constructor, not the events list.
	 */
	public int getAction() {
		return event;
	}

	public String getText_ja() {
		return text_ja;
	}

	public String getText_en() {
		return text_en;
	}

	public String getText_es() {
        return text_es;
    }
	public String getText_zh() {
        return text_zh;
    }
}
