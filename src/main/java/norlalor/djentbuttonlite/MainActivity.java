/*
 * Builds a screen that loads a banner ad and then wires four views to touch listeners that act
 * only on the first finger going down. Two buttons each restart a short bundled audio clip on
 * their own player and shake an image. A third view toggles a longer track and tints itself while
 * it plays. A fourth opens a web address through an ACTION_VIEW intent. The three players are
 * created once in onCreate, captured by the listeners, reused on every press and released together
 * in onDestroy.
 */
package norlalor.djentbuttonlite;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class MainActivity extends ActionBarActivity {
    protected Button Djentbutton;
    protected Button Djentupbutton;
    protected ImageView playbutton;
    protected ImageView link;
    protected ImageButton animation;
    /**
     * Set true only after the track has started and false only when the user stops it. It is not
     * cleared when the track ends by itself, so the play handler also checks isPlaying.
     */
    public boolean onePlaying;
    protected AdView adViewholder;
    /**
     * The three players, kept so that they are released when the screen is destroyed.
     */
    protected MediaPlayer[] players;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adViewholder = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewholder.loadAd(adRequest);
        // Chooses the enter and exit animations for the transition that brings this screen up.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_out);
        final MediaPlayer mpButtonClick = new MediaPlayer();
        final MediaPlayer mpButtonClick2 = new MediaPlayer();
        final MediaPlayer mpPlay = new MediaPlayer();
        // All three players exist once onCreate has got this far, so onDestroy can release each
        // element without a null check.
        players = new MediaPlayer[] {mpButtonClick, mpButtonClick2, mpPlay};
        Djentbutton = (Button) findViewById(R.id.Djent);
        animation = (ImageButton) findViewById(R.id.anima);
        Djentbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
                // does not match ACTION_DOWN and only the first touch of a gesture plays a sound.
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // A press during playback cuts the clip, so the sound always starts again
                        // from the beginning.
                        if (mpButtonClick.isPlaying()) {
                            mpButtonClick.stop();
                        }
                        Animation shake = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake);
                        animation.startAnimation(shake);

                        try {
                            // Reset returns the player to its idle state, which is why the data
                            // source has to be set and prepared again on every press.
                            mpButtonClick.reset();
                            AssetFileDescriptor AudioFile2 = getAssets().openFd("djentshort1.mp3");
                            mpButtonClick.setDataSource(AudioFile2.getFileDescriptor(), AudioFile2.getStartOffset(), AudioFile2.getLength());
                            AudioFile2.close();
                            // Prepare runs synchronously on the UI thread. An IOException from
                            // opening or preparing the asset is only printed, so that press stays
                            // silent.
                            mpButtonClick.prepare();
                            mpButtonClick.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // Returning true consumes every event, so the view's own touch handling and any
                // click listener never run.
                return true;
            }
        });
        Djentupbutton = (Button) findViewById(R.id.Djentup);
        // Works like the first button but uses its own player and a shorter clip, so both clips
        // can sound at the same time.
        Djentupbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        if (mpButtonClick2.isPlaying()) {
                            mpButtonClick2.stop();
                        }
                        Animation shake = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake);
                        animation.startAnimation(shake);
                        try {
                            mpButtonClick2.reset();
                            AssetFileDescriptor AudioFile3 = getAssets().openFd("djentshorter.mp3");
                            mpButtonClick2.setDataSource(AudioFile3.getFileDescriptor(), AudioFile3.getStartOffset(), AudioFile3.getLength());
                            AudioFile3.close();
                            mpButtonClick2.prepare();
                            mpButtonClick2.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                return true;
            }
        });
        playbutton = (ImageView) findViewById(R.id.play);
        playbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            // The same press either starts the track (again, once it has ended)
                            // or stops it. The flag is set only after start returns without an
                            // exception.
                            if (!onePlaying || !mpPlay.isPlaying()) {
                                mpPlay.reset();
                                AssetFileDescriptor AudioFile4 = getAssets().openFd("djentsec.wav");
                                mpPlay.setDataSource(AudioFile4.getFileDescriptor(), AudioFile4.getStartOffset(), AudioFile4.getLength());
                                AudioFile4.close();
                                // This tint marks the button as playing. Passing null in the
                                // stop branch below removes it.
                                playbutton.getBackground().setColorFilter(new LightingColorFilter(0xff0fff0f,0xff79aebb));
                                mpPlay.prepare();
                                mpPlay.start();
                                onePlaying = true;
                            } else {
                                // A stopped player cannot start again until it is reset and given
                                // its data source, and the start branch above does both.
                                mpPlay.stop();
                                onePlaying = false;
                                playbutton.getBackground().setColorFilter(null);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                return true;
            }
        });
        link = (ImageView) findViewById(R.id.djentfulllink);
        link.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // The intent hands this address to whichever installed app handles
                        // ACTION_VIEW for it.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=norlalor.djentbutton");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases every player, including those that were never started, before the superclass
        // finishes tearing the screen down.
        for (MediaPlayer player : players) {
            player.release();
        }
        super.onDestroy();
    }
}
