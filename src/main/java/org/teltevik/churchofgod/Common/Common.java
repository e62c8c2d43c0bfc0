/*
 * Static helpers shared across the app: date strings built and shifted with SimpleDateFormat and
 * Calendar, small null and string conversions, and storage helpers that open a DB adapter, do one
 * read or write, then close it. Stored version and page values come back as strings and go through
 * Encrypt.Decrypt with Conf.ENCKEY before use. The XML helpers parse a downloaded project.xml into
 * a MainList and an ebook file into a Conf.Ebook. getDownloadXML chains these: it fetches
 * project.xml, then fetches each banner, ebook image and page file not yet on disk. All paths come
 * from Conf, so Conf.setSdPath must run before any file helper here.
 */
package org.teltevik.churchofgod.Common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teltevik.churchofgod.EbookXMLHandler;
import org.teltevik.churchofgod.MainList;
import org.teltevik.churchofgod.MainXMLHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 공용으로 사용 메소드(날짜, 제목, 암호화 등)
 */
public class Common {
    private static final String TAG = " Common ";


    // 날짜/시간 포맷 스트링
    public static final String FMT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FMT_DATE_TIME2 = "yyyyMMddHHmmss";
    public static final String FMT_DATE = "yyyy-MM-dd";
    public static final String FMT_DATE2 = "yyyyMMdd";
    public static final String FMT_DATE3 = "yyyy.MM.dd";
    public static final String FMT_DATE4 = "MM/dd";
    public static final String FMT_DATE5 = "yyyy/MM/dd";
    public static final String FMT_DATE6 = "yyMMdd";
    public static final String FMT_YEAR_MON = "yyyy-MM";
    public static final String FMT_YEAR = "yyyy";
    public static final String FMT_MON = "MM";
    public static final String FMT_DAY = "dd";
    public static final String FMT_TIME = "HH:mm:ss";
    public static final String FMT_TIME2 = "HHmmss";

    // 날짜를 변경할 단위
    public static final int FIELD_DAY = Calendar.DAY_OF_YEAR;
    /**
     * These are plain Calendar field ids, so addDate's field argument takes either these or any
     * Calendar constant; with FIELD_DAY (DAY_OF_YEAR), Calendar.add carries into months and years,
     * e.g. 20121231 plus 1 gives 20130101.
     */
    public static final int FIELD_MON = Calendar.MONTH;
    public static final int FIELD_YEAR = Calendar.YEAR;

    /**
     * Stays null until setProjects is called; getEbookTitle loops over it, so setProjects must run
     * first.
     */
    public static Conf.Ebook[] Ebooks = null;    // 이북 정보

    public static MainList mainList = null;    // 메인 리스트 정보


    /**
     * 오늘 날짜를 문자열로 구한다.
     *
     * @return yyyy-MM-dd 포맷의 문자열
     */
    public static String getDateStr() {
        return getDateStr(FMT_DATE);
    }

    /**
     * 오늘 날짜를 문자열로 구한다.
     *
     * @param toFormat : 날짜 포맷 스트링
     * @return
     */
    public static String getDateStr(String toFormat) {
        // A new formatter is built on every call, using the default locale and time zone; an
        // invalid pattern makes the constructor throw IllegalArgumentException.
        return new SimpleDateFormat(toFormat).format(getTime());
    }


    /**
     * 현재 날짜시간 객체를 반환한다.
     *
     * @return
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }


    /**
     * 현재 날짜를 구한다.
     *
     * @return Time 객체
     */
    public static Date getTime() {
        return getCalendar().getTime();
    }

