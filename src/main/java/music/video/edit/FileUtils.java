/*
 * Builds a free output path in the MixAudioVideo folder of external storage for a source file,
 * named mix-NNN-<source name> with the lowest three-digit counter that no existing file in that
 * folder uses.
 */
package music.video.edit;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils {
	public static String getTargetFileName(final String filePath) {
		String newPath = "";
		// Only the last path segment is used, so sources with the same name in different folders
		// share one counter sequence.
		final String sourceName = new File(filePath).getAbsoluteFile().getName();
		FilenameFilter filefilter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				// Only names that start with mix- and end with the source's name count as taken.
				if (filename != null && (filename.startsWith("mix-") && filename.endsWith(sourceName)))
					return true;
				else
					return false;
			}
		};
		String[] mFilelist = new File(Environment.getExternalStorageDirectory() + "/MixAudioVideo").getAbsoluteFile()
				.list(filefilter);
		int counter = 0;
		// list() returns null when the folder does not exist yet
		List<String> mfiles = mFilelist == null ? Collections.<String>emptyList() : Arrays.asList(mFilelist);
		// pick the first "mix-NNN-<name>" that is not taken yet
		while (true) {
			// Counter 0 gives mix-000-clip.mp4; past 999 the format widens to four digits, e.g.
			// mix-1000-clip.mp4.
			String tempFileName = "mix-" + String.format("%03d", counter++) + "-" + sourceName;
			if (!mfiles.contains(tempFileName)) {
				newPath = new File(Environment.getExternalStorageDirectory() + "/MixAudioVideo", tempFileName).getPath();
				break;
			}
		}

		return newPath;

	}
}
