/*
 * Holds one list row's title together with either a subtitle or a checked flag, depending on the
 * constructor used. The settings adapters read the title and subtitle, and the picture size
 * adapter reads the checked flag.
 */
package com.ralrolin.ppinngapps.ppinngHDR.settings;

public class SettingItem {

	String title = null;
	String subtitle = null;
	boolean checked = false;
	String extra = null;

	public SettingItem(String title, String subtitle){
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * This form leaves subtitle null.
	 */
	public SettingItem(String title, boolean checked){
		this.title = title;
		this.checked = checked;
	}
	
	
	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}

	public void setChecked(boolean checked){
		this.checked = checked;
	}

	public boolean isChecked(){
		return this.checked;
	}
	
	public String getTitle(){
		return title;
	}

	public String getSubtitle(){
		return subtitle;
	}
}
