/*
 * Lets the user trim a video with one slider, pick an audio track from the device's media store,
 * set where that track starts with a second slider, and then run an ffmpeg command that writes the
 * two together into an mkv file. onCreate restores or reads the video path, findViews wires the
 * buttons, and initVideoView sets up the video slider once the video is prepared. onActivityResult
 * loads the picked track into mPlayer. StateObserver polls every 50 ms during preview to move the
 * playing thumbs and stop at the right handle. MixAudioToVideo builds and runs the command behind
 * a progress dialog, then openResultScreen hands the output path to VideoViewActivity.
 */
package music.video.edit;

import add.audio.tovideo.FFmpegcmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.videofor.musically.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AddMusicActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int RESULT_LOAD_AUDIO = 1;
	/**
	 * outputPath is set in doInBackground and read later by onPostExecute and openResultScreen.
	 * audioPathName holds the filesystem path from the DATA column and is reset to an empty string
	 * by onclickClearMusic.
	 */
	String  outputPath, audioPathName;
	Context mContext;
	AudioSliceSeekBar audioSliceSeekbar;
	Uri selectedAudio;
	LinearLayout ll;
	VideoView videoView;
	ImageView imgScreen;
	VideoSliceSeekBar videoSliceSeekBar;
	View videoControlBtn;
	/**
	 * Player for the picked track. It is null until a track is picked and goes back to null after
	 * a clear or destroy.
	 */
	MediaPlayer mPlayer;
	Button btnCreateVideo, openAudioGallary , btnMusicClear;
	/**
	 * Created while the activity is built on the main thread, so the runnable openResultScreen
	 * posted here runs on the UI thread.
	 */
	Handler handler = new Handler();
	private TextView textViewLeft, textViewRight,tvStartAudio ,tvEndAudio, tvAudTitle;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing frees the player's native resources, and nulling it keeps the null checks
		// elsewhere from touching a released player.
		if(mPlayer != null){ mPlayer.release(); mPlayer = null; }
	}


	/**
	 * Must run after setContentView. The three listener fields it attaches are field initializers,
	 * so they already exist by the time onCreate calls this.
	 */
	private void findViews() {
		this.textViewLeft = (TextView) findViewById(R.id.left_pointer);
		this.textViewRight = (TextView) findViewById(R.id.right_pointer);
		this.audioSliceSeekbar = (AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
		this.videoSliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seekBar1);
		this.videoView = (VideoView) findViewById(R.id.videoView1);
		this.imgScreen = (ImageView) findViewById(R.id.ivScreen);
		this.videoControlBtn = findViewById(R.id.btnPlayVideo);
		this.ll = (LinearLayout) findViewById(R.id.llLinear);
		this.tvStartAudio = (TextView) findViewById(R.id.tvStartAudio);
		this.tvEndAudio = (TextView) findViewById(R.id.tvEndAudio);
		this.tvAudTitle = (TextView) findViewById(R.id.tvAudioTitle);
		this.openAudioGallary = (Button) findViewById(R.id.btnAudioSelection);
		this.openAudioGallary.setOnClickListener(openAudioGallaryFromSdCard);
		this.btnCreateVideo = (Button) findViewById(R.id.btnCreateVideo);
		this.btnCreateVideo.setOnClickListener(mixAudioToVideo);
		this.btnMusicClear = (Button) findViewById(R.id.btnClearMusic);
		this.btnMusicClear.setOnClickListener(onclickClearMusic);

	}
	/**
	 * Folds hours into minutes and ignores the flag: 125000 ms gives 2 minutes and 125 - 120 = 5
	 * seconds, so "02:05", while 3700000 ms gives "61:40". android.net.ParseException is
	 * unchecked, so callers need not catch it.
	 */
	@SuppressLint("NewApi")
	public static String formatTimeUnit(long millis, boolean useMilliSeconds) throws ParseException {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
				);
	}

	/**
	 * Gives the same output as formatTimeUnit without the flag.
	 */
	@SuppressLint("NewApi")
	public static String formatTimeUnit1(long millis) throws ParseException {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
				);
	}

	/**
	 * Seconds are taken from the total minutes, so minutes over 60 do not skew them. For 3725000
	 * ms, hours = 1, minutes = 62 and seconds = (3725000 - 3720000) / 1000 = 5, giving "01:02:05"
	 * with the flag and "1:2:05" without it. Hours always appear, even when zero.
	 */
	public static String getTimeForTrackFormat(int timeInMillis, boolean displayMilliSeconds) {

		int newHrs, newMin, newSec;

		newHrs = timeInMillis / (60 * 60 * 1000);
		newMin = timeInMillis / (60 * 1000);
		newSec = (timeInMillis - (newMin * 1000 * 60)) / 1000;

		String strHrs = ((displayMilliSeconds && newHrs < 10) ? "0" : "") + newHrs + ":";
		String strMin = ((displayMilliSeconds && newMin % 60 < 10) ? "0" : "") + newMin % 60 + ":";
		String strSec = (newSec < 10) ? "0" + newSec : newSec + "";

		return strHrs + strMin + strSec;

	}

	/**
	 * The prepared listener is set before setVideoPath, so the slider range and play button are
	 * only wired once the duration is known. Any exception during setup is swallowed.
	 */
	private void initVideoView() {
		try {
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {

					videoSliceSeekBar
					.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

						@Override
						public void SeekBarValueChanged(int leftThumb,
								int rightThumb) {
							// The video seeks only while the slider reports thumb 1 as selected,
							// so the frame follows the left handle as it is dragged.
							if (videoSliceSeekBar.getSelectedThumb() == 1) {
								videoView.seekTo(videoSliceSeekBar.getLeftProgress());
							}

							textViewLeft.setText(formatTimeUnit(leftThumb, true));
							textViewRight.setText(formatTimeUnit(rightThumb, true));

							// These stored bounds are what doInBackground later reads through
							// getStart and getDuration.
							videoPlayerState.setStart(leftThumb);
							videoPlayerState.setStop(rightThumb);

							//Audio 

							if(mPlayer != null && mPlayer.isPlaying()){
								mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
								audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
								mPlayer.start();
							}
							

							// The video's own sound is muted inside this callback, so muting takes
							// effect once the slider first reports a change.
							mp.setVolume(0f, 0f);
						}
					});
					// The slider spans 0 to the full duration in milliseconds, starting fully open
					// with no minimum gap between the handles.
					videoSliceSeekBar.setMaxValue(mp.getDuration());
					videoSliceSeekBar.setLeftProgress(0);
					videoSliceSeekBar.setRightProgress(mp.getDuration());
					videoSliceSeekBar.setProgressMinDiff(0);
					videoControlBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Starting the audio first makes mPlayer.isPlaying() true. That lets
							// performVideoViewClick rewind it to the audio left handle in its
							// start branch, or pause it in its pause branch.
							if(mPlayer != null){
								mPlayer.start();
							}

							// previewPlaying is true while the preview plays. The play button is hidden
							// then and shown again when it stops.
							if(previewPlaying == false) {
								videoControlBtn.setVisibility(View.GONE);
								previewPlaying = true;
							} else if(previewPlaying == true) {
								videoControlBtn.setVisibility(View.VISIBLE);
								previewPlaying = false;
							}
							performVideoViewClick();
						}
					});
				}
			});
			videoView.setVideoPath(videoPlayerState.getFilename()); // String should be file path which you want play
			
			// A touch while the preview plays pauses both players and brings back the play button.
			// Returning true consumes every touch on the video.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(previewPlaying == true){
					videoView.pause();
					if(mPlayer != null){
						mPlayer.pause();
					}
					previewPlaying = false;
					videoControlBtn.setVisibility(View.VISIBLE);
					}
					return true;
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the preview. The start branch always begins at the left handle and starts
	 * StateObserver, which is what later stops playback at the right handle.
	 */
	private void performVideoViewClick() {
		if (videoView.isPlaying()) {
			videoView.pause();
			videoSliceSeekBar.setSliceBlocked(true);
			videoSliceSeekBar.removeVideoStatusThumb();

			if(mPlayer != null && mPlayer.isPlaying()){
				mPlayer.pause();
				audioSliceSeekbar.setSliceBlocked(true);
				audioSliceSeekbar.removeVideoStatusThumb();
			}

		}
		else {
			videoView.seekTo(videoSliceSeekBar.getLeftProgress());
			videoView.start();
			videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
					.getLeftProgress());
			videoStateObserver.startVideoProgressObserving();

			if(mPlayer != null && mPlayer.isPlaying()){
				mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
				audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
				mPlayer.start();
			}
		}
	}


	Uri uri = null;


	/**
	 * The audio controls are shown before the query. A failed lookup then hides them again through
	 * onclickClearMusic.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// When an audio file is picked
		if (reqCode == RESULT_LOAD_AUDIO && resultCode == RESULT_OK && null != data) {
			ll.setVisibility(View.VISIBLE);
			openAudioGallary.setVisibility(View.GONE);
			tvStartAudio.setVisibility(View.VISIBLE);
			tvEndAudio.setVisibility(View.VISIBLE);
			tvAudTitle.setVisibility(View.VISIBLE);
			btnCreateVideo.setVisibility(View.VISIBLE);
			selectedAudio = data.getData();

			// The DATA column yields the filesystem path that both MediaPlayer.setDataSource and
			// the ffmpeg command take as input.
			String[] filePathColumn = { MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedAudio, filePathColumn, null, null, null);
			// Move to first row. A pick with no cursor, row or path column is cleared as if no music was picked.
			if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
				if (cursor != null) cursor.close();
				onclickClearMusic.onClick(null);
				return;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			audioPathName = cursor.getString(columnIndex);
			int nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
			String name = cursor.getString(nameIndex);
			tvAudTitle.setText(name);
			cursor.close();

			// A new player is created on each pick. Preparation failures are only printed, which
			// leaves the player unprepared.
			mPlayer = new MediaPlayer();
			try{
				mPlayer.setDataSource(audioPathName);
				mPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Once the track is prepared, the audio slider is sized to its duration and the end
			// label shows that duration.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					audioSliceSeekbar.setSeekBarChangeListener(new AudioSliceSeekBar.SeekBarChangeListener() {

						@Override
						public void SeekBarValueChanged(int leftThumb,
								int rightThumb) {
							// The audio seeks only while the audio slider reports thumb 1,
							// mirroring the video slider's behaviour.
							if (audioSliceSeekbar.getSelectedThumb() == 1) {
								mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
							}
							tvStartAudio.setText(formatTimeUnit(leftThumb, true));
							tvEndAudio.setText(formatTimeUnit(rightThumb, true));

							//Video
							if (videoView != null && videoView.isPlaying()){

								videoView.seekTo(videoSliceSeekBar.getLeftProgress());
								videoView.start();
								videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
										.getLeftProgress());
								videoStateObserver.startVideoProgressObserving();
							}
						}

					});
					audioSliceSeekbar.setMaxValue(mp.getDuration());
					audioSliceSeekbar.setLeftProgress(0);
					audioSliceSeekbar.setRightProgress(mp.getDuration());
					audioSliceSeekbar.setProgressMinDiff(0);
					tvStartAudio.setText("00:00");
					try {
						tvEndAudio.setText(formatTimeUnit1(mp.getDuration()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			// Returning true marks the error as handled, so MediaPlayer does not go on to call an
			// OnCompletionListener.
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return true;
				}
			});

		}

	}



	/**
	 * The previews are paused only when the view is the create button, but a new mix task starts
	 * on every click.
	 */
	View.OnClickListener mixAudioToVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnCreateVideo) {	
				if(videoView != null && videoView.isPlaying()){	videoView.pause(); }
				if(mPlayer != null && mPlayer.isPlaying()){ mPlayer.pause(); }
				

			} 
			new MixAudioToVideo().execute();
		}
	};

	/**
	 * onActivityResult calls this with a null view, which works because the view argument is never
	 * read. It puts the pick button back, hides the audio controls and releases the player.
	 */
	View.OnClickListener onclickClearMusic = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(videoView != null && videoView.isPlaying()){
				videoView.pause(); 
				videoControlBtn.setVisibility(View.VISIBLE);
				previewPlaying = false;
			}
			audioPathName = "";
			btnCreateVideo.setVisibility(View.GONE);
			openAudioGallary.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);

			if(mPlayer != null){ if(mPlayer.isPlaying()){ mPlayer.pause(); } mPlayer.release(); mPlayer =null;}
		}
	};

	/**
	 * Opens the system audio picker. Its result comes back through onActivityResult under
	 * RESULT_LOAD_AUDIO.
	 */
	View.OnClickListener openAudioGallaryFromSdCard = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(videoView != null && videoView.isPlaying()){
				videoView.pause(); 
				videoControlBtn.setVisibility(View.VISIBLE);
				previewPlaying = false;
			}
			Intent i = new Intent( Intent.ACTION_PICK,
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(i, RESULT_LOAD_AUDIO);

		}
	};

	/**
	 * Created in onPreExecute, cancelled in onPostExecute, and dismissed by openResultScreen if it
	 * is still showing.
	 */
	ProgressDialog pd = null;
	Boolean previewPlaying = false;

	/**
	 * onPreExecute shows the dialog and doInBackground builds and runs the command off the UI
	 * thread. onPostExecute either cancels the dialog or schedules the result screen.
	 */
	class MixAudioToVideo extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// The output folder sits under external storage and is named by a string resource. It
			// is created when it is missing.
			outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +getResources().getString(R.string.app_folder_name);
			File folder = new File(outputPath);
			if (!folder.exists())			
			{			
				folder.mkdirs();

			}

			// A millisecond timestamp keeps each output name distinct, for example
			// Mix_<millis>.mkv.
			outputPath = folder.getAbsolutePath() + "/Mix_" + System.currentTimeMillis() + ".mkv";

			// Integer division drops the fraction, so a 12750 ms start becomes 12 s. A selection
			// shorter than 1000 ms gives durationT 0 and takes the error path.
			int videoStart = videoPlayerState.getStart() / 1000;
			int durationT = videoPlayerState.getDuration() / 1000; 

			// doInBackground runs off the UI thread, so the dialog is posted with runOnUiThread.
			// Its OK button finishes the activity. No mix is made then.
			if(durationT==0) {
				runOnUiThread(new Runnable() {
					public void run() {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								AddMusicActivity.this);

						// set title
						alertDialogBuilder.setTitle("Error");

						// set dialog message
						alertDialogBuilder
						.setMessage("Video length is 0, please check again")
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								finish();
							}
						});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}
				});
				return false;
			}

			// The audio offset is also cut to whole seconds: a left handle at 4999 ms gives 4.
			int 	audioStart = audioSliceSeekbar != null ? audioSliceSeekbar.getLeftProgress() : 0;
			audioStart = audioStart / 1000;
			String inputFile = videoPlayerState.getFilename();

			final String outvideo = outputPath;

	        // Each -ss placed before an -i seeks that input, and -t limits the video input to the
	        // trimmed length. The command maps the first stream of each input, copies both without
	        // re-encoding, repeats the length limit on the output, and uses -y to overwrite an
	        // existing file.
	        String[] adjusted_command = {"ffmpeg",
	                "-y",
	                "-ss",
	                videoStart+"",
	                "-t",
	                durationT+"",
	                "-i",
	                inputFile,
	                "-ss",
	                audioStart+"", 
	                "-i",
	                audioPathName,
	                "-map",
	                "0:0",
	                "-map",
	                "1:0",
	                "-acodec",
	                "copy", 
	                "-vcodec",
	                "copy",
	                "-preset",
	                "ultrafast",
	                "-ss",
	                "0",
	                "-t",
	                durationT+"",
	                outvideo
	        };
	        
			// The task returns true once this call returns, and nothing here inspects the outcome.
			FFmpegcmd.ffmpeg(adjusted_command);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On the zero-length path the error dialog has already been posted, so only the
				// progress dialog is closed.
				if (!result) { pd.cancel(); return; }
				// openResultScreen opens the result screen one second after the mix returns.
				handler.postDelayed(openResultScreen, 1000);

				// Scanning registers the new file with the media store so other apps can find it.
				MediaScannerConnection.scanFile(mContext,
						new String[] { outputPath },
						new String[] { "mkv"}, null);

				pd.cancel();
			}

			@Override
			protected void onPreExecute() {

				// mContext is the activity itself, set in onCreate before any click can start this
				// task.
				pd = new ProgressDialog(mContext);
				pd.setMessage("Adding Audio...");
				pd.setCancelable(false);
				pd.show();			
			}

		}

		/**
		 * Posted from onPostExecute. It starts VideoViewActivity with the output path, then ends
		 * the whole process with System.exit(0).
		 */
		Runnable openResultScreen = new Runnable() {

			@Override
			public void run() {

				if(pd != null && pd.isShowing())
					pd.dismiss();

				// This drops any other pending post of this runnable, so the result screen is not
				// opened twice.
				handler.removeCallbacks(openResultScreen);

				Intent intent = new Intent(AddMusicActivity.this, VideoViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videofilename", outputPath);
				startActivity(intent);
				System.exit(0);
			}
		};


		/**
		 * Pauses the previews, clears the keep-screen-on flag, and returns to MainActivity with
		 * clear-top before finishing.
		 */
		@Override
		public void onBackPressed() {
			if(videoView != null && videoView.isPlaying()){
				videoView.pause();  
				if(mPlayer != null){ mPlayer.pause(); }
			}
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			this.finish();	
		}

		/**
		 * Hands the state object across a configuration change so onCreate can reuse the filename
		 * and trim bounds instead of reading the intent again.
		 */
		@Override
		public Object onRetainNonConfigurationInstance() {
			return videoPlayerState;
		}

		private VideoPlayerState videoPlayerState = new VideoPlayerState();
		/**
		 * Created on the main thread as a field, so its messages and posts run on the UI thread.
		 */
		private StateObserver videoStateObserver = new StateObserver();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addmusic_layout);

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 2000);


			mContext = this;

			findViews();

			// On a fresh start the intent must carry the "videoFilePath" extra, because extras is
			// dereferenced without a check.
			Object lastInstance = getLastNonConfigurationInstance();
			if (lastInstance != null) {
				videoPlayerState = (VideoPlayerState) lastInstance;
			} else {
				Bundle extras = getIntent().getExtras();
				videoPlayerState.setFilename(extras.getString("videoFilePath"));
			}

			initVideoView();
		}

		/**
		 * Each message updates both playing thumbs and then either schedules the next tick or
		 * stops the preview.
		 */
		private class StateObserver extends Handler {

			/**
			 * Guards against queuing more than one message. It is cleared when a message is
			 * handled, so repeated start calls between ticks send only one message.
			 */
			private boolean alreadyStarted = false;
			private Runnable observerWork = new Runnable() {
				@Override
				public void run() {
					startVideoProgressObserving();
				}
			};

			private void startVideoProgressObserving() {
				if (!alreadyStarted) {
					alreadyStarted = true;
					sendEmptyMessage(0);
				}
			}

			@Override
			public void handleMessage(Message msg) {
				alreadyStarted = false;

				videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
				
				if(mPlayer != null && mPlayer.isPlaying())
				audioSliceSeekbar.videoPlayingProgress(mPlayer.getCurrentPosition());

				// Polling continues every 50 ms while the video plays below the right handle. With
				// the right handle at 8000 ms, a position of 7980 schedules another tick, while
				// 8030 pauses the preview.
				if (videoView.isPlaying()
						&& videoView.getCurrentPosition() < videoSliceSeekBar
						.getRightProgress()) {
					postDelayed(observerWork, 50);
				}
				else {
					// Reaching the right handle pauses the video, shows the play button and
					// unblocks the sliders. The audio is paused too when it is playing.
					if (videoView.isPlaying()){ videoView.pause();  videoControlBtn.setVisibility(View.VISIBLE);
					previewPlaying = false;}
					videoSliceSeekBar.setSliceBlocked(false);
					videoSliceSeekBar.removeVideoStatusThumb();

					if(mPlayer != null && mPlayer.isPlaying()){
						mPlayer.pause();
						audioSliceSeekbar.setSliceBlocked(false);
						audioSliceSeekbar.removeVideoStatusThumb();
					}
				}
			}

		}



	}
