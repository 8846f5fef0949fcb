/*
 * Checks the main screen: its start button, the list of the app folder's videos ordered by date
 * taken, the video pick that leads to the add-music screen, and the share chooser. Videos are
 * empty files under external storage whose rows are put in the in-memory media store before the
 * activity starts, since the list is loaded when the screen comes up. Loading runs inline, and
 * start idles the main looper so the loaded cursor reaches the list before a test reads it.
 */
package music.video.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.videofor.musically.R;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The main screen as Android starts it; this class is also how the app is started here (README). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void registerMediaStore() {
		// Must come before start, since the screen queries the video table as it comes up.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// loadCursordata's background work runs at once; its result comes with the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Makes a file under external storage and gives the media store its row, as the scanner would. */
	static Uri addVideo(String folder, String name, long dateTaken) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		// The folder may not exist yet; an existing file is simply left as it is.
		file.getParentFile().mkdirs();
		file.createNewFile();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, file.getPath());
		row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		// Only this column orders the list, so tests pass explicit values instead of real times.
		row.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		// The application's resolver is used because no activity exists yet when rows are added.
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Delivers the result of the cursor load to the list.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startsWithItsStartButton() {
		assertTrue(start().findViewById(R.id.btnStart).isShown());
	}

	@Test
	public void listsTheAppFolderVideosNewestFirstAndOpensAClickedOne() throws Exception {
		String folder = RuntimeEnvironment.getApplication().getString(R.string.app_folder_name);
		// Rows go in out of date order, with one outside the app folder, so both the folder filter
		// and the newest-first sort are tested, not insertion order.
		addVideo(folder, "older.mp4", 1000);
		addVideo("Movies", "elsewhere.mp4", 3000);
		addVideo(folder, "newer.mp4", 2000);
		MainActivity activity = start();
		ListView list = activity.findViewById(R.id.lvVideos);

		assertEquals(2, list.getAdapter().getCount());
		String[] paths = new String[2];
		for (int i = 0; i < 2; i++) {
			// The adapter hands back its one cursor moved to that row, so the path is read before
			// the next getItem moves it again.
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			paths[i] = row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		}
		assertTrue(paths[0].endsWith(folder + "/newer.mp4"));
		assertTrue(paths[1].endsWith(folder + "/older.mp4"));

		// Row 1 is the older video; the list was laid out by setup, so its child views exist.
		list.getChildAt(1).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(paths[1], opened.getStringExtra("videofilename"));
	}

	@Test
	public void pickingAVideoOpensTheAddMusicScreenAndCancelledOrMissingPicksOpenNothing() throws Exception {
		Uri picked = addVideo("DCIM", "picked.mp4", 1000);
		MainActivity activity = start();
		activity.findViewById(R.id.btnStart).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("video/*", pick.getType());

		// A cancelled pick has no data and starts nothing.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The provider has no row for this pick.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999)));
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddMusicActivity.class.getName(), opened.getComponent().getClassName());
		// The path comes from the picked row's data column, under external storage.
		assertTrue(opened.getStringExtra("videoFilePath").endsWith("DCIM/picked.mp4"));
	}

	@Test
	public void sharesTheStoreLink() {
		MainActivity activity = start();
		activity.findViewById(R.id.btnShareApp).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual SEND intent in its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.videofor.musically"));
	}
}
