/*
 * Shadows ContextImpl so that getExternalFilesDirs lists the usual external files folder and, when
 * a test sets the static folder, creates that folder and returns it as a second entry.
 */
package org.teltevik.churchofgod;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** A device with a second storage, at the folder a test gives (none by default). */
@Implements(className = "android.app.ContextImpl")
public class SecondStorage extends ShadowContextImpl {

    public static File folder;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File first = getExternalFilesDir(type);
        if (folder == null) return new File[] { first };
        folder.mkdirs();
        return new File[] { first, folder };
    }
}
