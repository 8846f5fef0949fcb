/*
 * Binds each media store video row to a list item. It loads a thumbnail from the video's content
 * URI through the shared image loader and, on tap, opens VideoViewActivity with the row's file
 * path. Each view stores its row position as a tag so the click handler can move the shared cursor
 * back to that row.
 */
package music.video.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.videofor.musically.R;

public final class MyVideoCursorAdapter extends ResourceCursorAdapter {

	Context ctx;
	ImageLoader imageLoader;

	public MyVideoCursorAdapter(Context context, int layout, Cursor c, ImageLoader loader) {
		super(context, layout, c);
		this.ctx = context;
		this.imageLoader = loader;
	}

	private String getId(Cursor cursor) {
		int v_idnum_column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
		return cursor.getLong(v_idnum_column_index) + "";
	}

	private String getString(Cursor videocursor, String columnname) {
		int column_index = videocursor.getColumnIndexOrThrow(columnname);
		return videocursor.getString(column_index);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindView(View view, Context context, final Cursor cursor) {

		ImageView img = (ImageView) view.findViewById(R.id.thumbImage);
		// The content URI is the external video collection with the row id appended, and the image
		// loader receives it as a string.
		Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getId(cursor));

		// Options are rebuilt on every bind; they cache in memory and on disk, show the trans
		// colour resource for an empty URI and wait 100 ms before loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.trans)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer())
				.build();

		imageLoader.displayImage(videoUri.toString(), img, options);

		// The position is stored now because the cursor moves on as other rows bind, and the click
		// handler reads it back.
		view.setTag(cursor.getPosition());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag() + "");
				// Moves the adapter's shared cursor, which bindView also reads, before taking the
				// DATA path.
				cursor.moveToPosition(position);

				String filename = getString(cursor, MediaStore.Video.Media.DATA);

				Intent intent = new Intent(ctx, VideoViewActivity.class);
				intent.putExtra("videofilename", filename);
				ctx.startActivity(intent);
			}
		});

	}
}
