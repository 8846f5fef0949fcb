/*
 * Entry screen: lists videos whose file path contains the app folder name, ordered by date taken
 * with the latest first, and offers a button to pick any video from the gallery and a button to
 * share the app. A picked video's content URI is resolved to a file path and passed to
 * AddMusicActivity as videoFilePath, while a tap on a listed video opens VideoViewActivity through
 * the adapter. onCreate sets mContext and the image loader before starting the list task, which
 * uses both.
 */
package music.video.edit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;

import com.appnext.appnextsdk.Appnext;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.videofor.musically.R;

import java.util.Random;

public class MainActivity extends Activity {

	public static final int RESULT_LOAD_VIDEO = 1;

	Context mContext;
	ImageLoader imgLoader;
	Button btnStart;
	Dialog dialog;
	public Animation anim;

	View.OnClickListener onclickStart = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The pick result comes back in onActivityResult under RESULT_LOAD_VIDEO.
			Intent gallery = new Intent(Intent.ACTION_PICK, null);
			gallery.setType("video/*");
			startActivityForResult(gallery, RESULT_LOAD_VIDEO);
		}
	};

	View.OnClickListener onclickShareApp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				shareIntent
						.putExtra(Intent.EXTRA_TEXT,
								"\nAdd Audio to Video..\n\nhttps://play.google.com/store/apps/details?id="
										+ getPackageName());
				startActivity(Intent.createChooser(shareIntent, "Share Application"));
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Queries the media store off the main thread and hands the cursor to the list; the progress
	 * dialog is shown before the query and dismissed after it.
	 */
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {
		Cursor ecursor = null;
		ProgressDialog pd = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Wrapping the folder name in % lets the LIKE match it anywhere in the stored path,
			// not only as a whole path.
			String folder = "%" + getResources().getString(R.string.app_folder_name) + "%";
			String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED, };
			String selectionArgs[] = { folder };
			String selection = MediaStore.Video.Media.DATA + " like ? ";
			// managedQuery leaves the cursor's lifecycle to the activity, so the cursor is not
			// closed here.
			ecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
					MediaStore.Video.Media.DATE_TAKEN + " DESC");
			// The result of moveToFirst is ignored, so an empty query still returns true and gives
			// the list an empty adapter.
			ecursor.moveToFirst();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null && pd.isShowing())
				pd.dismiss();

			((ListView) findViewById(R.id.lvVideos)).setAdapter(new MyVideoCursorAdapter(mContext, R.layout.row_video_listadapter, ecursor, imgLoader));
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(mContext);
			pd.setMessage("Loading Videos...");
			pd.setCancelable(false);
			pd.show();
		};

	}

	private void findViews() {

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(onclickStart);
		findViewById(R.id.btnShareApp).setOnClickListener(onclickShareApp);

	}

	private void initImageLoader() {

		// These defaults cache thumbnails in memory and on disk, decode them as RGB_565 and fade
		// them in over 400 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESULT_LOAD_VIDEO:
			// A cancelled pick or missing result data does nothing.
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedVideo = data.getData();
				String[] filePathColumn = { MediaStore.Video.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
				if (cursor == null) break;
				// Stops when no row comes back or the provider has no DATA column, closing the
				// cursor first.
				if (!cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) { cursor.close(); break; }

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String videoPath = cursor.getString(columnIndex);
				cursor.close();

				Intent intent = new Intent(this, AddMusicActivity.class);
				intent.putExtra("videoFilePath", videoPath);
				startActivity(intent);

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		Appnext appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");
		appnext.showBubble();
		new Random().nextInt(100);
		mContext = this;
		initImageLoader();
		findViews();

		new loadCursordata().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared loader's disk and memory caches when this activity is destroyed, so
		// thumbnails are decoded again on the next launch.
		if (imgLoader != null) {
			imgLoader.clearDiskCache();
			imgLoader.clearMemoryCache();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
}
