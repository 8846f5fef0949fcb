/*
 * Drives the add-music screen under Robolectric. Each test starts it with a video path and fakes
 * the host preparing the video, then touches the slice bar, picks audio from the in-memory media
 * store and checks labels, visibility and results. The helpers share the controller, activity and
 * bar fields that start sets, so start must run first in every test. Background work runs inline
 * and the main looper is advanced by hand, so timed steps such as the preview stop and the delayed
 * result screen are checked at exact durations. The mixing test runs the ffmpeg and ffprobe
 * programs on files in a temporary folder.
 */
package music.video.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.videofor.musically.R;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddMusicActivityTest {

	/**
	 * Used only by the mixing test; JUnit deletes the folder and the generated clips after each
	 * test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ActivityController<AddMusicActivity> controller;
	private AddMusicActivity activity;
	private VideoSliceSeekBar bar;

	@Before
	public void registerMediaStore() {
		// The media store URIs resolve to authority "media", so this registration makes the
		// activity's queries and the helpers' inserts reach the in-memory tables; it must happen
		// before any activity starts.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The mix's background work runs at once; its result comes with the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A player that the host has prepared for the file, as a device would report it. */
	static MediaPlayer preparedPlayer(String path, int millis) throws Exception {
		// The shadow player looks up a duration by data source, so the info has to be registered
		// before setDataSource; with a preparation delay of 0, prepare returns at once with the
		// given length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		return player;
	}

	/** Starts the screen for the video and lets its window and player come up, as on a device. */
	private void start(String videoPath, int millis) throws Exception {
		// setup runs the activity through create, start and resume, so its views and listeners
		// exist before the bar is looked up.
		controller = Robolectric.buildActivity(AddMusicActivity.class,
				new Intent().putExtra("videoFilePath", videoPath)).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		bar = activity.findViewById(R.id.seekBar1);
		// The shadow VideoView never prepares anything by itself, so the test calls the listener
		// the activity registered; this is what gives the bar its range, 0 to millis, as the first
		// test checks.
		shadowOf(activity.videoView).getOnPreparedListener().onPrepared(preparedPlayer(videoPath, millis));
	}

	/** Picks the audio file from the audio picker, its row in the media store. */
	private void pickAudio(String path, int millis) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DATA, path);
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "sine.m4a");
		// The stub provider answers with the item URI, .../audio/media/ID, which is what the
		// picker result carries back.
		Uri item = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		// The activity's own player needs a duration for this path too, or preparing it fails the
		// same way as in preparedPlayer.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
		activity.findViewById(R.id.btnAudioSelection).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
		// Fires the prepared listener the activity set on mPlayer, which is when the audio title
		// and times show up in the labels.
		shadowOf(activity.mPlayer).invokePreparedListener();
	}

	static void touch(View view, int action, float x) {
		// Times and meta state are 0; y is half the view's height so the touch lands inside it
		// vertically, and only x varies.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void drag(View view, float from, float to) {
		// One move event jumps straight to the target, so the bar sees a single step rather than a
		// slide.
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
	}

	/** The x of a value on the bar's track. */
	private float x(int millis, int max) {
		int padding = activity.getResources().getDimensionPixelOffset(R.dimen.default_margin);
		// Assumes a track inset by default_margin on each side. With a width of 500 and a padding
		// of 20, x(3500, 5000) is 20 + 460 * 3500 / 5000 = 342; the 2f keeps the arithmetic in
		// float, so nothing is cut off by int division.
		return padding + (bar.getWidth() - 2f * padding) * millis / max;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void runMainLooperFor(Duration duration) {
		// Advances the paused main looper's clock by the duration and runs every task that falls
		// due within it.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void slicesPreviewsAndPausesTheVideo() throws Exception {
		start("/sdcard/clip.mp4", 5000);
		assertEquals(0, bar.getLeftProgress());
		assertEquals(5000, bar.getRightProgress());
		assertEquals("00:00", text(R.id.left_pointer));
		assertEquals("00:05", text(R.id.right_pointer));

		drag(bar, x(5000, 5000), x(3500, 5000));
		// Pixel rounding can leave the thumb a little off 3500, so only the bound is checked; the
		// label then still reads whole seconds.
		assertTrue(bar.getRightProgress() < 4000);
		assertEquals("00:03", text(R.id.right_pointer));
		drag(bar, x(0, 5000), x(1500, 5000));
		assertEquals("00:01", text(R.id.left_pointer));

		View play = activity.findViewById(R.id.btnPlayVideo);
		play.performClick();
		assertTrue(activity.videoView.isPlaying());
		// Play starts the preview at the left bound, not at 0.
		assertEquals(bar.getLeftProgress(), activity.videoView.getCurrentPosition());
		assertEquals(View.GONE, play.getVisibility());

		// A tap on the video pauses the preview and brings the play button back.
		touch(activity.videoView, MotionEvent.ACTION_DOWN, 10);
		assertFalse(activity.videoView.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());

		// Played up to the right bound, the preview stops there.
		play.performClick();
		activity.videoView.seekTo(bar.getRightProgress());
		// The video is now at the right bound, and 100 ms of looper time is the window in which
		// the activity must notice it and stop.
		runMainLooperFor(Duration.ofMillis(100));
		assertFalse(activity.videoView.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void sliceBarTouchRules() throws Exception {
		start("/sdcard/clip.mp4", 5000);
		// The thumbs now sit at 0 and about 3000.
		drag(bar, x(5000, 5000), x(3000, 5000));

		// Right of the right thumb, and between the thumbs nearer the right one, take the right thumb.
		touch(bar, MotionEvent.ACTION_DOWN, x(4500, 5000));
		// Selection codes as the bar reports them: 1 is the left thumb, 2 the right, 0 none.
		assertEquals(2, bar.getSelectedThumb());
		touch(bar, MotionEvent.ACTION_UP, x(4500, 5000));
		assertEquals(0, bar.getSelectedThumb());
		// At 2500 the touch is 500 from the right thumb and 2500 from the left, so the right one
		// is taken.
		touch(bar, MotionEvent.ACTION_DOWN, x(2500, 5000));
		assertEquals(2, bar.getSelectedThumb());
		// Moved past the track's end, it stops at the end.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth());
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
		assertEquals(5000, bar.getRightProgress());

		// Between the thumbs nearer the left one takes the left thumb; moved before the track, it stops at 0.
		touch(bar, MotionEvent.ACTION_DOWN, x(1000, 5000));
		// With the thumbs at 0 and 5000, x(1000) is 1000 from the left thumb and 4000 from the
		// right one.
		assertEquals(1, bar.getSelectedThumb());
		touch(bar, MotionEvent.ACTION_MOVE, 0);
		assertEquals(0, bar.getLeftProgress());

		// A thumb dragged onto the other one is let go.
		touch(bar, MotionEvent.ACTION_MOVE, x(5000, 5000));
		assertEquals(0, bar.getSelectedThumb());
		// The move onto the right thumb leaves the left one where it was.
		assertEquals(0, bar.getLeftProgress());
	}

	@Test
	public void picksAndClearsTheMusic() throws Exception {
		start("/sdcard/clip.mp4", 5000);
		View audioViews = activity.findViewById(R.id.llLinear);
		View create = activity.findViewById(R.id.btnCreateVideo);

		activity.findViewById(R.id.btnAudioSelection).performClick();
		// A cancelled pick carries no data intent.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(audioViews.isShown());
		assertFalse(create.isShown());
		// A pick that the provider has no row for leaves the screen without music.
		activity.findViewById(R.id.btnAudioSelection).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999)));
		assertFalse(create.isShown());
		assertTrue(activity.findViewById(R.id.btnAudioSelection).isShown());

		pickAudio("/sdcard/sine.m4a", 65000);
		assertEquals("sine.m4a", text(R.id.tvAudioTitle));
		assertEquals("00:00", text(R.id.tvStartAudio));
		// 65000 ms is 1 minute 5 seconds.
		assertEquals("01:05", text(R.id.tvEndAudio));
		assertTrue(audioViews.isShown());
		assertTrue(create.isShown());

		activity.findViewById(R.id.btnClearMusic).performClick();
		assertFalse(audioViews.isShown());
		assertFalse(create.isShown());
		assertTrue(activity.findViewById(R.id.btnAudioSelection).isShown());
		// Clearing releases the player as well as hiding the views.
		assertNull(activity.mPlayer);
	}

	private String ffmpeg(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a child blocked on a full pipe cannot hang the
		// test; the output becomes the failure message if the exit code is not 0.
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void mixesTheMusicOntoTheVideoSlice() throws Exception {
		String video = new File(temp.getRoot(), "clip.mp4").getPath();
		String audio = new File(temp.getRoot(), "sine.m4a").getPath();
		// A 4 s, 25 fps test pattern in H.264, matching the 4000 ms given to start below.
		ffmpeg("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25", "-c:v", "libx264",
				"-pix_fmt", "yuv420p", video);
		// A 4 s 440 Hz tone in AAC as the music.
		ffmpeg("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-c:a", "aac", audio);
		start(video, 4000);
		pickAudio(audio, 4000);
		drag(bar, x(4000, 4000), x(2500, 4000));
		// Integer division drops the fraction: a range of, say, 20 to 2510 gives 2490 / 1000 = 2
		// whole seconds.
		int seconds = (bar.getRightProgress() - bar.getLeftProgress()) / 1000;
		assertEquals(2, seconds);

		activity.findViewById(R.id.btnCreateVideo).performClick();
		// The mix itself has already run inline; idling delivers its result to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		File folder = new File(Environment.getExternalStorageDirectory(),
				activity.getString(R.string.app_folder_name));
		File[] mixes = folder.listFiles();
		assertEquals(1, mixes.length);
		assertTrue(mixes[0].getName().matches("Mix_\\d+\\.mkv"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mixes[0].getPath()));
		// One line per stream: exactly one video stream and then one audio stream.
		assertEquals("video\naudio", ffmpeg("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
				"-of", "csv=p=0", mixes[0].getPath()));
		double length = Double.parseDouble(ffmpeg("ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "csv=p=0", mixes[0].getPath()));
		// The mix lasts the slice's whole seconds, within 0.2 s.
		assertEquals(seconds, length, 0.2);

		// A second later the result screen opens, and the process exits as written.
		SecurityManager previous = System.getSecurityManager();
		// A System.exit call now throws instead of ending the test JVM; every other check is
		// allowed, so installing and restoring the manager still works.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// 999 ms into the delay nothing has been started yet.
			runMainLooperFor(Duration.ofMillis(999));
			assertNull(shadowOf(activity).getNextStartedActivity());
			// The last millisecond reaches the 1 s mark, and the delayed task exits; fail runs
			// only if no exit happens.
			runMainLooperFor(Duration.ofMillis(1));
			fail("the process should exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally, so later tests run without the exit check.
			System.setSecurityManager(previous);
		}
		// The intent is recorded even though the task ended in an exit, so the screen was started
		// before the exit call.
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(mixes[0].getPath(), result.getStringExtra("videofilename"));
	}

	@Test
	public void aSliceUnderOneSecondShowsTheLengthDialog() throws Exception {
		start("/sdcard/clip.mp4", 5000);
		pickAudio("/sdcard/sine.m4a", 5000);
		// About a tenth of the track, roughly 500 ms of the 5000, which is under the one-second
		// minimum.
		drag(bar, x(5000, 5000), x(0, 5000) + bar.getWidth() / 10f);
		assertTrue(bar.getRightProgress() - bar.getLeftProgress() < 1000);

		activity.findViewById(R.id.btnCreateVideo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Video length is 0, please check again",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No mix is scanned and the result screen is not on its way.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		// openResultScreen is not posted to the handler, so nothing opens later either.
		assertFalse(activity.handler.hasCallbacks(activity.openResultScreen));
	}

	@Test
	public void keepsItsStateWhenTheDeviceTurns() throws Exception {
		start("/sdcard/clip.mp4", 5000);
		drag(bar, x(5000, 5000), x(3500, 5000));
		// The field is private and read by reflection.
		VideoPlayerState state = ReflectionHelpers.getField(activity, "videoPlayerState");

		controller.recreate();
		VideoPlayerState kept = ReflectionHelpers.getField(controller.get(), "videoPlayerState");
		// recreate rebuilds the activity as a rotation would, and the very same state object, not
		// a copy, reaches the new instance.
		assertSame(state, kept);
		assertEquals("/sdcard/clip.mp4", kept.getFilename());
		assertEquals(bar.getRightProgress(), kept.getStop());
	}

	@Test
	public void backGoesToTheMainScreen() throws Exception {
		start("/sdcard/clip.mp4", 5000);
		activity.onBackPressed();
		// Back starts the main screen explicitly and finishes this one.
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