    /**
     * 날짜를 더하거나 뺀다.
     *
     * @param dateStr : 날짜 문자열 (yyyyMMdd 포맷)
     * @param val     : 더할 값
     * @return
     * @throws Exception
     */
    public static String addDate(String dateStr, int val) throws Exception {
        // yyyyMMdd 포맷이 아니면 trim 한다.
        dateStr = trimDateStr(dateStr);

        // Non-digits are stripped first, so "2012-01-13" becomes "20120113" and can be parsed as
        // yyyyMMdd; an empty result makes the parse below throw ParseException.
        return addDate(dateStr, val, FIELD_DAY, FMT_DATE2, FMT_DATE2);
    }


    /**
     * 날짜를 더하거나 뺀다.
     *
     * @param dateStr : 날짜 문자열 (yyyyMMdd 포맷)
     * @param val     : 더할 값
     * @param field   : 더할 단위(Calendar.DATE, Calendar.MONTH, Calendar.YEAR 등)
     * @return
     * @throws Exception
     */
    public static String addDate(String dateStr, int val, int field) throws Exception {
        return addDate(dateStr, val, field, FMT_DATE2, FMT_DATE2);
    }


    /**
     * 날짜를 더하거나 뺀다.
     *
     * @param dateStr    : 날짜 문자열
     * @param val        : 더할 값
     * @param field      : 더할 단위(Calendar.DATE, Calendar.MONTH, Calendar.YEAR 등)
     * @param thisFormat : dateStr의 날짜형식
     * @return
     * @throws Exception
     */
    public static String addDate(String dateStr, int val, int field, String thisFormat) throws Exception {
        return addDate(dateStr, val, field, thisFormat, thisFormat);
    }


    /**
     * 날짜를 더하거나 뺀다.
     *
     * @param dateStr    : 날짜 문자열
     * @param val        : 더할 값
     * @param field      : 더할 단위(Calendar.DATE, Calendar.MONTH, Calendar.YEAR 등)
     * @param thisFormat : dateStr의 날짜형식
     * @param toFormat   : 변환할 날짜형식
     * @return
     * @throws Exception
     */
    public static String addDate(String dateStr, int val, int field, String thisFormat, String toFormat) throws Exception {
        // 더할 날짜를 포맷으로 변환
        SimpleDateFormat formatter = new SimpleDateFormat(thisFormat);
        // Throws ParseException when the text does not fit thisFormat; SimpleDateFormat is lenient
        // by default, so an out-of-range day such as "20120230" rolls over to 2012-03-01.
        Date date = formatter.parse(dateStr);

        // 더할 날짜를 생성
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A negative val subtracts, e.g. "20120301", -1, FIELD_DAY gives "20120229".
        cal.add(field, val);

        // 변환할 날짜로 리턴
        date = cal.getTime();
        return new SimpleDateFormat(toFormat).format(date);
    }


    /**
     * 날짜포맷으로만 사용되는 문자열인 숫자만 추출한다.
     *
     * @param src
     * @return
     * @throws Exception
     */
    public static String trimDateStr(final String src) throws Exception {
        // Null or empty input yields "", which the date parsers then reject or pass through as "".
        if (isNull(src)) return "";

        char[] srcChars = new char[src.length()];
        src.getChars(0, src.length(), srcChars, 0);

        char[] digits = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};

        StringBuffer sb = new StringBuffer();

        // Keeps only the ASCII digits 0-9, in their original order, e.g. "2012.01.13" becomes
        // "20120113".
        for (char c1 : srcChars) {
            boolean found = false;
            for (char c2 : digits) {
                if (c1 == c2) {
                    found = true;
                    break;
                }
            }

            if (found) {
                sb.append(c1);
            }
        }

