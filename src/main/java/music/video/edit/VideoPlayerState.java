/*
 * A mutable holder for a clip's file name, a message text, a current time and a start-stop range;
 * the duration is stop minus start, and the range is valid only when stop exceeds start.
 */
package music.video.edit;

public class VideoPlayerState {
	private String filename;
	private String messageText;
	private int currentTime = 0;
	private int start = 0;
	private int stop = 0;

	public int getCurrentTime() {
		return currentTime;
	}

	public int getDuration() {
		// e.g. start 2000 and stop 5000 give 3000; the result is negative when stop precedes
		// start.
		return (stop - start);
	}

	public String getFilename() {
		return filename;
	}

	public String getMessageText() {
		return messageText;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}

	public boolean isValid() {
		if (stop > start) {
			return true;
		}
		return false;
	}

	public void reset() {
		// Clears only the range, while the filename, message and current time keep their values.
		this.stop = 0;
		this.start = 0;
	}

	public void setCurrentTime(int in_currentTime) {
		this.currentTime = in_currentTime;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setStart(int in_start) {
		this.start = in_start;
	}

	public void setStop(int in_stop) {
		this.stop = in_stop;
	}
}
