// Stand-in for info.abdolahi:circular-music-progressbar (CircularMusicProgressBar), not served by
// Maven Central: an image view with a track ring and a progress arc drawn around it.
package info.abdolahi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircularMusicProgressBar extends AppCompatImageView {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float value = 0f;

    public CircularMusicProgressBar(Context context) {
        this(context, null);
    }

    public CircularMusicProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularMusicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed 4dp strokes and grey and white colours; the library's own XML attributes such as
        // border width and colours are not read here.
        float width = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /** Progress in percent, 0..100. */
    public void setValue(float newValue) {
        value = Math.max(0f, Math.min(100f, newValue));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /** Colour of the track ring. */
    public void setBorderColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    /** Colour of the progress arc. */
    public void setBorderProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn as a plain image view draws it, with no clipping, while the library
        // crops it to a circle inside the ring.
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2f;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, trackPaint);
        canvas.drawArc(ring, -90f, 360f * value / 100f, false, progressPaint);
    }
}
