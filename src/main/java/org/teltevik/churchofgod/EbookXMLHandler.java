/*
 * The SAX callbacks collect each element's text in currentValue. At the element's end they copy it
 * onto the matching field of the Ebook created at the most recent ebook start tag. Tags other than
 * the four named ones are read and thrown away.
 */
package org.teltevik.churchofgod;

import org.teltevik.churchofgod.Common.Conf;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a Conf.Ebook from a book's page file. getEbook stays null unless an
 * "ebook" element was seen.
 */
public class EbookXMLHandler extends DefaultHandler
{
	Boolean currentElement = false;
	String currentValue = null;
	private Conf.Ebook ebook = null;

	public Conf.Ebook getEbook()
	{
		return ebook;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		currentValue = "";

		if(localName.equals("ebook")){
			ebook = new Conf.Ebook();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		currentElement = false;

		if(localName.equals("ebook_seq")){
			ebook.setEbookSeq(currentValue);
		}else if(localName.equals("title")){
			ebook.setTitle(currentValue);
		}else if(localName.equals("page")){
			ebook.setPage(currentValue);
		}else if(localName.equals("page_bg")){
			ebook.setPageBg(currentValue);
		}

		currentValue = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if(currentElement){
			// SAX may deliver one element's text in several pieces, so the pieces are appended
			// rather than assigned. For example, "A &amp; B" may arrive as "A ", "&" and " B".
			currentValue += new String(ch, start, length);
		}
	}
}
