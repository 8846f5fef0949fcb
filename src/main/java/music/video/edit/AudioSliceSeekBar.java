/*
 * A horizontal range selector drawn on an ImageView: two slice thumbs mark a left and a right
 * position on a padded track, and an optional marker shows the current playback point. Positions
 * are kept as pixel x coordinates. calculateCoords turns progress values into x, and
 * calculateThumbValue turns x back into values, but only when a listener is set. Touch drags and
 * the setters both move the x fields and then go through notifySeekBarValueChanged, which clamps
 * the positions into the track, redraws and reports the values. init runs on window focus and
 * whenever a thumb bitmap changes; it lays out vertical positions and the default full-width
 * selection, so it needs a measured view size.
 */
package music.video.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.videofor.musically.R;

public class AudioSliceSeekBar extends ImageView {

    /**
     * Codes held in selectedThumb that say which thumb a drag moves, with 0 meaning none.
     */
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;
    private static final int SELECT_THUMB_NON = 0;
    /**
     * When true, touches are ignored and the slice thumbs are not drawn, though the coloured bars
     * still are.
     */
    private boolean blocked;
    /**
     * Set by videoPlayingProgress and cleared by removeVideoStatusThumb; onDraw paints the
     * playback marker only while it is true.
     */
    private boolean isVideoStatusDisplay;
    /**
     * Progress value that maps to the right end of the track, while value 0 maps to the left end.
     */
    private int maxValue = 100;
    private int progressBottom;
    private int progressColor = getResources().getColor(R.color.red_light);
    /**
     * Half the bar thickness in pixels; init centres the bar vertically with this much above and
     * below the middle.
     */
    private int progressHalfHeight = 2;
    /**
     * Smallest gap, in progress units, that the setters accept between the two values; touch drags
     * do not check it.
     */
    private int progressMinDiff = 15;
    private int progressTop;
    private int secondaryProgressColor = getResources().getColor(R.color.cyan_light);
    private int selectedThumb;
    private int thumbCurrentVideoPositionHalfWidth;
    private int thumbCurrentVideoPositionX;
    private int thumbCurrentVideoPositionY;
    /**
     * Inset in pixels at each end of the track; notifySeekBarValueChanged clamps thumb x values
     * into [padding, width - padding].
     */
    private int thumbPadding;
    private int thumbSliceHalfWidth;
    /**
     * Progress values are derived from the x fields below and change only when calculateThumbValue
     * runs.
     */
    private int thumbSliceLeftValue;
    /**
     * Thumb centres in pixels; init reads a 0 here as a thumb that has not been placed yet.
     */
    private int thumbSliceLeftX;
    private int thumbSliceRightValue;
    private int thumbSliceRightX;
    private int thumbSliceY;
    private Bitmap thumbCurrentVideoPosition;
    private Bitmap thumbSlice;
    private Paint paint;
    private Paint paintThumb;
    private SeekBarChangeListener scl;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * Each constructor loads the same default bitmaps and padding; sizes that depend on the view
     * are set later in init.
     */
    public AudioSliceSeekBar(Context context) {
        super(context);
        this.paint = new Paint();
        this.paintThumb = new Paint();
        this.thumbCurrentVideoPosition = BitmapFactory.decodeResource(getResources(),R.drawable.eclips);
        this.thumbPadding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        this.thumbSlice = BitmapFactory.decodeResource(getResources(), R.drawable.cutting_base);
    }

