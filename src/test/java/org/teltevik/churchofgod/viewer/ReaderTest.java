/*
 * Opens ViewPagerFragment on book1 after downloadBook lays it out in the app's folder and records
 * its version and saved page. The tests then check paging, the panels, bookmarks and the bridge
 * that page scripts call. Helpers reach each page's ImgWebViewFragment through the pager adapter
 * and read the last URL its WebView loaded, which is how the JavaScript calls made on page changes
 * are observed. settle advances the pager's scroll animation by hand, and thumbnails are built
 * directly from the gallery adapter. The last two tests call Common's page-file parser and
 * bookmark store directly.
 */
package org.teltevik.churchofgod.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.churchofgod.Stands.idleUntil;
import static org.teltevik.churchofgod.Stands.tap;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.R;
import org.teltevik.churchofgod.Stands;
import org.teltevik.churchofgod.pager.MoviePlayerActivity;

/** The reader on book1 of stubs/data, laid out in the app's folder as Main's download does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Rule
    public Stands stands = new Stands();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Repeats what Main does after a download. updatePage then stores "1", and the reader is
     * expected to open at index 1 of the book's three pages.
     */
    @Before
    public void downloadBook() {
        Util.unzip(stands.data + "/book1.zip", Conf.ROOT_PATH);
        Common.insertEbook(app, "book1", "1");
        Common.updatePage(app, "book1", "1");
    }

    /**
     * Returns the controller rather than the activity so that a test can recreate it. Idling after
     * setup attaches the page fragments that were posted during creation.
     */
    private static ActivityController<ViewPagerFragment> build() {
        ActivityController<ViewPagerFragment> reader = Robolectric.buildActivity(ViewPagerFragment.class,
                new Intent().putExtra("pageFile", "book1.xml")).setup();
        ShadowLooper.idleMainLooper();
        return reader;
    }

    private static ViewPagerFragment open() {
        return build().get();
    }

    /**
     * Indexes are zero-based: index 0 is the page that loads 1.html.
     */
    private static ImgWebViewFragment page(ViewPagerFragment reader, int index) {
        return ((ViewPagerAdapter) reader.getPager().getAdapter()).getFragment(index);
    }

    /**
     * After a page's load or unload call, this holds a javascript: string rather than the page
     * file's URL, so it shows the latest script call.
     */
    private static String lastUrl(ViewPagerFragment reader, int index) {
        return shadowOf(page(reader, index).getWebView()).getLastLoadedUrl();
    }

    /** Runs the pager's scroll frame by frame, as drawing does, until it reports the page settled. */
    private static void settle(ViewPagerFragment reader) {
        // 100 frames of 16 ms, about 1.6 seconds, cover a smooth scroll; computeScroll advances
        // the scroller each frame, and once it stops, the pager reports the page as idle.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            reader.getPager().computeScroll();
        }
    }

    private static Gallery gallery(ViewPagerFragment reader) {
        return reader.findViewById(R.id.gallery);
    }

    private static View thumb(ViewPagerFragment reader, int position) {
        Gallery gallery = gallery(reader);
        // Builds the view fresh from the adapter instead of reading a gallery child, so no layout
        // pass is needed.
        return gallery.getAdapter().getView(position, null, gallery);
    }

    @Test
    public void bookOpensAtSavedPageWithOneWebPageOverItsImageEachAndSavesSettledMoves() throws Exception {
        ViewPagerFragment reader = open();

        // Each of the three pages stacks an ImageView background under an ImgWebView that loads
        // n.html for index n-1.
        assertEquals(3, reader.getPager().getAdapter().getCount());
        assertEquals(1, reader.getPager().getCurrentItem());
        for (int i = 0; i < 3; i++) {
            ViewGroup container = (ViewGroup) page(reader, i).getView();
            assertTrue(container.getChildAt(0) instanceof ImageView);
            assertTrue(container.getChildAt(1) instanceof ImgWebView);
            assertEquals("file://" + Conf.ROOT_PATH + "book1/" + (i + 1) + ".html", lastUrl(reader, i));
        }
        ImageView background = (ImageView) ((ViewGroup) page(reader, 1).getView()).getChildAt(0);
        // The background image arrives later than the page, so the test waits for its drawable.
        idleUntil(() -> background.getDrawable() != null);

        // Once the scroll to index 2 settles, 2 is saved as the page, the new page gets
        // call_load_page and the page just left gets call_unload_page.
        reader.getPager().setCurrentItem(2);
        settle(reader);
        assertEquals(2, Common.getSavePage(app, "book1"));
        assertEquals("javascript:call_load_page(true)", lastUrl(reader, 2));
        assertEquals("javascript:call_unload_page(true)", lastUrl(reader, 1));

        reader.getPager().setCurrentItem(1, true);
        long now = SystemClock.uptimeMillis();
        // A touch down on the pager during a smooth scroll back to index 1 sends a checkScroll
        // call to that page. Only the prefix is compared, because the arguments follow it.
        reader.getPager().onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(lastUrl(reader, 1).startsWith("javascript:checkScroll("));
    }

    @Test
    public void recreatedReaderKeepsItsPagesAndCallsTheShownOne() {
        // After recreate, the new activity is expected to stay open at index 1, with that page's
        // fragment added and 2.html loaded into it.
        ActivityController<ViewPagerFragment> controller = build();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ViewPagerFragment reader = controller.get();

        assertFalse(reader.isFinishing());
        assertEquals(1, reader.getPager().getCurrentItem());
        assertTrue(page(reader, 1).isAdded());
        assertEquals("file://" + Conf.ROOT_PATH + "book1/2.html", lastUrl(reader, 1));
    }

    @Test
    public void controlsTogglePanelsGoHomeListThumbnailsAndReturn() {
        ViewPagerFragment reader = open();
        View top = reader.findViewById(R.id.bg_top);
        View bottom = reader.findViewById(R.id.page_bottom);
        ImageButton view = reader.findViewById(R.id.bt_top_view);
        assertEquals(View.GONE, top.getVisibility());

        // bt_top_view shows and hides the top and bottom panels together and swaps its own image
        // between the two states.
        tap(view);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(R.drawable.bt_top_view2, shadowOf(view.getDrawable()).getCreatedFromResId());
        tap(view);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());

        tap(reader.findViewById(R.id.bt_top_home));
        assertEquals(0, reader.getPager().getCurrentItem());

        // The thumbnail list holds all three pages, and an item click at position 2 moves the
        // pager to index 2. bt_top_main then finishes the reader.
        tap(reader.findViewById(R.id.bt_top_thum));
        assertEquals(3, gallery(reader).getCount());
        assertEquals("2", ((TextView) thumb(reader, 2).findViewById(R.id.page_num)).getText().toString());
        assertNotNull(((ImageView) thumb(reader, 2).findViewById(R.id.thumb_img)).getDrawable());
        gallery(reader).performItemClick(null, 2, 2);
        assertEquals(2, reader.getPager().getCurrentItem());

        tap(reader.findViewById(R.id.bt_top_main));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void bookmarkIsSetShownListedAndCleared() {
        ViewPagerFragment reader = open();
        View mark = reader.findViewById(R.id.bt_bookmark);
        assertEquals(View.GONE, mark.getVisibility());

        // Bookmarks the current index, 1, which shows the ribbon on the page and on that page's
        // thumbnail only. The bookmark list then holds just that page, and a second tap removes
        // the bookmark and empties the list.
        tap(reader.findViewById(R.id.bt_top_bookmark));
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(Common.getBookmark(app, "book1", 1));
        tap(reader.findViewById(R.id.bt_top_thum));
        assertEquals(View.VISIBLE, thumb(reader, 1).findViewById(R.id.bt_bookmark).getVisibility());
        assertEquals(View.GONE, thumb(reader, 2).findViewById(R.id.bt_bookmark).getVisibility());

        tap(reader.findViewById(R.id.bt_top_bookmarklist));
        assertEquals(1, gallery(reader).getCount());
        assertEquals("1", ((TextView) thumb(reader, 0).findViewById(R.id.page_num)).getText().toString());

        tap(reader.findViewById(R.id.bt_top_bookmark));
        assertEquals(View.GONE, mark.getVisibility());
        assertFalse(Common.getBookmark(app, "book1", 1));
        assertEquals(0, gallery(reader).getCount());
    }

    @Test
    public void pageLinksOpenBrowserMovePagesLoadHiddenPageAndPlayMovies() {
        ViewPagerFragment reader = open();
        ImgWebViewFragment current = page(reader, 1);
        // The bridge object the page registered under the name callJS, so each callAndroid here
        // takes the same route as a call from a page script: a command name and one argument.
        ImgWebViewFragment.MyJavaScriptInterface bridge = (ImgWebViewFragment.MyJavaScriptInterface)
                shadowOf(current.getWebView()).getJavascriptInterface("callJS");

        // Outer links start ACTION_VIEW with the given URL and leave the reader on its page.
        bridge.callAndroid("ly_outer_link", "http://www.mission.example/");
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.mission.example/", browser.getDataString());

        // "3" lands on index 2, the page that loads 3.html, and that index is saved.
        bridge.callAndroid("ly_inner_link", "3");
        ShadowLooper.idleMainLooper();
        assertEquals(2, reader.getPager().getCurrentItem());
        assertEquals(2, Common.getSavePage(app, "book1"));

        // Hidden links load the given path under ROOT_PATH into the current page's WebView without
        // changing the pager's page.
        bridge.callAndroid("ly_hidden_link", "book1/hidden.html");
        ShadowLooper.idleMainLooper();
        assertEquals("file://" + Conf.ROOT_PATH + "/book1/hidden.html", shadowOf(current.getWebView()).getLastLoadedUrl());

        // Media popups start MoviePlayerActivity with the full file path under ROOT_PATH in its
        // url extra.
        bridge.callAndroid("ly_media_popup", "book1/movie.mp4");
        ShadowLooper.idleMainLooper();
        Intent movie = shadowOf(reader).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(Conf.ROOT_PATH + "book1/movie.mp4", movie.getStringExtra("url"));

        // With activity checks on, starting an intent that no activity handles throws, so a link
        // with an unhandled scheme shows that the reader survives the failure and stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.callAndroid("ly_outer_link", "nohandler:x");
        ShadowLooper.idleMainLooper();
        assertFalse(reader.isFinishing());
    }

    @Test
    public void pageNumbersMapToTheirHtmlFilesExactly() throws Exception {
        // The page file lists 10.html, 2.html and 1.html, so getPageNum returns the index of the
        // page named number.html: 10 gives 0, 2 gives 1 and 1 gives 2. Since 10 does not land on
        // 1.html, the match is exact rather than by prefix. 7 has no page and gives 0.
        Files.write(new File(Conf.ROOT_PATH + "book1.xml").toPath(), ("<?xml version=\"1.0\"?><ebook>"
                + "<ebook_seq>book1</ebook_seq><title>t</title><page>10.html</page><page_bg>1.png</page_bg>"
                + "<page>2.html</page><page_bg>2.png</page_bg><page>1.html</page><page_bg>3.png</page_bg></ebook>")
                .getBytes("UTF-8"));
        ViewPagerFragment reader = open();

        assertEquals(0, reader.getPageNum(10));
        assertEquals(1, reader.getPageNum(2));
        assertEquals(2, reader.getPageNum(1));
        assertEquals(0, reader.getPageNum(7));
    }

    @Test
    public void pageFileListsPagesAndBackgroundsInOrder() throws Exception {
        // The page and page_bg lists keep file order and pair up by position, and an empty page_bg
        // element reads as an empty string. A missing file gives null rather than an exception.
        Files.write(new File(Conf.ROOT_PATH + "x.xml").toPath(), ("<?xml version=\"1.0\"?>\n<ebook>\n"
                + "  <ebook_seq>x</ebook_seq>\n  <title>제목</title>\n  <page>1.html</page>\n  <page_bg>a.png</page_bg>\n"
                + "  <page>2.html</page>\n  <page_bg></page_bg>\n</ebook>\n").getBytes("UTF-8"));
        Conf.Ebook ebook = Common.getEbookXMLFile(new File(Conf.ROOT_PATH + "x.xml"));

        assertEquals("x", ebook.getEbookSeq());
        assertEquals("제목", ebook.getTitle());
        assertEquals(Arrays.asList("1.html", "2.html"), ebook.getPage());
        assertEquals(Arrays.asList("a.png", ""), ebook.getPageBg());
        assertNull(Common.getEbookXMLFile(new File(Conf.ROOT_PATH + "missing.xml")));
    }

    @Test
    public void bookmarksStorePagesAboveZeroOncePerBook() {
        // Page 0 is never stored, and adding page 3 twice leaves one entry. Pages come back as
        // strings in ascending order, each book has its own list, and a delete removes only the
        // page it names.
        Common.insertBookmark(app, "book1", 0);
        Common.insertBookmark(app, "book1", 3);
        Common.insertBookmark(app, "book1", 3);
        Common.insertBookmark(app, "book1", 1);
        Common.insertBookmark(app, "book2", 2);

        assertEquals(Arrays.asList("1", "3"), Common.getBookmarkALL(app, "book1"));
        assertFalse(Common.getBookmark(app, "book1", 0));
        assertFalse(Common.getBookmark(app, "book1", 2));
        Common.deleteBookmark(app, "book1", 3);
        assertEquals(Arrays.asList("1"), Common.getBookmarkALL(app, "book1"));
        assertEquals(Arrays.asList("2"), Common.getBookmarkALL(app, "book2"));
    }
}
