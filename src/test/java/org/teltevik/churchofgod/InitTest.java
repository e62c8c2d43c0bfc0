/*
 * Drives the launcher activity Init through the storage permission flow: all permissions already
 * held, an API level with no runtime request, a request answered with a grant, and a refusal with
 * its dialog. Each path ends either with Intro started and Init finishing, or with Init finishing
 * and nothing started.
 */
package org.teltevik.churchofgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The launcher asks for the storage permissions and hands on to Intro. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * answer pairs each result with the name at the same index, so the result arrays below are
     * read in this order.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE };

    private Init launch() {
        // Builds the intent the way the home screen would, after first checking that the package's
        // launch intent resolves to Init.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent resolved = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Init.class.getName(), resolved.getComponent().getClassName());
        ActivityController<Init> controller = Robolectric.buildActivity(Init.class, main.setComponent(resolved.getComponent()));
        // setup runs create, start and resume, so whatever Init does on launch has already
        // happened when this returns.
        return controller.setup().get();
    }

    private static void assertStarted(Init init, Class<?> next) {
        Intent started = shadowOf(init).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
    }

    /** Answers the permission screen as the system does. */
    private static void answer(Init init, int... results) {
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the result along the path the system's permission screen uses, keyed by Init's
        // request code, so it reaches Init's onRequestPermissionsResult.
        shadowOf(init).internalCallDispatchActivityResult("@android:requestPermissions:",
                Init.PERMISSIONS_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    /** Each request for permissions starts the system's permission screen. */
    private static void assertAsked(Init init) {
        Intent started = shadowOf(init).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        // Nothing else was started, so Intro did not open alongside the request.
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionsOpenIntroAndCloseInit() {
        Application app = RuntimeEnvironment.getApplication();
        // With every permission held up front, Init starts Intro without showing a request.
        shadowOf(app).grantPermissions(PERMISSIONS);

        Init init = launch();

        assertStarted(init, Intro.class);
        assertTrue(init.isFinishing());
    }

    @Test
    public void belowApi23OpensIntroWithoutAsking() throws Exception {
        // Below API 23 permissions are granted at install time, so Init has nothing to request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        Init init = launch();

        Stands.idleUntil(() -> shadowOf(init).peekNextStartedActivity() != null);
        assertStarted(init, Intro.class);
        assertTrue(init.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantOpensIntro() {
        Init init = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(init).getLastRequestedPermission();
        assertEquals(Init.PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        assertAsked(init);

        // Only the network-state permission is denied here and Intro still opens, so that denial
        // does not block the start.
        answer(init, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED);

        assertStarted(init, Intro.class);
        assertTrue(init.isFinishing());
    }

    @Test
    public void refusalShowsDialogWhoseYesAsksAgainAndNoCloses() {
        Init init = launch();
        int[] refused = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED };

        assertAsked(init);
        answer(init, refused);
        // Denying a storage permission shows a dialog instead of starting any activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(init).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects run on the main looper, so it is idled before the checks.
        ShadowLooper.idleMainLooper();
        assertAsked(init);
        assertFalse(init.isFinishing());

        answer(init, refused);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After No, the looper is idled so the dialog handler's finish has taken effect, with
        // Intro never started.
        ShadowLooper.idleMainLooper();
        assertTrue(init.isFinishing());
    }
}
