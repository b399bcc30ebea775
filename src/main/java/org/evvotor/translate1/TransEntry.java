package org.evvotor.translate1;

/**
 * Plain value holder for one history entry: the source and target texts plus integer positions for
 * their two languages, which HistoryActivity displays and passes back to TranslatorActivity when
 * an entry is reopened.
 */
public class TransEntry {

	private int fromLanguagePos;
	private String fromLangText;
	private int toLanguagePos;
	private String toLangText;
	
	/**
	 * Starts with empty strings and position 0, so the getters return non-null text unless a null
	 * is passed in later.
	 */
	public TransEntry() {
		fromLanguagePos = 0;
		fromLangText = "";
		toLanguagePos = 0;
		toLangText = "";
	}
	
	public TransEntry(int fromLanguagePos, String fromLangText, int toLanguagePos, String toLangText) {
		this.fromLanguagePos = fromLanguagePos;
		this.fromLangText = fromLangText;
		this.toLanguagePos = toLanguagePos;
		this.toLangText = toLangText;
	}
	
	public void setFromLang(int pos) {
		fromLanguagePos = pos;
	}
	
	public void setFromLangText(String text) {
		fromLangText = text;
	}
	
	public void setToLang(int pos) {
		toLanguagePos = pos;
	}
	
	public void setToLangText(String text) {
		toLangText = text;
	}
	
	public int getFromLangPos() {
		return fromLanguagePos;
	}
	
	public String getFromLangText() {
		return fromLangText;
	}
	
	public int getToLangPos() {
		return toLanguagePos;
	}
	
	public String getToLangText() {
		return toLangText;
	}
}
