/*
 * Builds MoviePlayerActivity with a url extra and inspects it through Robolectric's VideoView
 * shadow. For an existing file, the path is set and playback is started, and either the close
 * button or the completion listener finishes the activity. A path to a file that does not exist
 * shows toast_msg_nonfile and finishes the activity at once.
 */
package org.teltevik.churchofgod.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.churchofgod.Stands.tap;

import android.content.Intent;
import android.widget.VideoView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.teltevik.churchofgod.R;

/** The movie player that a page's ly_media_popup link opens. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static MoviePlayerActivity play(String path) {
        return Robolectric.buildActivity(MoviePlayerActivity.class, new Intent().putExtra("url", path)).setup().get();
    }

    @Test
    public void playsFileAndCloseButtonOrEndCloses() throws Exception {
        // An empty file is enough, since the shadow records the path and state without decoding
        // anything.
        File movie = temp.newFile("movie.mp4");
        MoviePlayerActivity player = play(movie.getPath());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
        assertEquals(movie.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(player.isFinishing());
        tap(player.findViewById(R.id.btn_close));
        assertTrue(player.isFinishing());

        MoviePlayerActivity ended = play(movie.getPath());
        // The shadow never plays to the end, so the test calls the registered completion listener
        // itself, passing null for the MediaPlayer.
        shadowOf((VideoView) ended.findViewById(R.id.videoView1)).getOnCompletionListener().onCompletion(null);
        assertTrue(ended.isFinishing());
    }

    @Test
    public void missingFileShowsToastAndCloses() {
        // The file is only named under the temporary root and is never created.
        MoviePlayerActivity player = play(new File(temp.getRoot(), "none.mp4").getPath());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_msg_nonfile),
                ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
