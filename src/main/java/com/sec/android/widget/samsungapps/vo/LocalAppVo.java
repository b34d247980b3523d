package com.sec.android.widget.samsungapps.vo;

/**
 * App entry that keeps its own list title and linked category ID instead of those of AppVo.
 */
public class LocalAppVo extends AppVo {
	private String listTitle = "";
	private String linkCategoryID = "";

	@Override
	public String getListTitle() {
		return listTitle;
	}

	@Override
	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	@Override
	public String getLinkCategoryID() {
		return linkCategoryID;
	}

	@Override
	public void setLinkCategoryID(String linkCategoryID) {
		this.linkCategoryID = linkCategoryID;
	}
}
