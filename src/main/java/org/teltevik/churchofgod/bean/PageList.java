/*
 * Plain holder for one page's HTML URL string, image URL string and page number, exposed both as
 * public fields and through getters and setters.
 */
package org.teltevik.churchofgod.bean;

public class PageList {
	
	public String HtmlUrls;
	
	public String ImageUrls = "";

	public int pageNum = 0;
	
	public String getHtmlUrls() {
		return HtmlUrls;
	}
	public void setHtmlUrls(String htmlUrls) {
		HtmlUrls = htmlUrls;
	}
	public String getImageUrls() {
		return ImageUrls;
	}
	public void setImageUrls(String imageUrls) {
		ImageUrls = imageUrls;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
}
