package com.sec.android.widget.samsungapps.vo;

/**
 * App entry that also keeps a list title and a linked category ID.
 */
public class LocalAppVo extends AppVo {
	private String listTitle = "";
	private String linkCategoryID = "";

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getLinkCategoryID() {
		return linkCategoryID;
	}

	public void setLinkCategoryID(String linkCategoryID) {
		this.linkCategoryID = linkCategoryID;
	}
}
