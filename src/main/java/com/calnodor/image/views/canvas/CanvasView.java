/*
 * Draws a view that fills with a fixed light colour, scales an optional background bitmap to fit
 * centred with its aspect ratio kept, and paints a single line of text on top. Public setters
 * store the text, bitmap, size, opacity and angle and call invalidate, so each change shows on the
 * next onDraw. Touch events move the text anchor, and onDraw reads the paint fields back each time
 * it draws. The paint is rebuilt on every draw, and onTouchEvent uses the last one built to centre
 * the text on the finger.
 */
package com.calnodor.image.views.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CanvasView extends View {
	public Bitmap bitmap;
	private Rect rect;
	private Paint paintText;
	private String mText;
	private Canvas cacheCanvas;
	private boolean isDown;

	private int opacity = 255;
	private int size = 100;
	private int angle = 0;
	float xText = 0;
	float yText = 0;

	public CanvasView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CanvasView(final Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setDrawingCacheEnabled(true);

	}

	public void setText(final String mText) {
		this.mText = mText;
		invalidate();
	}

	public String getText() {
		return this.mText;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		setCanvasBg(canvas);
		// Text is drawn only once setText has given a non-null string, so paintText stays null
		// until then.
		if (mText != null) {
			paintText = getTextPaint();
			canvas.save();
			// Rotation pivots on the text's start point on its baseline; save and restore keep the
			// rotation from reaching later drawing on this canvas.
			canvas.rotate(angle, xText, yText);
			canvas.drawText(mText, xText, yText, paintText);
			canvas.restore();
		}
	}

	private Paint getTextPaint() {
		final Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(4);
		p.setColor(Color.BLACK);
		p.setTextSize(size);
		p.setAlpha(opacity);
		return p;
	}

	private void setCanvasBg(final Canvas canvas) {
		try {
			canvas.drawARGB(255, 204, 212, 255);
			if (this.bitmap != null) {
				// Cross-multiplied aspect test: a bitmap relatively wider than the view fills the
				// width and is centred vertically. For a 200x100 bitmap in a 100x100 view, 20000 >
				// 10000, so h = 50 and the rect is offset down by 25.
				if (this.bitmap.getWidth() * getHeight() > this.bitmap.getHeight() * getWidth()) {// re-set the height to be relevant with the
																		// bitmap resolution.
					final int h = (int) ((float) this.bitmap.getHeight() * getWidth() / this.bitmap
							.getWidth());
					this.rect = new Rect(0, 0, getWidth(), h);
					this.rect.offset(0, (getHeight() - h) / 2);
				} else {
					// Otherwise the bitmap fills the height and is centred horizontally with its
					// width scaled to match.
					final int w = (int) ((float) this.bitmap.getWidth() * getHeight() / this.bitmap
							.getHeight());
					this.rect = new Rect(0, 0, w, getHeight());
					this.rect.offset((getWidth() - w) / 2, 0);
				}
				canvas.drawBitmap(this.bitmap, null, this.rect, new Paint());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void setBgCanvasView(final Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setTextSize(final int progress) {
		// Doubles the progress value, so a progress of 50 gives the default size of 100.
		size = progress * 2;
		invalidate();

	}

	public void setTextOpacity(final int progress) {
		// Maps progress 0..100 to alpha 0..255, so 100 gives 255.
		opacity = progress * 255 / 100;
		invalidate();

	}

	public void setTextAngle(final int angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i(">>>>>>>>>>>>", ">>>>>>>>>>>" + event.getAction());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				isDown = true;
				// falls through: a press also positions the text
			case MotionEvent.ACTION_MOVE:
				// A move with no prior press is refused by returning false, which leaves the text
				// where it is.
				if (!isDown) return false;
				// Subtracts half the measured width so the text centres horizontally on the touch
				// point. Before the first draw there is no paint yet, so no offset is applied.
				xText = event.getX() - (paintText == null? 0: (paintText.measureText(mText)/2));
				yText = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				isDown = false;
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect = new Rect(0, 0, w, h);

	}
}
