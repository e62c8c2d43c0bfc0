/*
 * Downloads the store page for a package and takes the text between the softwareVersion marker and
 * the next tag. It returns an empty string on any failure.
 */
package org.teltevik.churchofgod.Common;

import java.net.URL;
import java.net.URLConnection;

/**
 * 마켓의 앱 정보 페이지(Conf.MARKET_URL)에 적힌 버전을 읽는다.
 */
public class MarketVersionChecker {

	private static final String VERSION_MARK = "itemprop=\"softwareVersion\">";

	/**
	 * @return 페이지에 적힌 버전, 없거나 응답이 없으면 ""
	 */
	public String getMarketVersionFast(String packageName) {
		try {
			URLConnection conn = new URL(Conf.MARKET_URL + packageName).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			String page = Util.convertStreamToString(conn.getInputStream());

			int start = page.indexOf(VERSION_MARK);
			if (start < 0) return "";
			start += VERSION_MARK.length();
			int end = page.indexOf('<', start);
			if (end < 0) return "";
			// If the marker is followed by " 1.2.3 </div>", start lands just after the marker and
			// end at "<", which gives "1.2.3".
			return page.substring(start, end).trim();
		} catch (Exception e) {
			Util.LOG("MarketVersionChecker", "" + e);
			return "";
		}
	}
}