    public AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.paintThumb = new Paint();
        this.thumbCurrentVideoPosition = BitmapFactory.decodeResource(getResources(),R.drawable.eclips);
        this.thumbPadding = getResources().getDimensionPixelOffset(R.dimen.default_margin) ;
        this.thumbSlice = BitmapFactory.decodeResource(getResources(), R.drawable.cutting_base);
    }

    public AudioSliceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.paintThumb = new Paint();
        this.thumbCurrentVideoPosition = BitmapFactory.decodeResource(getResources(),R.drawable.eclips);
        this.thumbPadding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        this.thumbSlice = BitmapFactory.decodeResource(getResources(), R.drawable.cutting_base);
    }

    // Maps a progress value to an x coordinate inside the padded track.
    private int calculateCoords(int value) {
        // The division is done in doubles and truncated only by the final cast; e.g. width 1000,
        // padding 50, max 100, value 40 gives 900 / 100 * 40 = 360, plus 50 = 410.
        return (int) ((this.getWidth() - 2.0d * this.thumbPadding) / this.maxValue * value) + this.thumbPadding;
    }

    private void calculateThumbValue() {
        // Inverse of calculateCoords, in integer math, so results round toward zero. Example: x
        // 410 with width 1000 and padding 50 gives 100 * 360 / 900 = 40. Requires a width greater
        // than twice the padding, or the divide throws.
        this.thumbSliceLeftValue = this.maxValue * (this.thumbSliceLeftX - this.thumbPadding) / (this.getWidth() - this.thumbPadding * 2);
        this.thumbSliceRightValue = this.maxValue * (this.thumbSliceRightX - this.thumbPadding) / (this.getWidth() - this.thumbPadding * 2);
    }

    private void init() {
        // This only grows the layout height to fit the slice bitmap; the offsets below still use
        // the current getHeight().
        if (this.thumbSlice.getHeight() > this.getHeight()) {
            this.getLayoutParams().height = this.thumbSlice.getHeight();
        }

        // Centres each bitmap vertically; e.g. a height of 60 and a 40-pixel bitmap give y 10.
        this.thumbSliceY = this.getHeight() / 2 - this.thumbSlice.getHeight() / 2;
        this.thumbCurrentVideoPositionY = this.getHeight() / 2 - this.thumbCurrentVideoPosition.getHeight() / 2;
        this.thumbSliceHalfWidth = this.thumbSlice.getWidth() / 2;
        this.thumbCurrentVideoPositionHalfWidth = this.thumbCurrentVideoPosition.getWidth() / 2;
        // The thumbs are reset to the track ends only when either is still 0, so later calls keep
        // an existing selection.
        if (this.thumbSliceLeftX == 0 || this.thumbSliceRightX == 0) {
            this.thumbSliceLeftX = this.thumbPadding;
            this.thumbSliceRightX = this.getWidth() - this.thumbPadding;
        }
        // With the default half height 2 and a height of 60, the bar spans y 28 to 32.
        this.progressTop = this.getHeight() / 2 - this.progressHalfHeight;
        this.progressBottom = this.getHeight() / 2 + this.progressHalfHeight;
        this.invalidate();
    }

    private void notifySeekBarValueChanged() {
        // Each thumb is clamped on its own and the two are not ordered against each other; e.g.
        // width 1000, padding 50: x -20 becomes 50 and x 1200 becomes 950.
        if (this.thumbSliceLeftX < this.thumbPadding) {
            this.thumbSliceLeftX = this.thumbPadding;
        }
        if (this.thumbSliceRightX < this.thumbPadding) {
            this.thumbSliceRightX = this.thumbPadding;
        }
        if (this.thumbSliceLeftX > this.getWidth() - this.thumbPadding) {
            this.thumbSliceLeftX = this.getWidth() - this.thumbPadding;
        }
        if (this.thumbSliceRightX > this.getWidth() - this.thumbPadding) {
            this.thumbSliceRightX = this.getWidth() - this.thumbPadding;
        }
        this.invalidate();
        // The redraw is requested before the values are computed, and the values are recomputed
        // and reported only when a listener is set.
        if (this.scl != null) {
            this.calculateThumbValue();
            this.scl.SeekBarValueChanged(this.thumbSliceLeftValue,
                    this.thumbSliceRightValue);
        }
    }

    /**
     * Returns the value from the last notify that had a listener; without one it keeps its earlier
     * value, starting at 0.
     */
    public int getLeftProgress() {
        return this.thumbSliceLeftValue;
    }

    public int getRightProgress() {
        return this.thumbSliceRightValue;
    }

    public int getSelectedThumb() {
        return this.selectedThumb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is painted in three pieces: progressColor outside the selection on each side
        // and secondaryProgressColor between the thumbs.
        this.paint.setColor(this.progressColor);
        canvas.drawRect(new Rect(this.thumbPadding, this.progressTop,
                this.thumbSliceLeftX, this.progressBottom), this.paint);
        canvas.drawRect(new Rect(this.thumbSliceRightX, this.progressTop,
                this.getWidth() - this.thumbPadding, this.progressBottom), this.paint);

        this.paint.setColor(this.secondaryProgressColor);
        canvas.drawRect(new Rect(this.thumbSliceLeftX, this.progressTop, this.thumbSliceRightX, this.progressBottom), this.paint);

        if (!this.blocked) {
            // Thumb bitmaps are centred on their x by subtracting half their width.
            canvas.drawBitmap(this.thumbSlice, this.thumbSliceLeftX - this.thumbSliceHalfWidth,
                    this.thumbSliceY, this.paintThumb);
            canvas.drawBitmap(this.thumbSlice, this.thumbSliceRightX - this.thumbSliceHalfWidth,
                    this.thumbSliceY, this.paintThumb);
        }
        if (this.isVideoStatusDisplay) {
            canvas.drawBitmap(this.thumbCurrentVideoPosition, this.thumbCurrentVideoPositionX - this.thumbCurrentVideoPositionHalfWidth,
                    this.thumbCurrentVideoPositionY, this.paintThumb);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every unblocked event ends in notifySeekBarValueChanged, even a DOWN or UP that moves
        // nothing, so listeners hear each one; the method returns true even when blocked, so the
        // view keeps consuming the gesture.
        if (!blocked) {
            int x = (int) event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touches on or left of the left thumb select it (1); touches on or right of
                    // the right thumb select that one (2).
                    if (x >= this.thumbSliceLeftX - this.thumbSliceHalfWidth && x <= this.thumbSliceLeftX + this.thumbSliceHalfWidth) {
                        this.selectedThumb = SELECT_THUMB_LEFT;
                    } else if (x < this.thumbSliceLeftX - this.thumbSliceHalfWidth) {
                        this.selectedThumb = SELECT_THUMB_LEFT;
                    } else if (x >= this.thumbSliceRightX - this.thumbSliceHalfWidth && x <= this.thumbSliceRightX + this.thumbSliceHalfWidth) {
                        this.selectedThumb = SELECT_THUMB_RIGHT;
                    } else if (x <= this.thumbSliceRightX + this.thumbSliceHalfWidth) {
                        // Between the thumbs this compares the distance past the left centre plus
                        // a half width with the distance to the right thumb's inner edge; e.g.
                        // left 200, right 600, half 20, x 300 gives 120 < 280, so left is chosen.
                        // On a tie neither branch runs and selectedThumb keeps its earlier value.
                        if (x - this.thumbSliceLeftX + this.thumbSliceHalfWidth < this.thumbSliceRightX - this.thumbSliceHalfWidth - x) {
                            this.selectedThumb = SELECT_THUMB_LEFT;
                        } else if (x - this.thumbSliceLeftX + this.thumbSliceHalfWidth > this.thumbSliceRightX - this.thumbSliceHalfWidth - x) {
                            this.selectedThumb = SELECT_THUMB_RIGHT;
                        }
                    } else {
                        this.selectedThumb = SELECT_THUMB_RIGHT;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Clearing the selection here means MOVE events without a new DOWN move
                    // nothing.
                    this.selectedThumb = SELECT_THUMB_NON;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Dragging one thumb onto the other's inner edge drops the selection, which
                    // stops the drag.
                    if (x <= this.thumbSliceLeftX + this.thumbSliceHalfWidth && this.selectedThumb == SELECT_THUMB_RIGHT) {
                        this.selectedThumb = SELECT_THUMB_NON;
                    } else if (x >= this.thumbSliceRightX - this.thumbSliceHalfWidth && this.selectedThumb == SELECT_THUMB_LEFT) {
                        this.selectedThumb = SELECT_THUMB_NON;
                    }
                    // The chosen thumb's centre follows the finger directly, and clamping happens
                    // later in notifySeekBarValueChanged.
                    if (this.selectedThumb == SELECT_THUMB_LEFT) {
                        this.thumbSliceLeftX = x;
                    } else if (this.selectedThumb == SELECT_THUMB_RIGHT) {
                        this.thumbSliceRightX = x;
                    }
                    break;
            }
            this.notifySeekBarValueChanged();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on both gaining and losing focus; because init resets only thumbs still at 0, the
        // selection survives.
        this.init();
    }

    public void removeVideoStatusThumb() {
        this.isVideoStatusDisplay = false;
        this.invalidate();
    }

    public void setLeftProgress(int value) {
        // Compares against thumbSliceRightValue from the last notify; e.g. a right value of 80 and
        // a min diff of 15 accept only values below 65. A refused value still triggers a notify.
        if (value < this.thumbSliceRightValue - this.progressMinDiff) {
            this.thumbSliceLeftX = this.calculateCoords(value);
        }
        this.notifySeekBarValueChanged();
    }

    public void setMaxValue(int value) {
        // Neither moves the thumbs nor redraws; the x positions stay and their values change at
        // the next notify.
        this.maxValue = value;
    }

    public void setProgress(int lowValue, int highValue) {
        // Both thumbs move only when the gap exceeds progressMinDiff; e.g. with 15, (10, 25) is
        // refused but (10, 26) is accepted.
        if (highValue - lowValue > this.progressMinDiff) {
            this.thumbSliceLeftX = this.calculateCoords(lowValue);
            this.thumbSliceRightX = this.calculateCoords(highValue);
        }
        this.notifySeekBarValueChanged();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        this.invalidate();
    }

    public void setProgressHeight(int number) {
        // The bar bounds take this value only when init runs next, so this redraw still uses the
        // old thickness; odd heights lose a pixel, e.g. 5 gives a half height of 2.
        this.progressHalfHeight = number / 2;
        this.invalidate();
    }

    public void setProgressMinDiff(int number) {
        this.progressMinDiff = number;
    }

    public void setRightProgress(int value) {
        if (value > this.thumbSliceLeftValue + this.progressMinDiff) {
            this.thumbSliceRightX = this.calculateCoords(value);
        }
        this.notifySeekBarValueChanged();
    }

    public void setSecondaryProgressColor(int color) {
        this.secondaryProgressColor = color;
        this.invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.scl = listener;
    }

    public void setSliceBlocked(boolean status) {
        this.blocked = status;
        this.invalidate();
    }

    public void setThumbCurrentVideoPosition(Bitmap resource) {
        this.thumbCurrentVideoPosition = resource;
        // Rerunning init makes the half widths and vertical offsets match the new bitmap.
        this.init();
    }

    public void setThumbPadding(int number) {
        // Coordinate maths and clamping use the new padding at once, but thumbs placed earlier
        // keep their x until they are next moved or clamped.
        this.thumbPadding = number;
        this.invalidate();
    }

    public void setThumbSlice(Bitmap resource) {
        this.thumbSlice = resource;
        this.init();
    }

    public void videoPlayingProgress(int value) {
        this.isVideoStatusDisplay = true;
        // Uses the same mapping as the thumbs but no clamping, so values outside 0..maxValue place
        // the marker off the track.
        this.thumbCurrentVideoPositionX = this.calculateCoords(value);
        this.invalidate();
    }
}
