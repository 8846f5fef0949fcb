/*
 * Tests the screen that plays a finished mix. Each test starts it with an empty file from a
 * temporary folder, and tests that need playback fake the host's preparation through the VideoView
 * shadow. It checks the seek bar and time labels through play, pause and completion, seeking by
 * letting go of the bar, sharing, deleting with a delayed return to the main screen, the
 * submissions link and back. Timed behaviour is checked by advancing the paused main looper by
 * exact durations.
 */
package music.video.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videofor.musically.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File video;
	private VideoViewActivity activity;
	private ShadowVideoView host;

	@Before
	public void start() throws Exception {
		// An empty file is enough: the screen only gets its path, and the delete test checks that
		// the file goes away.
		video = temp.newFile("Mix_1.mkv");
		activity = Robolectric.buildActivity(VideoViewActivity.class,
				new Intent().putExtra("videofilename", video.getPath())).setup().get();
		// The shadow keeps the listeners the activity set on its VideoView, which the tests call
		// in place of real playback.
		host = shadowOf(activity.videoview);
	}

	/** The host has prepared the video, as a device would report it. */
	private MediaPlayer prepare(int millis) throws Exception {
		MediaPlayer player = AddMusicActivityTest.preparedPlayer(video.getPath(), millis);
		// The view's duration is set as well as the player's, so whatever the activity reads, both
		// report the same length.
		host.setDuration(millis);
		host.getOnPreparedListener().onPrepared(player);
		return player;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void playsPausesAndResetsOnCompletion() throws Exception {
		MediaPlayer player = prepare(65000);
		SeekBar bar = activity.findViewById(R.id.sbVideo);
		View play = activity.findViewById(R.id.btnPlayVideo);
		// The bar's maximum is the duration in milliseconds.
		assertEquals(65000, bar.getMax());
		assertEquals("00:00", text(R.id.tvStartVideo));
		assertEquals("01:05", text(R.id.tvEndVideo));

		play.performClick();
		assertTrue(activity.videoview.isPlaying());
		assertEquals(0, activity.videoview.getCurrentPosition());
		assertEquals(View.GONE, play.getVisibility());

		activity.videoview.seekTo(3000);
		// 500 ms of looper time lets the activity's posted work refresh the bar and the label from
		// the new position.
		AddMusicActivityTest.runMainLooperFor(Duration.ofMillis(500));
		assertEquals(3000, bar.getProgress());
		assertEquals("00:03", text(R.id.tvStartVideo));

		// Tapping the frame view pauses playback, like the play button's counterpart.
		activity.findViewById(R.id.ivVFrame).performClick();
		assertFalse(activity.videoview.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());

		play.performClick();
		// Completion resets the bar and the label to 0 and shows the play button again.
		host.getOnCompletionListener().onCompletion(player);
		assertEquals(0, bar.getProgress());
		assertEquals("00:00", text(R.id.tvStartVideo));
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void lettingGoOfTheSeekBarSeeksThere() throws Exception {
		prepare(65000);
		SeekBar bar = activity.findViewById(R.id.sbVideo);
		// Down and up at mid-bar with no move; letting go is what makes the video seek.
		AddMusicActivityTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
		AddMusicActivityTest.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
		assertTrue(bar.getProgress() > 0);
		assertEquals(bar.getProgress(), activity.videoview.getCurrentPosition());
		assertEquals(VideoViewActivity.formatTimeUnit(bar.getProgress()), text(R.id.tvStartVideo));
	}

	@Test
	public void sharesTheVideo() {
		activity.findViewById(R.id.btnShareVideo).performClick();
		// The started intent is a chooser; the SEND intent sits in its EXTRA_INTENT extra.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.toString().endsWith(video.getPath()));
	}

	@Test
	public void deletesTheVideoAndGoesToTheMainScreen() {
		activity.findViewById(R.id.buttonDelete).performClick();
		assertFalse(video.exists());
		// The deleted path goes to the media scanner as well, so the store can drop its row.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
		// The return is delayed exactly 2 s: nothing is started at 1999 ms, and the main screen is
		// started at 2000.
		AddMusicActivityTest.runMainLooperFor(Duration.ofMillis(1999));
		assertNull(started());
		AddMusicActivityTest.runMainLooperFor(Duration.ofMillis(1));
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void opensTheSubmissionsPage() {
		activity.findViewById(R.id.btnstarmusers).performClick();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://submissions.example/submission", view.getDataString());
	}

	@Test
	public void backGoesToTheMainScreen() {
		activity.onBackPressed();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}
}
