/*
 * Runs the Intro screen against local servers. The Stands rule serves the catalogue data, and
 * DataServer and SignInServer answer where a test points Conf.APPDATA_PATH or
 * Conf.LOGIN_CHECK_PAGE at them. The tests cover the first and later catalogue fetches and the
 * version file written after them, moving old data, the sign-in popup and each answer code, and
 * the 30-day pass worked out from the stored LOGIN date.
 */
package org.teltevik.churchofgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.churchofgod.Stands.idleUntil;
import static org.teltevik.churchofgod.Stands.tap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;

import stubs.DataServer;
import stubs.SignInServer;

/** Intro's fetch of the catalogue, its sign-in and its 30-day pass. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Rule
    public Stands stands = new Stands();

    private final Context app = RuntimeEnvironment.getApplication();

    private static Intro start() {
        return Robolectric.buildActivity(Intro.class).setup().get();
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and mobile entries makes the device look offline to Intro.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        // Uses the same "yyyy-MM-dd HH:mm:ss" format the LOGIN value is stored in. For example,
        // daysAgo(10) gives the date ten calendar days back at the current time.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
    }

    @Test
    public void firstRunFetchesCatalogueImagesAndPageFilesAndWritesVersion() throws Exception {
        // File.delete removes only an empty folder, so ROOT_PATH is cleared only when nothing was
        // left in it.
        new File(Conf.ROOT_PATH).delete();
        Intro intro = start();

        // Starting Intro sets ROOT_PATH to a folder under the app's private files directory.
        assertTrue(Conf.ROOT_PATH.startsWith(app.getFilesDir().getAbsolutePath() + "/.churchofgod/"));
        // The catalogue is stored byte for byte. Banners go under FILES_PATH/banner, and covers
        // and page files go straight under FILES_PATH.
        assertEquals(read(stands.data + "/project.xml"), read(Conf.ROOT_PATH + "project.xml"));
        assertTrue(new File(Conf.FILES_PATH + "banner/banner1.png").isFile());
        assertTrue(new File(Conf.FILES_PATH + "cover1.png").isFile());
        assertTrue(new File(Conf.FILES_PATH + "cover2.png").isFile());
        assertEquals(read(stands.data + "/book1.xml"), read(Conf.FILES_PATH + "book1.xml"));
        // The version file holds exactly CURR_VER and is written only after a successful fetch, as
        // the failure tests confirm.
        assertEquals(Conf.CURR_VER, read(Conf.APP_VER_FILE));
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void failedFirstFetchShowsNetErrorWhoseOkClosesWithoutLogin() throws Exception {
        // The empty folder gives the server nothing to serve, so the very first catalogue request
        // fails.
        File empty = Files.createTempDirectory("empty").toFile();
        try (DataServer none = new DataServer(empty)) {
            Conf.APPDATA_PATH = none.url();
            Intro intro = start();

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(app.getString(R.string.alert_neterror), shadowOf(dialog).getMessage().toString());
            assertFalse(new File(Conf.APP_VER_FILE).exists());
            // The negative button closes Intro without reaching the login.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(intro.isFinishing());
        }
    }

    @Test
    public void offlineFirstRunShowsInitToastAndStays() {
        offline();
        // When offline on the first run, Intro only shows a toast: nothing is fetched and the
        // screen stays open.
        Intro intro = start();

        assertEquals(app.getString(R.string.alert_init), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Conf.ROOT_PATH + "project.xml").exists());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void laterRunFetchesCatalogueAgainAndFailedFetchWritesNoVersion() throws Exception {
        // An existing, nearly empty catalogue marks this as a later run, and the fetch must still
        // replace it with the served one.
        Files.write(new File(Conf.ROOT_PATH + "project.xml").toPath(), "<project></project>".getBytes());
        start();
        assertEquals(read(stands.data + "/project.xml"), read(Conf.ROOT_PATH + "project.xml"));
        assertEquals(Conf.CURR_VER, read(Conf.APP_VER_FILE));

        new File(Conf.APP_VER_FILE).delete();
        // With the served catalogue removed, the later fetch fails, and the version file deleted
        // just before stays absent.
        new File(stands.data, "project.xml").delete();
        start();
        assertFalse(new File(Conf.APP_VER_FILE).exists());
    }

    @Test
    public void moveFilesCopiesOldDataAndDeletesSource() throws Exception {
        Intro intro = start();
        File old = new File(app.getCacheDir(), ".churchofgod");
        new File(old, "book1/js").mkdirs();
        Files.write(new File(old, "book1/js/common.js").toPath(), "js".getBytes());
        File target = new File(Conf.SD_PATH + "/moved");

        // MoveFiles is an inner class, so it needs the Intro instance. It takes the source folder
        // first and the target second. The test waits for the source to disappear before reading
        // the copy.
        intro.new MoveFiles().execute(old.getAbsolutePath(), target.getAbsolutePath());
        idleUntil(() -> !old.exists());
        assertEquals("js", read(target + "/book1/js/common.js"));
    }

    private EditText[] openLogin(Intro intro) {
        tap(intro.findViewById(R.id.btn_admission));
        // The admission button opens a PopupWindow that holds the id and password fields and the
        // login button.
        assertTrue(intro.popupWindow.isShowing());
        View popup = intro.popupWindow.getContentView();
        return new EditText[] { popup.findViewById(R.id.input_id), popup.findViewById(R.id.input_pw) };
    }

    private static void signIn(Intro intro, EditText[] fields, String id, String pwd) {
        fields[0].setText(id);
        fields[1].setText(pwd);
        tap(intro.popupWindow.getContentView().findViewById(R.id.btn_login_admission));
    }

    private void expectToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting lets the next expectToast wait for a fresh toast even when the text is the
        // same.
        ShadowToast.reset();
    }

    @Test
    public void signInAnswersEachCodeAndSuccessStoresLoginAndOpensMain() throws Exception {
        // The server knows one member, and a wrong id and a wrong password each get their own
        // message.
        try (SignInServer server = new SignInServer(Collections.singletonMap("member01", "pass1234"))) {
            Conf.LOGIN_CHECK_PAGE = server.url();
            Intro intro = start();
            EditText[] fields = openLogin(intro);

            signIn(intro, fields, "nobody", "pass1234");
            expectToast(app.getString(R.string.err_log_id));
            signIn(intro, fields, "member01", "wrong");
            expectToast(app.getString(R.string.err_log_pw));
            // A notice code of "99" with no text falls back to the generic login error.
            server.setNotice("99", "");
            signIn(intro, fields, "member01", "pass1234");
            expectToast(app.getString(R.string.err_log));
            // The notice text carries a literal backslash-n, which the toast shows as a real line
            // break.
            server.setNotice("7", "점검 중입니다.\\n잠시 후 다시 시도하세요.");
            signIn(intro, fields, "member01", "pass1234");
            expectToast("점검 중입니다.\n잠시 후 다시 시도하세요.");
            // None of the failed attempts stored a LOGIN value or left the screen.
            assertEquals("", Common.getVersionDB(app, "LOGIN"));
            assertNull(shadowOf(intro).getNextStartedActivity());

            try (SignInServer open = new SignInServer(Collections.singletonMap("member01", "pass1234"))) {
                Conf.LOGIN_CHECK_PAGE = open.url();
                signIn(intro, fields, "member01", "pass1234");
                idleUntil(intro::isFinishing);
            }
            Intent main = shadowOf(intro).getNextStartedActivity();
            assertEquals(Main.class.getName(), main.getComponent().getClassName());
            // Main is asked to check for updates, and the stored LOGIN value begins with today's
            // date.
            assertTrue(main.getBooleanExtra("checkUpdate", false));
            assertFalse(intro.popupWindow.isShowing());
            assertEquals(Common.getDateStr("yyyy-MM-dd"), Common.getVersionDB(app, "LOGIN").substring(0, 10));
        }
    }

    @Test
    public void emptyIdOrPasswordSendsNothingAndNoAnswerShowsCheckError() throws Exception {
        Conf.LOGIN_CHECK_PAGE = "http://127.0.0.1:9/sign_check";
        Intro intro = start();
        EditText[] fields = openLogin(intro);

        signIn(intro, fields, "", "pass1234");
        assertEquals(app.getString(R.string.intro_alert_id), ShadowToast.getTextOfLatestToast());
        signIn(intro, fields, "member01", "");
        assertEquals(app.getString(R.string.intro_alert_pw), ShadowToast.getTextOfLatestToast());
        // The wait and idle give any request from the empty-password tap time to come back. The
        // toast is unchanged, so nothing was sent.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.intro_alert_pw), ShadowToast.getTextOfLatestToast());

        signIn(intro, fields, "member01", "pass1234");
        // With both fields filled the request goes out, and getting no answer shows the check
        // error.
        expectToast(app.getString(R.string.intro_check_error));
    }

    @Test
    public void loginWithin30DaysOpensMainThroughPass() {
        Common.updateVersionDB(app, "LOGIN", daysAgo(10));
        Intro intro = start();

        // Ten days into the 30-day window leaves 30 - 10 = 20, shown as D-20. The date label shows
        // the first ten characters of the stored date.
        assertEquals("D-20", ((TextView) intro.findViewById(R.id.textViewCount)).getText().toString());
        assertEquals("[마지막 인증일자 : " + daysAgo(10).substring(0, 10) + "]",
                ((TextView) intro.findViewById(R.id.textViewDate)).getText().toString());
        View pass = intro.findViewById(R.id.btn_pass);
        assertTrue(pass.isEnabled());
        tap(pass);
        assertEquals(Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void expiredOrMissingLoginKeepsPassDisabled() {
        Intro fresh = start();
        // With no stored LOGIN the counter is blank and the pass button is disabled.
        assertEquals("", ((TextView) fresh.findViewById(R.id.textViewCount)).getText().toString());
        assertFalse(fresh.findViewById(R.id.btn_pass).isEnabled());

        Common.updateVersionDB(app, "LOGIN", daysAgo(35));
        Intro expired = start();
        // 35 days is 5 past the 30-day limit, shown as D+5, and tapping the disabled button starts
        // nothing.
        assertEquals("D+5", ((TextView) expired.findViewById(R.id.textViewCount)).getText().toString());
        View pass = expired.findViewById(R.id.btn_pass);
        assertFalse(pass.isEnabled());
        tap(pass);
        assertNull(shadowOf(expired).getNextStartedActivity());
        assertFalse(expired.isFinishing());
    }
}
