/*
 * Builds a zip in a temporary folder and unpacks it with Util.unzip into root. It checks that
 * entries pointing outside root are skipped and that only .html files get _PATH_ rewritten.
 */
package org.teltevik.churchofgod.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Util.unzip, which Main's download rests on. */
@RunWith(RobolectricTestRunner.class)
public class UnzipTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unzipSkipsEntriesOutsideItsFolderAndRewritesPathInHtmlOnly() throws Exception {
        File zip = temp.newFile("book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Two names climb out of the target, one directly and one through book/.. . The null
            // body marks a directory entry with no data. images/thumb has no directory entry of
            // its own, so unzip must create the parent folders itself.
            String[][] entries = { { "../evil.html", "x" }, { "book/../../evil2.txt", "x" },
                    { "book/", null }, { "book/1.html", "<img src=\"_PATH_/images/1.png\"><a href=\"_PATH_/2.html\">" },
                    { "book/images/thumb/1.jpg", "jpg" }, { "book/notes.txt", "_PATH_/keep" } };
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                if (entry[1] != null) out.write(entry[1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File root = temp.newFolder("root");

        Util.unzip(zip.getPath(), root.getPath() + "/");

        assertFalse(new File(temp.getRoot(), "evil.html").exists());
        assertFalse(new File(temp.getRoot(), "evil2.txt").exists());
        // In .html files _PATH_ becomes "." and the file ends with "\r\n", which shows the rewrite
        // goes line by line. The .jpg and .txt files keep their bytes unchanged.
        assertEquals("<img src=\"./images/1.png\"><a href=\"./2.html\">\r\n", read(new File(root, "book/1.html")));
        assertEquals("jpg", read(new File(root, "book/images/thumb/1.jpg")));
        assertEquals("_PATH_/keep", read(new File(root, "book/notes.txt")));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
