/*
 * Immutable record of a page's hidden flag, its PageList and an index, where equlsIndexTo reports
 * whether that index equals the given one.
 */
package org.teltevik.churchofgod.bean;

public class PageState {

	private boolean hiddenpage;
	
	private PageList pageList;
	
	private int index;
	
	public PageState(boolean hiddenpage, PageList pageList, int index) {
		this.hiddenpage = hiddenpage;
		this.pageList = pageList;
		this.index = index;
	}
	
	public boolean isHiddenPage(){
		return hiddenpage;
	}
	
	public PageList getPageList(){
		return pageList;
	}
	
	public int getIndex(){
		return index;
	}
	
	public boolean equlsIndexTo(int decIndex){
		if( index == decIndex ){
			return true;
		}
		
		return false;
	}
	
}
