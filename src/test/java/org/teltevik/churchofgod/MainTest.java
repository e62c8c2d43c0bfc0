/*
 * Drives the Main shelf activity under Robolectric against the servers that Stands sets up. Each
 * test fetches the catalogue with Common.getDownloadXML, builds Main, then taps views and answers
 * dialogs the way a user would. Helpers read the book grid back as views and names, pick up the
 * latest alert dialog and the next started intent, and chain Main's download request into a real
 * DownloadFile activity whose result is handed back. Books unzipped under Conf.ROOT_PATH and
 * versions stored through Common carry state between these steps. SecondStorage.folder decides
 * whether the device reports a second storage and is cleared after each test.
 */
package org.teltevik.churchofgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.churchofgod.Stands.idleUntil;
import static org.teltevik.churchofgod.Stands.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.DownloadFile;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.viewer.ViewPagerFragment;

/** The shelf, started directly on a catalogue that Intro's fetch lays out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecondStorage.class)
public class MainTest {

    /**
     * Copies the served data and points Conf at both servers before each test, then closes the
     * servers after it. Every helper here relies on the Conf.ROOT_PATH that this rule sets.
     */
    @Rule
    public Stands stands = new Stands();

    /**
     * Robolectric's application context, used for Common's database calls and for resource
     * strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noSecondStorage() {
        // The folder is a static field, so without this reset a later test would see a device with
        // a second storage.
        SecondStorage.folder = null;
    }

    /**
     * Main lays out the catalogue that the fetch stores, so the fetch has to succeed first. The
     * test fails right here if it reports false. setup runs create, start and resume, so the shelf
     * is drawn when this returns.
     */
    private Main start() {
        assertTrue(Common.getDownloadXML(app));
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Puts a book on disk as if it had been downloaded, without going through Main or
     * DownloadFile: it unzips seq.zip from the served copy into the app's folder and records the
     * given version.
     */
    private void downloaded(String seq, String version) {
        Util.unzip(stands.data + "/" + seq + ".zip", Conf.ROOT_PATH);
        Common.insertEbook(app, seq, version);
    }

    /**
     * Returns the grid's laid-out children in order; views the grid has not created are not
     * included.
     */
    private static List<View> books(Main main) {
        GridView grid = main.findViewById(R.id.bookList);
        // Grid refreshes after a tap are posted to the main looper, so without idling the children
        // could still show the previous catalogue or language.
        ShadowLooper.idleMainLooper();
        List<View> books = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) books.add(grid.getChildAt(i));
        return books;
    }

    private static List<String> names(Main main) {
        List<String> names = new ArrayList<>();
        for (View book : books(main)) names.add(((TextView) book.findViewById(R.id.bookName)).getText().toString());
        return names;
    }

    /**
     * Matches the title exactly and throws AssertionError instead of returning null, so a missing
     * book fails with its name.
     */
    private static View book(Main main, String name) {
        for (View book : books(main)) {
            if (((TextView) book.findViewById(R.id.bookName)).getText().toString().equals(name)) return book;
        }
        throw new AssertionError("no book " + name);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View book, int id) {
        return book.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Takes the most recently created alert dialog and checks that it is showing and that its
     * message equals the given string resource. A leftover dialog from an earlier step fails the
     * message check.
     */
    private static AlertDialog dialog(Context context, int message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; idling afterwards runs
     * the work the listener posts before any assertion.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getData();
    }

    /**
     * No book is on disk, so each shows a download button and a tinted cover. The language buttons
     * narrow the shelf to one title, and bt_lang shows both again.
     */
    @Test
    public void shelfShowsPublishedBooksByLanguageAndBannersOpenTheirSites() {
        Main main = start();

        assertEquals(List.of("성경 이야기", "Bible Stories"), names(main));
        View book = book(main, "Bible Stories");
        assertTrue(shown(book, R.id.bt_down));
        // A colour filter on the cover marks a book that is not on disk; the download test checks
        // that it is null once the book is unpacked.
        assertNotNull(((ImageView) book.findViewById(R.id.bg_book)).getColorFilter());
        tap(main.findViewById(R.id.bt_lang_kor));
        assertEquals(List.of("성경 이야기"), names(main));
        tap(main.findViewById(R.id.bt_lang_eng));
        assertEquals(List.of("Bible Stories"), names(main));
        tap(main.findViewById(R.id.bt_lang));
        assertEquals(List.of("성경 이야기", "Bible Stories"), names(main));

        // The catalogue yields one banner and the flipper is already running. Tapping the banner
        // or the fixed banner button opens its site with ACTION_VIEW.
        ViewFlipper banners = main.findViewById(R.id.viewFlipperBanner);
        assertEquals(1, banners.getChildCount());
        assertTrue(banners.isFlipping());
        tap(banners.getChildAt(0));
        assertEquals(Intent.ACTION_VIEW + " http://www.mission.example/news", started(main));
        tap(main.findViewById(R.id.bt_banner));
        assertEquals(Intent.ACTION_VIEW + " http://www.mission.example", started(main));
    }

    @Test
    public void reloadFetchesCatalogueAgainAndRedrawsShelf() throws Exception {
        Main main = start();
        // The file is rewritten after start, so only a second fetch can see it. String.replace
        // changes every ebook_sta of 10 to 30, and the redrawn shelf gains a third entry titled 준비
        // 중.
        stands.serve("project.xml", new String(Files.readAllBytes(new File(stands.data, "project.xml").toPath()), "UTF-8")
                .replace("<ebook_sta>10</ebook_sta>", "<ebook_sta>30</ebook_sta>"));

        tap(main.findViewById(R.id.bt_reload));

        assertEquals("New Data Checking ...", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("성경 이야기", "Bible Stories", "준비 중"), names(main));
    }

    /**
     * Follows a download from end to end. The dialog's positive button makes Main start
     * DownloadFile for a result. That exact intent is run until DownloadFile finishes, and its
     * result goes back to Main, which then finishes and starts a new Main.
     */
    @Test
    public void downloadFetchesZipUnzipsStoresVersionAndReopensWithBookReady() throws Exception {
        Main main = start();
        tap(book(main, "성경 이야기").findViewById(R.id.bg_book));
        click(dialog(main, R.string.downZipfile_message), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DownloadFile.class.getName(), request.intent.getComponent().getClassName());
        // The URL is the server base in Conf.APPDATA_PATH followed by book1.zip, so DownloadFile
        // fetches the served copy.
        assertEquals(Conf.APPDATA_PATH + "book1.zip", request.intent.getStringExtra("downloadUrl"));
        DownloadFile download = Robolectric.buildActivity(DownloadFile.class, request.intent).setup().get();
        // DownloadFile finishes only after work done on another thread, so the looper is idled
        // until isFinishing turns true or idleUntil's limit fails the test.
        idleUntil(download::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        assertEquals("success", shadowOf(download).getResultIntent().getStringExtra("downloadResult"));

        // receiveResult delivers the result to Main's onActivityResult as the system would.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(download).getResultIntent());
        idleUntil(main::isFinishing);
        assertEquals(Main.class.getName(), started(main));
        assertTrue(new File(Conf.ROOT_PATH + "book1/js/common.js").isFile());
        // The zip is gone once unpacked, and the unpacked page still loads its script by a path
        // relative to the book folder.
        assertFalse(new File(Conf.ROOT_PATH + "book1.zip").exists());
        String page = new String(Files.readAllBytes(new File(Conf.ROOT_PATH + "book1/1.html").toPath()), "UTF-8");
        assertTrue(page.contains("src=\"./js/common.js\""));
        assertEquals("1", Common.getEbookVersion(app, "book1"));

        // A new Main reads the stored version: no download button and no cover filter. Tapping the
        // cover opens ViewPagerFragment with pageFile set to book1.xml.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        View book = book(again, "성경 이야기");
        assertFalse(shown(book, R.id.bt_down));
        assertNull(((ImageView) book.findViewById(R.id.bg_book)).getColorFilter());
        tap(book.findViewById(R.id.bg_book));
        Intent reader = shadowOf(again).getNextStartedActivity();
        assertEquals(ViewPagerFragment.class.getName(), reader.getComponent().getClassName());
        assertEquals("book1.xml", reader.getStringExtra("pageFile"));
    }

    /** Taps the first book, agrees to its download, runs DownloadFile and hands its result to Main. */
    private static DownloadFile download(Main main) throws Exception {
        tap(book(main, "성경 이야기").findViewById(R.id.bg_book));
        click(dialog(main, R.string.downZipfile_message), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        DownloadFile download = Robolectric.buildActivity(DownloadFile.class, request.intent).setup().get();
        idleUntil(download::isFinishing);
        // Main always gets RESULT_OK here, even when DownloadFile reported fail, so the callers
        // see how Main reacts to the downloadResult extra alone.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(download).getResultIntent());
        return download;
    }

    @Test
    public void failedDownloadReturnsNoSuccessAndUnzipsNothing() throws Exception {
        // With book1.zip gone from the served copy, DownloadFile reports fail. Main then stays
        // open and no zip appears under ROOT_PATH.
        new File(stands.data, "book1.zip").delete();
        Main main = start();

        DownloadFile download = download(main);
        assertEquals("fail", shadowOf(download).getResultIntent().getStringExtra("downloadResult"));
        assertFalse(main.isFinishing());
        assertFalse(new File(Conf.ROOT_PATH + "book1.zip").exists());
    }

    @Test
    public void brokenZipStoresNoVersion() throws Exception {
        File zip = new File(stands.data, "book1.zip");
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // Cut to half its bytes, the zip still downloads but cannot be fully unpacked. Main still
        // finishes, yet no version is stored for book1.
        Files.write(zip.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2));
        Main main = start();

        download(main);
        idleUntil(main::isFinishing);
        assertEquals("", Common.getEbookVersion(app, "book1"));
    }

    @Test
    public void badgesFollowStoredVersionAndUpdateRefetchesPageFile() throws Exception {
        // book1 is stored at version 1, while replaceFirst raises the first ebook_ver in the
        // catalogue to 2, so book1 shows the update badge. book2 is stored with an empty version,
        // and after start it reads back as 1 and shows neither badge.
        downloaded("book1", "1");
        downloaded("book2", "");
        stands.serve("project.xml", new String(Files.readAllBytes(new File(stands.data, "project.xml").toPath()), "UTF-8")
                .replaceFirst("<ebook_ver>1</ebook_ver>", "<ebook_ver>2</ebook_ver>"));
        // The new page file carries the title v2, so finding v2 in ROOT_PATH/book1.xml after the
        // tap shows that the update fetched the page file before asking about the zip.
        stands.serve("book1.xml", "<?xml version=\"1.0\"?><ebook><ebook_seq>book1</ebook_seq><title>v2</title>"
                + "<page>1.html</page><page_bg>1.png</page_bg></ebook>");
        Main main = start();

        View book1 = book(main, "성경 이야기");
        View book2 = book(main, "Bible Stories");
        assertTrue(shown(book1, R.id.bt_update));
        assertFalse(shown(book1, R.id.bt_down));
        assertFalse(shown(book2, R.id.bt_update));
        assertFalse(shown(book2, R.id.bt_down));
        assertEquals("1", Common.getEbookVersion(app, "book2"));

        tap(book1.findViewById(R.id.bg_book));
        assertTrue(new String(Files.readAllBytes(new File(Conf.ROOT_PATH + "book1.xml").toPath()), "UTF-8").contains("v2"));
        // Declining the zip still opens the reader on the page file that was just fetched.
        click(dialog(main, R.string.downZipfile_message), DialogInterface.BUTTON_NEGATIVE);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerFragment.class.getName(), reader.getComponent().getClassName());
        assertEquals("book1.xml", reader.getStringExtra("pageFile"));
    }

    @Test
    public void deleteModeRemovesDownloadedBook() {
        downloaded("book1", "1");
        Main main = start();
        ImageButton delete = main.findViewById(R.id.bt_delete);
        assertFalse(shown(book(main, "성경 이야기"), R.id.bt_delete_book));

        // Delete mode swaps the button image to bt_delete_on and shows a remove button only on
        // books that are on disk. Removing book1 deletes its folder, shows alert_deletefile,
        // leaves delete mode and brings back the download button.
        tap(delete);
        assertEquals(R.drawable.bt_delete_on, shadowOf(delete.getDrawable()).getCreatedFromResId());
        assertFalse(shown(book(main, "Bible Stories"), R.id.bt_delete_book));
        View remove = book(main, "성경 이야기").findViewById(R.id.bt_delete_book);
        assertTrue(remove.getVisibility() == View.VISIBLE);
        tap(remove);

        assertFalse(new File(Conf.ROOT_PATH + "book1").exists());
        assertEquals(app.getString(R.string.alert_deletefile), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bt_delete, shadowOf(delete.getDrawable()).getCreatedFromResId());
        assertTrue(shown(book(main, "성경 이야기"), R.id.bt_down));
    }

    /**
     * Taps bt_sd, checks that the dialog names the current and target storage by their labels,
     * confirms, then waits for Main to finish and restart itself. Returns a newly built Main
     * because the old one is finishing.
     */
    private Main move(Main main, String from, String to) throws Exception {
        tap(main.findViewById(R.id.bt_sd));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message is passed as the assertion text, so a failure shows what the dialog actually
        // said.
        assertTrue(message, message.contains("현재 저장위치 : " + from) && message.contains("저장될 위치 : " + to));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        idleUntil(main::isFinishing);
        assertEquals(Main.class.getName(), started(main));
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void moveDataGoesToSecondStorageAndBack() throws Exception {
        Main main = start();
        // bt_sd stays hidden while SecondStorage reports a single storage.
        assertEquals(View.GONE, main.findViewById(R.id.bt_sd).getVisibility());

        // A cache subfolder becomes the second storage, returned by SecondStorage as the second
        // entry of getExternalFilesDirs.
        SecondStorage.folder = new File(app.getCacheDir(), "sdcard");
        downloaded("book1", "1");
        File internal = new File(app.getFilesDir(), ".churchofgod");
        File external = new File(SecondStorage.folder, ".churchofgod");
        // Main is rebuilt so that it sees the second storage and shows bt_sd.
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_sd).getVisibility());

        // A move carries the database and the unpacked books across, removes the old .churchofgod
        // folder and repoints Conf.ROOT_PATH, which ends with a slash. Moving back reverses all of
        // this.
        main = move(main, "내장 메모리", "외장 메모리");
        assertTrue(new File(external, "churchofgodDB.db").isFile());
        assertTrue(new File(external, "book1/js/common.js").isFile());
        assertFalse(internal.exists());
        assertEquals(external.getPath() + "/", Conf.ROOT_PATH);
        assertFalse(shown(book(main, "성경 이야기"), R.id.bt_down));

        main = move(main, "외장 메모리", "내장 메모리");
        assertTrue(new File(internal, "book1/js/common.js").isFile());
        assertFalse(external.exists());
        assertEquals(internal.getPath() + "/", Conf.ROOT_PATH);
    }

    @Test
    public void updateNoticeShowsOnlyForAnotherListedVersion() {
        // No dialog appears while the store reports no version or 1.0. With 1.1, message_apkupdate
        // appears, and its positive button opens the market page for this package.
        start();
        assertNull(ShadowAlertDialog.getLatestDialog());

        stands.store.setVersion("1.0");
        Robolectric.buildActivity(Main.class).setup();
        assertNull(ShadowAlertDialog.getLatestDialog());

        stands.store.setVersion("1.1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(dialog(main, R.string.message_apkupdate), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=org.teltevik.churchofgod", started(main));
    }

    @Test
    public void backAsksShutdown() {
        Main main = start();
        // Returns true because Main consumes the back key to show the shutdown prompt. The
        // negative button only dismisses the prompt and Main keeps running.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = dialog(main, R.string.shutdown_message);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
