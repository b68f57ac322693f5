/*
 * Holds one language entry: a numeric id, a display name and a selection flag.
 */
package com.lge.lgevcharger.data;

public class LangData {
	public int langId;
	public String langName;
	public boolean isSel;
	
	public LangData(int id, String name, boolean sel) {
		this.langId = id;
		this.langName = name;
		this.isSel = sel;
	}
	

}
