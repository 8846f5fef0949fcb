/*
 * Adds no behaviour of its own: it keeps AudioSliceSeekBar's range bar, touch handling and
 * listener, and only passes each constructor's arguments through to it.
 */
package music.video.edit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video slice bar: the same range bar as AudioSliceSeekBar, SeekBarChangeListener included.
 */
public class VideoSliceSeekBar extends AudioSliceSeekBar {

    public VideoSliceSeekBar(Context context) {
        super(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
