/*
 * Runs the app end to end in one test method: it reads accounts and login from system properties,
 * starts the three local servers, points the static Conf addresses at their loopback ports, then
 * drives the screens in order (Init, whatever Init starts, and whatever a login starts). Each
 * screen goes through launch, which builds the activity, drains the main looper and prints what is
 * visible. Conf is static state shared with the app, so it must be set before the first activity
 * is built.
 */
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.churchofgod.Stands.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.R;

import stubs.DataServer;
import stubs.SignInServer;
import stubs.StoreServer;

/**
 * The start: runs the app as its users do, from its launcher Init, under Robolectric, with the
 * stand-ins of stubs/ on this machine and Conf pointed at them, and prints each screen it reaches
 * and what it fetched. -Daccounts=id:pw,… gives the sign-in stand-in its accounts (none by
 * default); -Dlogin=id:pw signs in through Intro's login popup; -Dstore.version=V lists a version
 * in the store stand-in. The test command does not run it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Map<String, String> accounts = new LinkedHashMap<>();
        // Each entry splits at its first colon only, so "ann:a:b" gives id ann and password "a:b";
        // entries without a colon, such as the single empty one from the default, are skipped. A
        // repeated id keeps its first map position but the last password, and that position
        // becomes the account number SignInServer reports.
        for (String account : System.getProperty("accounts", "").split(",")) {
            if (account.contains(":")) accounts.put(account.split(":", 2)[0], account.split(":", 2)[1]);
        }
        // Resources close in reverse order, store first, and the servers stop even when a screen
        // throws.
        try (DataServer data = new DataServer(new File("stubs/data"));
             SignInServer signIn = new SignInServer(accounts);
             StoreServer store = new StoreServer()) {
            store.setVersion(System.getProperty("store.version"));
            Conf.APPDATA_PATH = data.url();
            Conf.LOGIN_CHECK_PAGE = signIn.url();
            Conf.MARKET_URL = store.url();
            System.out.println("data server " + data.url() + ", sign-in " + signIn.url() + ", store " + store.url());

            // With no launcher activity in the manifest this intent is null, and launch then fails
            // with a NullPointerException at getComponent.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity init = launch(launcher);
            Intent next = shadowOf(init).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("-- the user allows the permissions");
                String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                // The results array is all zeros, which is PackageManager.PERMISSION_GRANTED for
                // every name, so Init receives the result it would get after the user allows them
                // and can start its next screen.
                shadowOf(init).internalCallDispatchActivityResult("@android:requestPermissions:", 1000,
                        Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
                next = shadowOf(init).getNextStartedActivity();
            }

            Activity intro = launch(next);
            System.out.println("fetched into " + Conf.ROOT_PATH + ":");
            list(new File(Conf.ROOT_PATH), "  ");

            String login = System.getProperty("login");
            if (login != null && login.contains(":")) {
                System.out.println("-- the user signs in as " + login.split(":", 2)[0]);
                tap(intro.findViewById(R.id.btn_admission));
                View popup = findPopup(intro);
                ((EditText) popup.findViewById(R.id.input_id)).setText(login.split(":", 2)[0]);
                ((EditText) popup.findViewById(R.id.input_pw)).setText(login.split(":", 2)[1]);
                tap(popup.findViewById(R.id.btn_login_admission));
                // The sign-in answer comes from another thread, so this polls up to 200 times with
                // 25 ms sleeps (about five seconds), idling the main looper each time to run
                // posted work, and stops once Intro is finishing or any toast exists.
                for (int i = 0; i < 200 && !intro.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(25);
                }
                if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                // A failed sign-in starts nothing, so next is null and no further screen is
                // printed.
                next = shadowOf(intro).getNextStartedActivity();
                if (next != null) launch(next);
            }
        }
    }

    private static View findPopup(Activity intro) throws Exception {
        // A class without a popupWindow field throws NoSuchFieldException, and an unset field
        // gives a NullPointerException.
        java.lang.reflect.Field field = intro.getClass().getDeclaredField("popupWindow");
        field.setAccessible(true);
        return ((android.widget.PopupWindow) field.get(intro)).getContentView();
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Start.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume and makes the window visible; idling
        // afterwards runs work posted during those steps before the screen is printed.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (closing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        // The latest dialog and toast are kept for the whole run, not per screen; a dialog is
        // printed only while it is still showing.
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        // Returning here skips the view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id have View.NO_ID, which is -1, hence the test before the resource
        // lookup.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        // Image buttons have no text, so they print as their id name; buttons and edit fields are
        // TextViews and print their text when it is not empty.
        if (view instanceof ImageButton && id != null) {
            System.out.println(indent + "[" + id + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void list(File dir, String indent) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing path or a plain file, which prints nothing; sorting
        // keeps the order the same between runs.
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            System.out.println(indent + f.getName() + (f.isDirectory() ? "/" : " (" + f.length() + " bytes)"));
            if (f.isDirectory()) list(f, indent + "  ");
        }
    }
}
