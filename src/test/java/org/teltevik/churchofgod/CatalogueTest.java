/*
 * Checks Common's catalogue handling on files under Conf.ROOT_PATH. It covers parsing a
 * project.xml into MainList, fetching the catalogue and the files it names through the Stands
 * server, and counting the days between two timestamps.
 */
package org.teltevik.churchofgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;

/** What Intro's jobs rest on: the catalogue's parser and fetch, and the day count. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Rule
    public Stands stands = new Stands();

    @Test
    public void catalogueListsStayParallelAndEbookDelDeletesAtOnce() throws Exception {
        // The folder has content inside it, so the check below shows the folder named by ebook_del
        // is removed whole, not only when it is empty.
        new File(Conf.ROOT_PATH + "old/js").mkdirs();
        File xml = new File(Conf.ROOT_PATH + "project.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project>\n"
                + "<ebook><ebook_seq>a</ebook_seq><ebook_nam>A &amp; B</ebook_nam><ebook_img>a.png</ebook_img>"
                + "<ebook_sta>30</ebook_sta><ebook_lan>kor</ebook_lan><ebook_ver>2</ebook_ver>"
                + "<ebook_page>a.xml</ebook_page><ebook_zip>a.zip</ebook_zip></ebook>\n"
                + "  <ebook_del>old</ebook_del>\n"
                + "<ebook><ebook_seq>b</ebook_seq><ebook_nam></ebook_nam><ebook_img>b.png</ebook_img>"
                + "<ebook_sta>10</ebook_sta><ebook_lan>eng</ebook_lan><ebook_ver>1</ebook_ver>"
                + "<ebook_page>b.xml</ebook_page><ebook_zip>b.zip</ebook_zip></ebook>\n"
                + "<banner><banner_seq>1</banner_seq><banner_img>x.png</banner_img>"
                + "<banner_url>http://u</banner_url><banner_exp>e</banner_exp></banner>\n</project>").getBytes("UTF-8"));

        MainList list = Common.getXMLMainList(xml);

        assertFalse(new File(Conf.ROOT_PATH + "old").exists());
        assertEquals(Arrays.asList("a", "b"), list.getEbookSeq());
        // Book b's empty name still yields an entry, "", so every list keeps one item per book and
        // index i names the same book in each list. The entity &amp; arrives decoded.
        assertEquals(Arrays.asList("A & B", ""), list.getEbookNam());
        assertEquals(Arrays.asList("30", "10"), list.getEbookSta());
        assertEquals(Arrays.asList("a.zip", "b.zip"), list.getEbookZip());
        assertEquals(Arrays.asList("x.png"), list.getBannerImg());
        assertEquals(Arrays.asList("http://u"), list.getBannerUrl());
    }

    @Test
    public void downloadXmlFetchesNoNameOutsideItsFolder() throws Exception {
        stands.serve("project.xml", "<?xml version=\"1.0\"?><project>"
                + "<banner><banner_seq>1</banner_seq><banner_img>../../evil.png</banner_img>"
                + "<banner_url>u</banner_url><banner_exp>e</banner_exp></banner>"
                + "<ebook><ebook_seq>book1</ebook_seq><ebook_nam>n</ebook_nam><ebook_img>../evil.png</ebook_img>"
                + "<ebook_sta>30</ebook_sta><ebook_lan>kor</ebook_lan><ebook_ver>1</ebook_ver>"
                + "<ebook_page>../book1.xml</ebook_page><ebook_zip>z</ebook_zip></ebook></project>");
        // The served folder really holds an evil.png, so a missing file on disk means the name was
        // refused, not that the server lacked the file.
        new File(stands.data, "evil.png").createNewFile();

        assertTrue(Common.getDownloadXML(RuntimeEnvironment.getApplication()));
        assertTrue(new File(Conf.ROOT_PATH + "project.xml").isFile());
        // Neither the banner's "../../evil.png" nor the cover's "../evil.png" may land in or
        // beside the data folders.
        assertFalse(new File(Conf.ROOT_PATH + "evil.png").exists());
        assertFalse(new File(Conf.SD_PATH + "/evil.png").exists());
        // The page file's name climbs a level, so its absence under ROOT_PATH shows that name was
        // refused as well.
        assertFalse(new File(Conf.ROOT_PATH + "book1.xml").exists());
    }

    @Test
    public void diffDateCountsCalendarDaysAcrossMonthsAndYears() {
        // The same calendar date gives 0, even with the later time passed first.
        assertEquals(0, Common.diffDate("2026-03-01 23:59:59", "2026-03-01 00:00:00"));
        // Jan 31 to Feb 28 is 28 days, and 2 more to Mar 2 makes 30. The clock span is an hour
        // short of 30 full days, so only the dates count.
        assertEquals(30, Common.diffDate("2026-01-31 08:00:00", "2026-03-02 07:00:00"));
        // 2024 is a leap year: Jan 31 to Feb 29 is 29 days, and 1 more to Mar 1 makes 30.
        assertEquals(30, Common.diffDate("2024-01-31 08:00:00", "2024-03-01 07:00:00"));
        // Across the year end, 21 days to Dec 31 plus 14 makes 35.
        assertEquals(35, Common.diffDate("2025-12-10 12:00:00", "2026-01-14 12:00:00"));
    }
}