        return sb.toString();
    }


    /**
     * null 체크
     *
     * @param string
     * @return
     */
    public static boolean isNull(String string) {
        // Only an empty string counts as null here; a string of spaces does not.
        return (string == null || "".equals(string));
    }


    /**
     * null체크
     *
     * @param obj
     * @return
     */
    public static boolean isNull(Object obj) {
        // Only checks for null; an argument whose static type is String picks the String overload
        // instead.
        return (obj == null);
    }

    /**
     * 날짜 포맷을 변경한다.
     *
     * @param dateStr
     * @return
     * @throws Exception
     */
    public static String formatDateStr(String dateStr) throws Exception {
        // Example: "20120113" or "2012.01.13" both become "2012-01-13".
        return formatDateStr(dateStr, FMT_DATE);
    }

    /**
     * 날짜 포맷을 변경한다.
     *
     * @param dateStr  : 날짜문자열
     * @param toFormat : 변환할 날짜형식
     * @return
     * @throws Exception
     */
    public static String formatDateStr(String dateStr, String toFormat) throws Exception {
        // yyyyMMdd가 아니면 trim 한다.
        dateStr = trimDateStr(dateStr);

        // 날짜 포맷 변경
        return formatDateStr(dateStr, FMT_DATE2, toFormat);
    }


    /**
     * 날짜 포맷을 변경한다.
     *
     * @param dateStr    : 날짜문자열
     * @param thisFormat : dateStr의 날짜형식
     * @param toFormat   : 변환할 날짜형식
     * @return
     * @throws Exception
     */
    public static String formatDateStr(String dateStr, String thisFormat, String toFormat) throws Exception {
        // Null or empty input returns "" instead of reaching the parser and throwing.
        if (isNull(dateStr)) return "";
        Date date = new SimpleDateFormat(thisFormat).parse(dateStr);
        return new SimpleDateFormat(toFormat).format(date);
    }

    /**
     * 한글요일구하기 <BR>
     * 예) 20120113 : 금
     *
     * @param strDay : yyyyMMdd
     * @return 요일
     */
    public static String getYoil(String strDay) {
        String sYoil = null;

        try {
            // Removing hyphens lets "2012-01-13" pass the 8-character check below.
            strDay = strDay.replaceAll("-", "");

            // Any length other than 8 leaves the result null; non-numeric parts throw
            // NumberFormatException, which the catch also turns into null.
            if (strDay == null || strDay.length() != 8) {
            } else {
                int year = Integer.parseInt(strDay.substring(0, 4));
                int month = Integer.parseInt(strDay.substring(4, 6));
                int day = Integer.parseInt(strDay.substring(6, 8));

                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1; DAY_OF_WEEK then runs from 1
                // (Sunday) to 7 (Saturday), matching the switch below.
                cal.set(year, month - 1, day);
                int iWeek = cal.get(Calendar.DAY_OF_WEEK);
                switch (iWeek) {
                    case 1:
                        sYoil = "일";
                        break;
                    case 2:
                        sYoil = "월";
                        break;
                    case 3:
                        sYoil = "화";
                        break;
                    case 4:
                        sYoil = "수";
                        break;
                    case 5:
                        sYoil = "목";
                        break;
                    case 6:
                        sYoil = "금";
                        break;
                    case 7:
                        sYoil = "토";
                        break;
                }
            }
        } catch (Exception e) {
            sYoil = null;
        }
        return sYoil;
    }


    /**
     * 날짜의 요일을 알아낸다.
     *
     * @param strDate
     * @param format
     * @return 요일 값 (Calendar.DAY_OF_WEEK, 실패 시 0)
     */
    public static int getDayOfWeek(String strDate, String format) {
        // DAY_OF_WEEK is always 1 to 7, so 0 marks a parse failure to the caller.
        int result = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Calendar cal = Calendar.getInstance();
            cal.setTime(formatter.parse(strDate));
            result = cal.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 날짜 차이 구하기
     *
     * @param str1
     * @param str2
     * @return
     */
    public static long diffDate(String str1, String str2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        // Both strings must start with yyyy-MM-dd; only the first 10 characters are read, so a
        // time part is ignored and a shorter string throws StringIndexOutOfBoundsException.
        String f_str1 = str1.substring(0, 10); // 현재 날짜
        String f_str2 = str2.substring(0, 10); // 비교할 날짜

        String[] date1 = f_str1.split("-");
        String[] date2 = f_str2.split("-");

        // 월은 0부터 시작 하기 때문에 1을 빼줌
        date1[1] = "" + (nullToZero(date1[1]) - 1);
        date2[1] = "" + (nullToZero(date2[1]) - 1);

        // set(y, m, d) keeps the current time of day from getInstance on both calendars, so the
        // difference below is close to a whole number of days.
        cal1.set(nullToZero(date1[0]), nullToZero(date1[1]), nullToZero(date1[2]));
        cal2.set(nullToZero(date2[0]), nullToZero(date2[1]), nullToZero(date2[2]));

        // 1000 = 1초
        long f_sec = cal1.getTimeInMillis();
        long s_sec = cal2.getTimeInMillis();
        long diff = s_sec - f_sec;

        // Divides by 86,400,000 ms per day and truncates; the result is positive when str2 is
        // later, e.g. "2012-01-13" and "2012-01-20" give 7.
        return diff / (24 * 60 * 60 * 1000);
    }


    /**
     * null을 0으로 변환
     *
     * @param obj
     * @return int(0 if null)
     */
    public static int nullToZero(Object obj) {
        // Non-null values are parsed as int, so "07" gives 7 and non-numeric text throws
        // NumberFormatException.
        if (obj == null) return 0;
        return Integer.parseInt(obj.toString());
    }


    /**
     * null 처리
     *
     * @param obj
     * @return ""(if null)
     */
    public static String nvl(Object obj) {
        // Returns "" both for null and for an object whose toString is empty.
        return (obj == null || obj.toString().length() == 0) ? "" : obj.toString();
    }


    /**
     * html <br>를 new line 으로 변환
     *
     * @param strSrc
     * @return
     */
    public static String br2nl(String strSrc) {
        strSrc = strSrc.replaceAll("<br>", "\r");
        strSrc = strSrc.replaceAll("<br>", "\n");
        strSrc = strSrc.replaceAll("<br>", "\r\n");
        return strSrc;
    }


    /**
     * 파일명에서 확장자를 뺀 이름을 구함
     *
     * @param fname
     * @return 확장자 이외의 파일명
     */
    public static String getFileNameWithoutExt(String fname) {
        String bname = fname;
        int dot = 0;

        // lastIndexOf removes only the final extension: "a.b.pdf" gives "a.b", a name without a
        // dot comes back unchanged, and ".x" gives "".
        dot = fname.lastIndexOf(".");

        if (dot != -1) {
            bname = fname.substring(0, dot);   //확장자 이외
        }

        return bname;
    }


    /**
     * 영문요일구하기 <BR>
     * 예) 20061106 : MON
     *
     * @param strDay : "YMD"
     * @return 영문요일 MON,TUE,WED,THU,FRI,SAT,SUN
     */
    public static String getEng_Yoil(String strDay) {
        String sYoil = null;

        try {
            // Same parsing rules as getYoil, with English abbreviations, e.g. "2006-11-06" gives
            // "MON".
            strDay = strDay.replaceAll("-", "");

            if (strDay == null || strDay.length() != 8) {
            } else {
                int year = Integer.parseInt(strDay.substring(0, 4));
                int month = Integer.parseInt(strDay.substring(4, 6));
                int day = Integer.parseInt(strDay.substring(6, 8));

                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, day);
                int iWeek = cal.get(Calendar.DAY_OF_WEEK);
                switch (iWeek) {
                    case 1:
                        sYoil = "SUN";
                        break;
                    case 2:
                        sYoil = "MON";
                        break;
                    case 3:
                        sYoil = "TUE";
                        break;
                    case 4:
                        sYoil = "WED";
                        break;
                    case 5:
                        sYoil = "THU";
                        break;
                    case 6:
                        sYoil = "FRI";
                        break;
                    case 7:
                        sYoil = "SAT";
                        break;
                }
            }
        } catch (Exception e) {
            sYoil = null;
        }
        return sYoil;
    }


    /**
     * 디렉토리 존재 여부 체크
     *
     * @param path
     * @return boolean
     */
    public static boolean checkDir(String path) {
        boolean returnValue = false;

        try {
            File dir = new File(path);
            // exists() is true for plain files as well as directories; any exception is printed
            // and yields false.
            return dir.exists();
        } catch (Exception Ex) {
            System.out.println("Directory check error:" + Ex);
        }
        return returnValue;
    }


    /**
     * 버전을 sdcard 에 저장
     *
     * @param verType
     */
    public static void setVersion(String verType, String strVersion) {
        try {
            // APP_VER_FILE is empty until Conf.setSdPath has run; the file is overwritten on each
            // call, not appended to.
            File file = new File(Conf.APP_VER_FILE);
            if (!file.isFile()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(strVersion.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 버전 읽기
     *
     * @param verType
     * @return
     */
    public static String getVersion(String verType) {
        String version = "";

        try {
            // The APPL type returns the built-in Conf.CURR_VER; any other type reads the first
            // line of the file written by setVersion, and an IOException leaves "" as the result.
            if (verType.equals(Conf.VERSION_TYPE_APPL)) {
                version = Conf.CURR_VER;
            } else {
                File file = new File(Conf.APP_VER_FILE);
                InputStream is = new FileInputStream(file);

                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(inputStreamReader);

                version = reader.readLine();

                is.close();
            }
        } catch (IOException e) {
            System.out.println(e);
        }

        return version;
    }


    /**
     * DataBase 버전 업데이트
     *
     * @param context
     * @param versionName
     * @param versionVal
     */
    public static void updateVersionDB(Context context, String versionName, String versionVal) {
        VersionDBAdapter versionDB = new VersionDBAdapter(context);
        versionDB.open();

        // An empty value skips the write; otherwise an insert happens when the lookup finds no row
        // for versionName and an update when it does, keeping one row per name.
        if (!versionVal.equals("")) {
            Cursor c = versionDB.fetchTable(versionName);
            if (c.getCount() == 0) {
                versionDB.insertTable(versionName, versionVal);
            } else {
                versionDB.updateTable(versionName, versionVal);
            }
            c.close();
        }

        versionDB.close();
    }


    /**
     * DataBase 버전가져오기
     *
     * @param context
     * @param versionName
     * @return
     */
    public static String getVersionDB(Context context, String versionName) {
        String ret = "";

        Encrypt enc = new Encrypt();

        VersionDBAdapter versionDB = new VersionDBAdapter(context);
        versionDB.open();

        // Only the first row is read; its column 1 holds the stored value, which is decrypted with
        // Conf.ENCKEY, and "" is returned when there are no rows.
        Cursor c = versionDB.fetchAllTable();
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                byte[] encrypt = nvl(c.getString(1)).getBytes();
                ret = enc.Decrypt(encrypt, Conf.ENCKEY);
                c.moveToNext();
            }
        }
        c.close();

        versionDB.close();

        return ret;
    }


    /**
     * 이북의 버전
     *
     * @param context
     * @param ebookSeq
     * @return
     */
    public static String getEbookVersion(Context context, String ebookSeq) {
        String ret = "";

        Encrypt enc = new Encrypt();

        PageDBAdapter pageDB = new PageDBAdapter(context);
        pageDB.open();

        Cursor c = pageDB.fetchData(ebookSeq);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                // In the ebook row, column 1 holds the version and column 2 the last page (see
                // getSavePage); both are decrypted the same way.
                byte[] encrypt = nvl(c.getString(1)).getBytes();
                ret = enc.Decrypt(encrypt, Conf.ENCKEY);
                c.moveToNext();
            }
        }
        c.close();

        pageDB.close();

        return nvl(ret);
    }


    /**
     * 이북 데이터 insert
     *
     * @param context
     * @param ebookSeq
     * @param versionVal
     */
    public static void insertEbook(Context context, String ebookSeq, String versionVal) {
        PageDBAdapter pageDB = new PageDBAdapter(context);
        pageDB.open();


        if (!versionVal.equals("")) {
            // A -1 result from insertTable is taken to mean the row already exists, so only its
            // version is updated; a newly inserted row starts at page "0".
            long l = pageDB.insertTable(ebookSeq, versionVal, "0");
            if (l==-1) {
                pageDB.updateVersion(ebookSeq, versionVal);
            }
        }
        pageDB.close();
    }


    /**
     * 이북의 마지막 본 페이지 저장
     *
     * @param context
     * @param ebookSeq
     * @param pageVal
     */
    public static void updatePage(Context context, String ebookSeq, String pageVal) {
        PageDBAdapter pageDB = new PageDBAdapter(context);
        pageDB.open();

        // An empty page value is never written, so the last stored page stays.
        if (!pageVal.equals("")) {
            pageDB.updateData(ebookSeq, pageVal);
        }

        pageDB.close();
    }


    /**
     * 이북의 마지막 본 페이지 가져오기
     *
     * @param context
     * @param ebookSeq
     */
    public static int getSavePage(Context context, String ebookSeq) {
        String page = "0";

        Encrypt enc = new Encrypt();

        PageDBAdapter pageDB = new PageDBAdapter(context);
        pageDB.open();

        Cursor c = pageDB.fetchData(ebookSeq);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                // Column 2 holds the last page; with no row the default "0" remains, and
                // nullToZero then parses the decrypted text as an int.
                byte[] encrypt = nvl(c.getString(2)).getBytes();
                page = enc.Decrypt(encrypt, Conf.ENCKEY);
                c.moveToNext();
            }
        } else {
            page = "0";
        }
        c.close();

        pageDB.close();

        return nullToZero(page);
    }


    /**
     * 한자리 여부 체크
     *
     * @param val
     * @return
     */
    public static String resizeVal(String val) {
        if (val.equals("")) {
            return "";
        } else {
            // Pads one-character values with a leading zero, e.g. "7" gives "07"; longer values
            // come back unchanged.
            if (val.length() == 1) {
                return "0" + val;
            } else {
                return val;
            }
        }
    }

    /**
     * 메인화면 메뉴 정보 리턴
     *
     * @param file
     * @return
     */
    public static MainList getXMLMainList(File file) {
        MainXMLHandler myMainXMLHandler = new MainXMLHandler();

        // The returned MainList comes from the handler even when parsing fails, so its content
        // depends on how far the parse got before the exception.
        Util.LOG("MainList XML Parser", "xmlFile:" + file.getPath());

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 외부 엔티티 처리 차단
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(myMainXMLHandler);

            // The stream is closed in finally so it is released even if parse throws; any
            // exception is only printed.
            InputStream is = file.toURL().openStream();
            try {
                xr.parse(new InputSource(is));
            } finally {
                is.close();
            }
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
        }

        return myMainXMLHandler.getMainList();
    }

    /**
     * Xml(project.xml) 파일을 다운로드 한다.
     *
     * @return 성공/실패
     */
    public static boolean getDownloadXML(Context context) {
        boolean returnValue = false;

        String xmlFilepath = Conf.APPDATA_PATH + Conf.XML_VER_FILE;
        // Downloads project.xml from APPDATA_PATH into ROOT_PATH; if that fails nothing else runs
        // and false is returned, while later image or page download failures do not change the
        // result.
        if (Util.getDownloadFile(xmlFilepath, Conf.ROOT_PATH + Conf.XML_VER_FILE)) {
            returnValue = true;

            File filesDir = new File(Conf.FILES_PATH);
            // mkdir creates only the last level, so files/ must exist before banner/, and
            // ROOT_PATH must already exist for files/ to be made.
            filesDir.mkdir();

            File bannerDir = new File(Conf.FILES_PATH + "banner/");
            bannerDir.mkdir();

            File file = new File(Conf.ROOT_PATH + Conf.XML_VER_FILE);

            MainList mainList = getXMLMainList(file);

            // Returning false here means the XML was saved but no MainList could be used.
            if (mainList == null) {
                return false;
            }

            // Banner sequence and image lists are read by the same index, so they must be the same
            // length; names that would resolve outside banner/ are skipped.
            for (int i = 0; i < mainList.getBannerSeq().size(); i++) {
                if (!isInsideDir(Conf.FILES_PATH + "banner/", mainList.getBannerImg().get(i))) {
                    continue;
                }
                // 배너 이미지 있는 지 체크하여 없을 경우 다운로드한다.
                file = new File(Conf.FILES_PATH + "banner/" + mainList.getBannerImg().get(i));
                if (file.isFile()) {
                } else {
                    Util.getDownloadFile(Conf.APPDATA_PATH + "banner/" + mainList.getBannerImg().get(i), Conf.FILES_PATH + "banner/" + mainList.getBannerImg().get(i));
                }
            }

            // For each ebook, the image is fetched from <ebookSeq>/images/ on the server and
            // stored directly under FILES_PATH, while the page file keeps its server-relative
            // path; files already on disk are never fetched again.
            for (int i = 0; i < mainList.getEbookSeq().size(); i++) {
                // 이미지 있는 지 체크하여 없을 경우 다운로드한다.
                file = new File(Conf.FILES_PATH + mainList.getEbookImg().get(i));
                if (file.isFile() || !isInsideDir(Conf.FILES_PATH, mainList.getEbookImg().get(i))) {
                } else {
                    Util.getDownloadFile(Conf.APPDATA_PATH + mainList.getEbookSeq().get(i) + "/images/" + mainList.getEbookImg().get(i), Conf.FILES_PATH + mainList.getEbookImg().get(i));
                }

                // 페이지 정보 있는 지 체크하여 없을 경우 다운로드한다.
                file = new File(Conf.FILES_PATH + mainList.getEbookPage().get(i));
                if (file.isFile() || !isInsideDir(Conf.FILES_PATH, mainList.getEbookPage().get(i))) {
                } else {
                    Util.getDownloadFile(Conf.APPDATA_PATH + mainList.getEbookPage().get(i), Conf.FILES_PATH + mainList.getEbookPage().get(i));
                }
            }
        }

        return returnValue;
    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator keeps a sibling such as
     * "files2" from matching base "files", so base /a/files with name "../x" gives /a/x and false.
     * An IOException also yields false.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }



    /**
     * 이북 page 정보 리턴
     *
     * @param file
     * @return
     */
    public static Conf.Ebook getEbookXMLFile(File file) {
        // Same parser setup as getXMLMainList; on any exception the handler's current Ebook is
        // still returned.
        EbookXMLHandler myXMLHandler = new EbookXMLHandler();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 외부 엔티티 처리 차단
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(myXMLHandler);

            InputStream is = file.toURL().openStream();
            try {
                xr.parse(new InputSource(is));
            } finally {
                is.close();
            }
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
        }

        return myXMLHandler.getEbook();
    }


    /**
     * 이북 정보 구하기
     *
     * @return
     */
    public static Conf.Ebook[] getEbooks() {
        // Returns the array last passed to setProjects, or null before that.
        return Ebooks;
    }

    /**
     * 이북 정보 세팅
     *
     * @param list
     */
    public static void setProjects(Conf.Ebook[] list) {
        Ebooks = list;
    }

    /**
     * 이북 유일번호를 기준으로 title 가져오기
     *
     * @param ebookSeq
     * @return
     */
    public static String getEbookTitle(String ebookSeq) {
        String ret = "";

        Conf.Ebook[] list = getEbooks();

        // Linear scan returning the first matching title, or "" when no ebook has that sequence.
        for (int i = 0; i < list.length; i++) {
            if (list[i].ebookSeq.equals(ebookSeq)) {
                ret = list[i].title;
                break;
            }
        }

        return ret;
    }

    /**
     * Recycles the bitmap behind the view's drawable and clears its callback so the drawable stops
     * referring to the view; the view must not draw that drawable again, since drawing a recycled
     * bitmap throws. A null drawable is a no-op.
     */
    public static void recycleBitmap(ImageView iv) {
        Drawable d = iv.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            b.recycle();
        }
        if (d != null) d.setCallback(null);
    }

    /**
     * 이북 삭제
     *
     * @param ebookSeq
     */
    public static void deleteEbook(String ebookSeq) {
        // Without this check an empty sequence would make the path ROOT_PATH itself and delete the
        // whole data folder.
        if (nvl(ebookSeq).equals("")) {
            return;
        }

        File file = new File(Conf.ROOT_PATH + ebookSeq);
        if (!file.exists()) {
            return;
        }

        // Only files under ROOT_PATH + ebookSeq are removed; the page and bookmark rows in the
        // database stay.
        Util.DeleteDir(Conf.ROOT_PATH + ebookSeq);
    }

    /**
     * 북마크 페이지 리스트 조회
     *
     * @param context
     * @param ebookSeq
     */
    public static ArrayList<String> getBookmarkALL(Context context, String ebookSeq) {
        ArrayList<String> pageSeq = new ArrayList<String>();

        BookmarkDBAdapter bmDB = new BookmarkDBAdapter(context);
        bmDB.open();

        Cursor c = bmDB.fetchALLData(ebookSeq);

        if (c != null) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // Column 0 holds the page number; pages of 0 or below are dropped and the rest
                // returned as strings in cursor order.
                int page = nullToZero(c.getInt(0));

                if (page > 0) {
                    pageSeq.add(page+"");
                }

                c.moveToNext();
            }
        }

        c.close();

        bmDB.close();

        return pageSeq;
    }


    /**
     * 북마크 페이지 조회
     *
     * @param context
     * @param ebookSeq
     * @return
     */
    public static boolean getBookmark(Context context, String ebookSeq, int pageSeq) {
        boolean ret = false;

        BookmarkDBAdapter bmDB = new BookmarkDBAdapter(context);
        bmDB.open();

        Cursor c = bmDB.fetchData(ebookSeq, pageSeq);

        if (c != null) {
            c.moveToFirst();

            if (!c.isAfterLast()) {
                // True only when a row exists and its page is above 0.
                int page = nullToZero(c.getInt(0));

                if (page > 0) {
                    ret = true;
                }

                c.moveToNext();
            }
        }

        c.close();

        bmDB.close();

        return ret;
    }


    /**
     * 북마크 페이지 저장
     *
     * @param context
     * @param projectSeq
     * @param pageSeq
     */
    public static void insertBookmark(Context context, String projectSeq, int pageSeq) {
        BookmarkDBAdapter bmDB = new BookmarkDBAdapter(context);
        bmDB.open();

        // Pages of 0 or below are never stored, matching the page > 0 filter used by the readers
        // above.
        if (pageSeq > 0) {
            bmDB.insertTable(projectSeq, pageSeq);
        }

        bmDB.close();
    }


    /**
     * 북마크 페이지 삭제
     *
     * @param context
     * @param projectSeq
     * @param pageSeq
     */
    public static void deleteBookmark(Context context, String projectSeq, int pageSeq) {
        BookmarkDBAdapter bmDB = new BookmarkDBAdapter(context);
        bmDB.open();

        // Same page > 0 rule as insertBookmark, so a non-positive page is a no-op.
        if (pageSeq > 0) {
            bmDB.deleteData(projectSeq, pageSeq);
        }

        bmDB.close();
    }
}
