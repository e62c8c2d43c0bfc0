/*
 * Holds the parsed catalogue as two groups of parallel string lists, one for ebooks and one for
 * banners. Each setter appends a value rather than replacing one, so the n-th entries across a
 * group's lists describe the same record only when the feed gives each field once per record, in
 * the same order. Getters return the live lists.
 */
package org.teltevik.churchofgod;

import java.util.ArrayList;

public class MainList 
{
	/**
	 * One value per ebook record, in the order the setter calls arrive, and the seven lists below
	 * share this indexing. Two records that each give all eight fields leave every ebook list with
	 * size 2, and index 1 holds the second record.
	 */
	private ArrayList<String> ebookSeq = new ArrayList<String>();
	private ArrayList<String> ebookNam = new ArrayList<String>();
	private ArrayList<String> ebookImg = new ArrayList<String>();
	private ArrayList<String> ebookSta = new ArrayList<String>();
	private ArrayList<String> ebookLan = new ArrayList<String>();
	private ArrayList<String> ebookVer = new ArrayList<String>();
	private ArrayList<String> ebookPage = new ArrayList<String>();
	private ArrayList<String> ebookZip = new ArrayList<String>();
	
	/**
	 * Banner fields are indexed together like the ebook lists but counted separately, so a banner
	 * index says nothing about an ebook index.
	 */
	private ArrayList<String> bannerSeq = new ArrayList<String>();
	private ArrayList<String> bannerImg = new ArrayList<String>();
	private ArrayList<String> bannerUrl = new ArrayList<String>();
	private ArrayList<String> bannerExp = new ArrayList<String>();
	
	/**
	 * Returns the list itself, so anything a caller adds or removes changes this object too.
	 */
	public ArrayList<String> getEbookSeq() {
		return ebookSeq;
	}
	/**
	 * Appends instead of assigning, so a record that gives this field twice shifts every later
	 * entry here out of line with the other ebook lists.
	 */
	public void setEbookSeq(String ebookSeq) {
		this.ebookSeq.add(ebookSeq);
	}
	public ArrayList<String> getEbookNam() {
		return ebookNam;
	}
	public void setEbookNam(String ebookNam) {
		this.ebookNam.add(ebookNam);
	}
	public ArrayList<String> getEbookImg() {
		return ebookImg;
	}
	public void setEbookImg(String ebookImg) {
		this.ebookImg.add(ebookImg);
	}
	public ArrayList<String> getEbookSta() {
		return ebookSta;
	}
	public void setEbookSta(String ebookSta) {
		this.ebookSta.add(ebookSta);
	}
	public ArrayList<String> getEbookLan() {
		return ebookLan;
	}
	public void setEbookLan(String ebookLan) {
		this.ebookLan.add(ebookLan);
	}
	public ArrayList<String> getEbookVer() {
		return ebookVer;
	}
	public void setEbookVer(String ebookVer) {
		this.ebookVer.add(ebookVer);
	}
	public ArrayList<String> getEbookPage() {
		return ebookPage;
	}
	public void setEbookPage(String ebookPage) {
		this.ebookPage.add(ebookPage);
	}
	public ArrayList<String> getEbookZip() {
		return ebookZip;
	}
	public void setEbookZip(String ebookZip) {
		this.ebookZip.add(ebookZip);
	}
	public ArrayList<String> getBannerSeq() {
		return bannerSeq;
	}
	public void setBannerSeq(String bannerSeq) {
		this.bannerSeq.add(bannerSeq);
	}
	public ArrayList<String> getBannerImg() {
		return bannerImg;
	}
	public void setBannerImg(String bannerImg) {
		this.bannerImg.add(bannerImg);
	}
	public ArrayList<String> getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl.add(bannerUrl);
	}
	public ArrayList<String> getBannerExp() {
		return bannerExp;
	}
	public void setBannerExp(String bannerExp) {
		this.bannerExp.add(bannerExp);
	}
}
