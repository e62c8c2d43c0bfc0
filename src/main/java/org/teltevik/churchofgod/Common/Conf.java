/*
 * Holds app-wide settings as static fields: version strings, server base URLs, keys, the language
 * choice and storage paths. The paths start empty and are filled by setSdPath from a Context, so
 * it must run before any file helper in Common. Ebook is the model built from an ebook XML file: a
 * sequence id, a title and lists of page and page-background entries that grow one entry per
 * setter call.
 */
package org.teltevik.churchofgod.Common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * 환경 설정 관련(기본 환경변수 설정)
 */
public class Conf {
	
	/* 로그 사용 유무 (true:사용, false:사용안함) */
	public static final boolean DEBUG_SET			= false;
	
	/* 버전정보 */
	public static String APPL_VER = "";										// 어플리카이션 버전
	/**
	 * Common.getVersion returns this value for VERSION_TYPE_APPL.
	 */
	public static String CURR_VER = "2014021701";							// apk 버전
	
	/* 버전 파일 정보 */
	public static String APP_VER_FILE = "";								// 버전 파일
	
	/**
	 * Common.getVersion compares against this with equals; any other type reads the version file
	 * instead.
	 */
	public static final String VERSION_TYPE_APPL	= "APPL";				// 버전 타입(APPL)
	public static final String VERSION_TYPE_DATA	= "DATA";				// 버전 타입(DATA)
	public static final String VERSION_TYPE_LOGIN 	= "LOGIN";				// 버전 타입(LOGIN)
	
	/* 이북 버전 체크 파일명 */
	public static final String XML_VER_FILE			= "project.xml";			// project 버전 파일 이름
	
	/* 데이터 서버 */
	public static final String DATA_SERVER_IP		= "appdata.example/htmls/1";		// 서비스 서버
	
	/* 이북 데이터 다운로드 서버 */
	public static String APPDATA_PATH = "http://" + DATA_SERVER_IP + "/";
	
	/* 로그인 서버 */
	public static final String LOGIN_SERVER_IP		= "login.example/apps";		// 서비스 서버
	public static String LOGIN_CHECK_PAGE		= "https://loginm.example/WMC_APP/Android/sign/sign_check_for_login_V3.jsp";	// 로그인 체크 페이지
	
	/* 마켓 앱 정보 페이지 (패키지명을 붙여 읽는다) */
	public static String MARKET_URL = "https://play.google.com/store/apps/details?id=";
	
	/* 소켓통신 */
	public static final int NOT_CONNECT			= 0;					// 연결안됨
	public static final int SOCKET_SET			= 1;					// 소켓 설정
	public static final int SOCKET_CONNECTED 	= 2;					// 연결됨
	public static final int SOCKET_WRITE 		= 3;					// 기록
	public static final int SOCKET_READ 		= 4;					// 읽기
	public static final int SOCKET_WAIT         = 5;                    // 대기
	
	/* DB 암호키 */
	public static final int ENCKEY				= 19251948;				// db file 암호화 키
	
	/* 다국어 구분 */
	public static final String LANGUAGE_ALL			= "ALL";	// 전체
	public static final String LANGUAGE_KOR			= "kor";	// 한국어
	public static final String LANGUAGE_ENG			= "eng";	// 영어
	public static String LANGUAGE 					= LANGUAGE_ALL;
	
	/* APK 파일명 */
	public static final String APP_FILE_NAME 	= "churchofgod.apk";
	
	public static final String INIT_PASSWORD	= "YOUR_INIT_PASSWORD";				// 초기암호
	
	public static String ROOT_PATH = "";                                    // 루트 경로
	public static String FILES_PATH = "";                                // 데이터 경로
	
	public static final String FOLDER_NAME = ".churchofgod";                   // 폴더이름
	public static final String DB_FILE = "churchofgodDB.db";                   // DB파일이름
	public static String SD_PATH = "";									// path
																		
	// 암호화
	public static final String CRYPT_ALGORITHM	= "AES";				// ALGORITHM
	public static final String CRYPT_KEY			= "YOUR_AES_KEY_16B";	// KEY
	
	
	public static void setSdPath(Context _context) {
	    
	    // The SD card is used only when the DB file already exists there; otherwise the app's
	    // internal files directory is used.
	    if (new File(Util.getMicroSDCardDirectory(_context) + "/" + FOLDER_NAME + "/" + DB_FILE).isFile()) {
	        SD_PATH = Util.getMicroSDCardDirectory(_context);
        } else {
            SD_PATH = _context.getFilesDir().getAbsolutePath();
        }
		
		Util.LOG("Conf", "## Path:" + SD_PATH);
		
		// All derived paths end with "/", so callers append names directly, e.g. SD_PATH
		// "/data/x/files" gives ROOT_PATH "/data/x/files/.churchofgod/".
		ROOT_PATH = SD_PATH + "/" + FOLDER_NAME + "/";
        FILES_PATH = SD_PATH + "/" + FOLDER_NAME + "/files"  + "/";
        
        APP_VER_FILE = SD_PATH + "/" + FOLDER_NAME + "/version.inf";
    }
	
	
	//Setter & Getter
	public static void setSD_PATH(String sD_PATH) {
		// Changes SD_PATH only; ROOT_PATH, FILES_PATH and APP_VER_FILE keep the values set by
		// setSdPath.
		SD_PATH = sD_PATH;
	}


	public static String getSD_PATH() {
		return SD_PATH;
	}


	/*
	 * Ebook
	 */
	public static class Ebook {
		/**
		 * Package-private so Common.getEbookTitle can read ebookSeq and title directly.
		 */
		String ebookSeq = "";
		String title = "";
		private ArrayList<String> page = new ArrayList<String>();
		private ArrayList<String> pageBg = new ArrayList<String>();
		
		// Setter & Getter
		public String getEbookSeq() {
			return ebookSeq;
		}
		public void setEbookSeq(String ebookSeq) {
			this.ebookSeq = ebookSeq;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public ArrayList<String> getPage() {
			return page;
		}
		/**
		 * Appends instead of replacing, so the list holds every page given, in call order.
		 */
		public void setPage(String page) {
			this.page.add(page);
		}
		public ArrayList<String> getPageBg() {
			return pageBg;
		}
		/**
		 * Appends like setPage, so each background entry lines up with the page at the same index
		 * only if both are called in step.
		 */
		public void setPageBg(String pageBg) {
			this.pageBg.add(pageBg);
		}
	}
}
