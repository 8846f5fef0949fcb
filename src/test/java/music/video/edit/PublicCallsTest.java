/*
 * Checks static helpers without any screen: the lowest free mix file name in the MixAudioVideo
 * folder and the activities' time label formats.
 */
package music.video.edit;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void targetFileNameIsTheFirstFreeMixName() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "MixAudioVideo");
		// With no folder or files yet, numbering starts at 000.
		assertEquals(new File(folder, "mix-000-song.mp3").getPath(), FileUtils.getTargetFileName("/music/song.mp3"));

		folder.mkdirs();
		new File(folder, "mix-000-song.mp3").createNewFile();
		new File(folder, "mix-001-song.mp3").createNewFile();
		new File(folder, "mix-003-song.mp3").createNewFile();
		// With 000, 001 and 003 taken, the gap at 002 is used rather than a number after the
		// highest.
		assertEquals(new File(folder, "mix-002-song.mp3").getPath(), FileUtils.getTargetFileName("/music/song.mp3"));
	}

	@Test
	public void timeLabels() {
		assertEquals("02:05", AddMusicActivity.formatTimeUnit(125000, true));
		assertEquals("00:59", AddMusicActivity.formatTimeUnit1(59999));
		assertEquals("00:02:05", AddMusicActivity.getTimeForTrackFormat(125000, true));
		assertEquals("0:2:05", AddMusicActivity.getTimeForTrackFormat(125000, false));
		// 3725000 ms is 62 minutes 5 seconds; minutes do not roll over into hours.
		assertEquals("62:05", VideoViewActivity.formatTimeUnit(3725000));
	}
}
