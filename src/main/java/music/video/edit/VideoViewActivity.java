/*
 * Plays one video file whose path arrives in the launching intent's "videofilename" extra, and
 * lets the user play or pause it, seek it, share it, delete it, or open a submissions page. Once
 * the VideoView is prepared, the seek bar's maximum is set to the duration in milliseconds, so bar
 * progress and playback position share one scale. While the video plays, seekrunnable reposts
 * itself every 500 ms to copy the position into the bar and the start label. isPlay records
 * whether playback has begun since the last prepare or completion, which decides whether a tap
 * restarts from zero or toggles pause. Deleting removes the file, then shows a two-second dialog
 * and returns to MainActivity, as the back button also does.
 */
package music.video.edit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.appnext.appnextsdk.Appnext;
import com.videofor.musically.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    VideoView videoview;
    ImageView iVFrame;
    SeekBar seekVideo;
    Button btnDelete, btnShare, btnPlayVideo;
    TextView tvVideoName;
    Button btnstarmusers;
    TextView tvStartVideo, tvEndVideo;
    /**
     * False after prepare, completion or a playback error; set true by the first play tap, after
     * which taps toggle pause instead of restarting.
     */
    boolean isPlay;
    /**
     * Length of the video in milliseconds, filled in by the prepared listener; also the seek bar's
     * maximum.
     */
    int duration = 0;
    /**
     * Shared by seekrunnable and runnableDelete, so removeCallbacks on this handler cancels
     * whichever of them is pending.
     */
    Handler handler = new Handler();
    OnClickListener onclickDeleteVideo = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Playback is paused and the position poller stopped before the file is removed.
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                    handler.removeCallbacks(seekrunnable);
                }
            }
            File file = new File(videoPath);
            if (file.exists())
                file.delete();
            String paths[] = {videoPath};
            // Asks the media scanner to re-examine the path, so media listings reflect the
            // deletion.
            MediaScannerConnection.scanFile(VideoViewActivity.this, paths,
                    null, null);
            pd = new ProgressDialog(VideoViewActivity.this);
            pd.setMessage("Deleting Video...");
            pd.show();
            // The dialog stays up for 2000 ms. Then runnableDelete dismisses it and goes back to
            // MainActivity.
            handler.postDelayed(runnableDelete, 2000);
        }
    };
    OnClickListener onclickbtnshareall = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Pausing first keeps the video from playing on behind the share chooser; the poller
            // is stopped because nothing is playing.
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                    handler.removeCallbacks(seekrunnable);
                }
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file:///" + videoPath));
            startActivity(Intent.createChooser(share, "Share Video"));

        }
    };
    OnClickListener onclickplayvideo = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Once started, a tap resumes and restarts polling if paused, or pauses and stops
            // polling if playing, showing the play button only while paused.
            if (isPlay) {

                if (videoview != null) {
                    if (!videoview.isPlaying()) {
                        videoview.start();
                        handler.postDelayed(seekrunnable, 500);
                        btnPlayVideo.setVisibility(View.GONE);
                    } else {
                        handler.removeCallbacks(seekrunnable);
                        videoview.pause();
                        btnPlayVideo.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // First tap since prepare or completion: seek to 0 because those callbacks leave
                // the player parked at 100 ms.
                isPlay = true;
                if (videoview != null) {
                    videoview.seekTo(0);
                    videoview.start();
                    handler.postDelayed(seekrunnable, 500);
                    btnPlayVideo.setVisibility(View.GONE);
                }
            }
        }
    };

    OnClickListener onclicksharevideo = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                    handler.removeCallbacks(seekrunnable);
                }
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(videoPath)));
            share.putExtra(Intent.EXTRA_TEXT, "video");
            startActivity(Intent.createChooser(share, "Where to Share?"));
        }
    };

    OnClickListener onclickstarmusers = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://submissions.example/submission"));
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Created on each delete tap and dismissed either by runnableDelete or by onDestroy.
     */
    ProgressDialog pd = null;
    Runnable runnableDelete = new Runnable() {

        @Override
        public void run() {
            // Dismissing here, before leaving, keeps the dialog from outliving the activity's
            // window.
            pd.dismiss();
            handler.removeCallbacks(runnableDelete);
            Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {

            // Polling ends by itself once playback stops, so a pause or completion needs no extra
            // cleanup; each play action posts it again.
            if (videoview.isPlaying()) {
                int currentseekpostion = videoview.getCurrentPosition();
                // Because the bar's maximum is the duration in ms, the position maps directly,
                // e.g. 30500 ms into a 61000 ms video puts the bar halfway.
                seekVideo.setProgress(currentseekpostion);

                try {
                    tvStartVideo.setText(formatTimeUnit(currentseekpostion));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(seekrunnable, 500);
            } else {
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Empty until onCreate reads the intent extra; every listener that deletes or shares uses this
     * path.
     */
    String videoPath = "";

    private void findViews() {
        // Each listener wired below reads the fields assigned here, so findViews must run before
        // the video is prepared.
        videoview = (VideoView) findViewById(R.id.squarevideo);
        iVFrame = (ImageView) findViewById(R.id.ivVFrame);
        iVFrame.setOnClickListener(onclickplayvideo);
        btnShare = (Button) findViewById(R.id.btnShareVideo);
        btnShare.setOnClickListener(onclickbtnshareall);
        btnDelete = (Button) findViewById(R.id.buttonDelete);
        btnDelete.setOnClickListener(onclickDeleteVideo);
        seekVideo = (SeekBar) findViewById(R.id.sbVideo);
        seekVideo.setOnSeekBarChangeListener(this);
        tvStartVideo = (TextView) findViewById(R.id.tvStartVideo);
        tvEndVideo = (TextView) findViewById(R.id.tvEndVideo);
        btnPlayVideo = (Button) findViewById(R.id.btnPlayVideo);
        btnPlayVideo.setOnClickListener(onclickplayvideo);
        btnstarmusers = (Button) findViewById(R.id.btnstarmusers);
        btnstarmusers.setOnClickListener(onclickstarmusers);
    }

    // Formats a time in milliseconds as mm:ss.
    @SuppressLint({"NewApi", "DefaultLocale"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatTimeUnit(long millis) throws ParseException {
        // Seconds are what is left after whole minutes, e.g. 125000 ms gives 2 minutes and 125 -
        // 120 = 5 seconds, so "02:05"; minutes are not capped, so 3725000 ms gives "62:05".
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(millis)));
    }

    @Override
    public void onBackPressed() {

        // Pauses so the video stops before returning to MainActivity; the default back handling is
        // not called, so this intent is how the screen is left.
        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
            }
        }
        Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity and removes the activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview_layout);
        Appnext sdk = new Appnext(this);
        sdk.setAppID("YOUR_APPNEXT_APP_ID");
        sdk.showBubble();

        Toast.makeText(
                VideoViewActivity.this,
                "Video output file is located at: " + videoPath,
                Toast.LENGTH_LONG
        );


        Handler imageviewhandler = new Handler();
        imageviewhandler.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 2000);
        Intent i = getIntent();
        // May be null if the extra is missing; the path is used as-is by the player, delete and
        // share.
        videoPath = i.getStringExtra("videofilename");
        Toast.makeText(VideoViewActivity.this,
                "Video output file is located at: " + videoPath,
                Toast.LENGTH_LONG).show();
        findViews();
        // Preparation happens asynchronously; the listeners below drive the bar, labels and isPlay
        // once it completes.
        videoview.setVideoPath(videoPath);
        videoview.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                isPlay = false;
                Toast.makeText(getApplicationContext(),
                        "Video Player Not Supproting", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        videoview.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {

                // Called once the player is ready: resets isPlay so the next tap starts from zero,
                // and sizes the bar to the duration.
                isPlay = false;

                duration = videoview.getDuration();

                seekVideo.setMax(duration);
                seekVideo.setProgress(0);
                // Parks the player at 100 ms so a frame near the start is shown while stopped.
                videoview.seekTo(100);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText(formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        videoview.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Restores the idle state prepare leaves behind: play button shown, bar and label
                // at zero, player at 100 ms and polling cancelled.
                btnPlayVideo.setVisibility(View.VISIBLE);
                seekVideo.setProgress(0);
                videoview.seekTo(100);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);

                isPlay = false;

            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancels a pending delete callback and closes its dialog so neither runs against a
        // destroyed activity.
        handler.removeCallbacks(runnableDelete);
        if (pd != null && pd.isShowing()) pd.dismiss();

        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromsb) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        // Seeking happens only when the user lifts the finger, because onProgressChanged does
        // nothing; the progress is already in milliseconds, so it is passed straight to seekTo.
        int seekProgress = sb.getProgress();
        videoview.seekTo(seekProgress);
        try {
            tvStartVideo.setText(formatTimeUnit(seekProgress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
