/*
 * Drives the launcher screen under Robolectric by sending touch events to its buttons and checking
 * the animation, the media players, the play tint and the started activities. The setup fixes each
 * sound's length, ties each asset to its offset in the package, and records every player in
 * creation order, so each test can pick a player by index. Each test starts from a freshly
 * launched activity.
 */
package norlalor.djentbuttonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Views that react to a touch. moveAndUpDoNothing sends each of them non-down events.
     */
    private static final int[] PRESSABLE = {R.id.Djent, R.id.Djentup, R.id.play, R.id.djentfulllink};

    /** The players MainActivity creates, in creation order: Djent, Djent up, play. */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept alongside activity so a test can recreate the screen and then inspect the players of
     * the first instance.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity activity;

    /**
     * Runs before each test. The media hooks are set before the activity is built so that players
     * created in onCreate are recorded too.
     */
    @Before
    public void startFromLauncher() throws Exception {
        // The host's part: every sound lasts a second, a source is known by its place in the
        // package, and the test is handed each player that is created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keys each file descriptor by its start offset alone, so an asset opened again in
        // assertPlaying yields the same data source as the one the activity handed its player.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity from the package's launcher entry, not by class name, so the test
        // follows whatever the manifest declares as the entry screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        String name = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        launch.setClassName(context, name);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the views have sizes when a test reads them.
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup();
        activity = (MainActivity) controller.get();
    }

    @Test
    public void launcherOpensTheScreen() throws IOException {
        for (int id : new int[] {R.id.Djent, R.id.Djentup, R.id.anima, R.id.play, R.id.djentfulllink, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Djent", ((Button) activity.findViewById(R.id.Djent)).getText().toString());
        View banner = activity.findViewById(R.id.adView);
        assertTrue(banner instanceof AdView);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(R.anim.abc_fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.top_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        View screen = activity.getWindow().getDecorView();
        int[] place = new int[2];
        banner.getLocationInWindow(place);
        // The banner's bottom edge, its window top plus its height, must lie within the decor
        // view, so it is not cut off below the screen.
        assertTrue(place[1] + banner.getHeight() <= screen.getHeight());

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path needs an existing target directory, otherwise FileOutputStream throws
        // and the test fails.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void djentShakesAndPlaysItsSound() throws IOException {
        press(R.id.Djent, MotionEvent.ACTION_DOWN);

        assertNotNull(activity.findViewById(R.id.anima).getAnimation());
        assertPlaying(players.get(0), "djentshort1.mp3");
    }

    @Test
    public void djentUpPlaysOnItsOwnPlayer() throws IOException {
        press(R.id.Djent, MotionEvent.ACTION_DOWN);
        // Clearing the animation here means the non-null animation checked next can only come from
        // the Djentup press.
        activity.findViewById(R.id.anima).clearAnimation();
        press(R.id.Djentup, MotionEvent.ACTION_DOWN);

        assertNotNull(activity.findViewById(R.id.anima).getAnimation());
        assertPlaying(players.get(1), "djentshorter.mp3");
        // The looper was not advanced and each sound lasts 1000 ms, so the first sound is still
        // playing. The two sounds overlap on separate players.
        assertPlaying(players.get(0), "djentshort1.mp3");
    }

    @Test
    public void playTogglesTheTrackAndTint() throws IOException {
        View play = activity.findViewById(R.id.play);

        press(R.id.play, MotionEvent.ACTION_DOWN);
        assertPlaying(players.get(2), "djentsec.wav");
        assertNotNull(play.getBackground().getColorFilter());
        assertTrue(activity.onePlaying);

        press(R.id.play, MotionEvent.ACTION_DOWN);
        // The second press stops the track instead of restarting it.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(2)).getState());
        assertNull(play.getBackground().getColorFilter());
        assertFalse(activity.onePlaying);
    }

    @Test
    public void recreatingTheScreenReleasesItsPlayers() {
        press(R.id.play, MotionEvent.ACTION_DOWN);
        List<MediaPlayer> first = new ArrayList<>(players);

        // Each player of the first instance must reach END, which the shadow reports after
        // release().
        controller.recreate();
        for (MediaPlayer player : first) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void linkOpensTheStorePage() {
        press(R.id.djentfulllink, MotionEvent.ACTION_DOWN);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=norlalor.djentbutton"), started.getData());
    }

    @Test
    public void moveAndUpDoNothing() {
        // A move followed by an up on every view, with no down, must trigger nothing.
        for (int id : PRESSABLE) {
            press(id, MotionEvent.ACTION_MOVE);
            press(id, MotionEvent.ACTION_UP);
        }

        assertNull(activity.findViewById(R.id.anima).getAnimation());
        // Each player created so far must still be IDLE, so no source was set or played. If no
        // player was created, this loop checks nothing.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        }
        assertFalse(activity.onePlaying);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void secondDjentPressRestartsTheSound() {
        press(R.id.Djent, MotionEvent.ACTION_DOWN);
        // Advancing the main looper by 300 ms advances the shadow player's clock, so the position
        // reaches at least 300 of the 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(players.get(0).getCurrentPosition() >= 300);

        press(R.id.Djent, MotionEvent.ACTION_DOWN);
        assertTrue(players.get(0).isPlaying());
        // A position of 0 shows the sound restarted from the start rather than playing on from
        // 300.
        assertEquals(0, players.get(0).getCurrentPosition());
    }

    /**
     * Sends a single event with down and event times 0, at x 0, y 0 and no meta state. The target
     * view handles it directly, with no hit testing.
     */
    private void press(int id, int action) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void assertPlaying(MediaPlayer player, String asset) throws IOException {
        assertTrue(player.isPlaying());
        // Opens the asset afresh. The offset-based transform makes its data source equal the
        // player's whenever the player was given this asset.
        AssetFileDescriptor file = activity.getAssets().openFd(asset);
        assertEquals(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
                shadowOf(player).getDataSource());
    }
}
