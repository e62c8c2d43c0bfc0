/*
 * Reads the catalogue XML as a SAX stream and fills a MainList from it. startElement clears the
 * text buffer, characters gathers text, and endElement hands that text to the setter matching the
 * closing tag's local name. A project element must open before any ebook or banner field closes,
 * because the list is created only there.
 */
package org.teltevik.churchofgod;

import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MainXMLHandler extends DefaultHandler 
{
	/**
	 * True between a start tag and the next end tag, and it gates text gathering in characters.
	 */
	Boolean currentElement = false;
	String currentValue = null;
	private MainList mainList = null;
	
	public MainList getMainList() 
	{
		return mainList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{	
		currentElement = true;
		// Text gathered before a nested child opens is dropped here, so endElement sees only a
		// leaf element's own text.
		currentValue = "";
		
		if(localName.equals("project")){
			// Each project start tag replaces the list, so only fields read after the last one are
			// kept.
			mainList = new MainList();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		currentElement = false;
		
		/* set the data according to the element's localName */
		if(localName.equals("project_ver")){
			// The version goes into a shared static setting rather than into the list.
			Conf.APPL_VER = currentValue;
		}else if(localName.equals("ebook_seq")){
			mainList.setEbookSeq(currentValue);
		}else if(localName.equals("ebook_nam")){
			mainList.setEbookNam(currentValue);
		}else if(localName.equals("ebook_img")){
			mainList.setEbookImg(currentValue);
		}else if(localName.equals("ebook_sta")){
			mainList.setEbookSta(currentValue);
		}else if(localName.equals("ebook_lan")){
			mainList.setEbookLan(currentValue);
		}else if(localName.equals("ebook_ver")){
			mainList.setEbookVer(currentValue);
		}else if(localName.equals("ebook_page")){
			mainList.setEbookPage(currentValue);
		}else if(localName.equals("ebook_zip")){
			mainList.setEbookZip(currentValue);
		}else if(localName.equals("ebook_del")){
			// The deletion runs at once while parsing, not after the document ends.
			Common.deleteEbook(currentValue);
		}else if(localName.equals("banner_seq")){
			mainList.setBannerSeq(currentValue);
		}else if(localName.equals("banner_img")){
			mainList.setBannerImg(currentValue);
		}else if(localName.equals("banner_url")){
			mainList.setBannerUrl(currentValue);
		}else if(localName.equals("banner_exp")){
			mainList.setBannerExp(currentValue);
		}
		
		// A parent's end tag that follows a child's therefore gets an empty string, not the
		// child's text.
		currentValue = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		// Text may come in several pieces, which are joined. Only text after a start tag is taken:
		// endElement clears the flag, so whitespace between closing tags is not added.
		if(currentElement){
			currentValue += new String(ch, start, length);
		}
	}
}
