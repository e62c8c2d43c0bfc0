/*
 * Plays one local video file full screen in landscape, taking its path from the "url" intent
 * extra. onCreate wires a VideoView with a MediaController and starts playback through setPlay,
 * which closes the activity with a toast when the file is missing. The activity also finishes when
 * playback completes or when the close button is released.
 */
package org.teltevik.churchofgod.pager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import org.teltevik.churchofgod.R;

public class MoviePlayerActivity extends Activity {
    
    private VideoView video;
    private String moviePath;

    private ImageButton btn_close;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle buldle) {
	
        super.onCreate(buldle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	
        setContentView(R.layout.movieplayer);

        final Intent intent = getIntent();
        // With no intent nothing is bound, so the layout shows without playback or a working close
        // button.
        if( intent != null ){
    	this.moviePath = intent.getStringExtra("url");
    	final MediaController mediacontroller = new MediaController(this);
    	this.video = (VideoView) findViewById(R.id.videoView1);
    	video.setMediaController(mediacontroller);
    	video.setOnCompletionListener(mComplete);
    	setPlay(moviePath);
        
    	btn_close = (ImageButton)findViewById(R.id.btn_close);
    	btn_close.setOnTouchListener(btnTouchListener);
        }
    }
    
	private void setPlay(final String path) {
		try {
			final File movie = new File(path);
			// Existence is checked before the path reaches the VideoView, and a missing file and
			// any exception both show the same toast and finish.
			if (movie.exists()) {
				video.setVideoPath(path);
				video.start();
			} else {
				Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.toast_msg_nonfile),
					Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {

			Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.toast_msg_nonfile),
				Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private View.OnTouchListener btnTouchListener = new View.OnTouchListener(){
	
		@Override
		public boolean onTouch(View view, MotionEvent event) {
		    int id = view.getId();
			switch (id) {
			case R.id.btn_close:
			    switch(event.getAction()){
			        case MotionEvent.ACTION_DOWN:
			            // Multiplying by Color.GRAY scales each colour channel by 0x88/0xFF, so a
			            // white pixel becomes 136 of 255, which darkens the button while it is
			            // pressed.
			            ColorFilter filter = new LightingColorFilter(Color.GRAY, 0);
				    btn_close.setColorFilter(filter);
			            break;
			        case MotionEvent.ACTION_UP:
			            btn_close.setColorFilter(null);
			            finish();				                    
			            break;
			        default:
			    }
			    break;
			default:
		    }
		    // Returning false leaves the event unconsumed by this listener.
		    return false;
		}
	};

	MediaPlayer.OnCompletionListener mComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			finish();
		}
	};
}
