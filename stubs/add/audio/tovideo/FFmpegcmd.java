package add.audio.tovideo;

import java.io.IOException;

/**
 * Stand-in for the native ffmpeg library: runs Debian's ffmpeg program with the same command line
 * (it starts with "ffmpeg") and waits for it.
 */
public class FFmpegcmd {

	/** Returns ffmpeg's exit code, or -1 where the program could not be run. */
	public static int ffmpeg(String[] command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			process.getOutputStream().close();
			return process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
