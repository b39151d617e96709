package com.dranotia.imaging.mobile.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.dranotia.imaging.mobile.activities.CropType;
import com.dranotia.imaging.mobile.activities.FPoint;

/**
 * The crop selection tool.
 * 
 */
@SuppressLint("ViewConstructor")
class ImageSelector extends View {
	/**
	 * This is the outer class instance.
	 */
	final CropActivity activity;
	/**
	 * Default handle radius.
	 */
	public static final int DEFAULT_HANDLE_SIZE = 15;

	/**
	 * Tag for logcat output.
	 */
	private static final String TAG = "CropActivity.ImageSelector"; //$NON-NLS-1$

	/**
	 * Stores the style to use when drawing the overlay.
	 */
	private SelectorStyle style;

	/**
	 * Stores the color used to draw the overlay.
	 */
	private int color;

	/**
	 * Stores the radius to use for the handle.
	 */
	private int handleRadius;

	/**
	 * Default stroke scale.
	 */
	public static final float DEFAULT_STROKE_SCALE = 2.75f;

	/**
	 * Stores the stroke width to use when drawing.
	 */
	private float strokeWidth;

	/**
	 * draw path
	 */
	private Path path;
	/**
	 * draw bounds
	 */
	private RectF bounds;

	/**
	 * Paint object to use when drawing the outline.
	 */
	private Paint outlinePaint;

	/**
	 * Paint object to use when painting the handles.
	 */
	private Paint handlePaint;

	/**
	 * Paint object to use when painting the fill.
	 */
	private Paint fillPaint;

	/**
	 * Tracks whether the display has been adjusted
	 */
	private boolean drawn;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            Context to use for the parent
	 */
	public ImageSelector(final CropActivity activity, Context context) {
		// This constructor leaves the paints, path and bounds unset; only the other constructor
		// prepares what the corner drawing uses.
		super(context);
		this.activity = activity;
		drawn = false;
	}

	/**
	 * Secondary (public) constructor.
	 * 
	 * @param context
	 *            Context to use for the parent
	 * @param color
	 *            Color to use for drawing
	 * @param style
	 *            Style to use for drawing
	 * @param radius
	 *            Handle radius
	 * @param scale
	 *            Stroke scale factor
	 */
	public ImageSelector(final CropActivity activity, Context context, int color, SelectorStyle style, int radius, float scale) {
		super(context);
		this.activity = activity;

		// A null style falls back to TRANSPARENT instead of failing in updatePaints.
		if (style == null) {
			Log.w(TAG, "ImageSelector constructed with null style"); //$NON-NLS-1$
			this.style = SelectorStyle.TRANSPARENT;
		} else {
			this.style = style;
		}

		this.color = color;
		this.handleRadius = radius;
		this.strokeWidth = scale;
		path = new Path();
		bounds = new RectF();
		outlinePaint = new Paint();
		outlinePaint.setStyle(Paint.Style.STROKE);
		handlePaint = new Paint();
		handlePaint.setStyle(Paint.Style.FILL);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		// Must run after all three paints exist, since it sets their color, stroke and style.
		updatePaints();
	}

	/**
	 * Draw the initial image
	 */
	private void drawImage(Canvas canvas) {
		Paint paint = new Paint();
		// CLEAR wipes the previous frame first. The bitmap is then stretched to the image view's
		// size, and skipped if it is missing or recycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		if ((activity.bitmap != null) && (!activity.bitmap.isRecycled())
				&& (activity.imageView != null))
			canvas.drawBitmap(activity.bitmap, null, new Rect(0, 0, activity.imageView.getWidth(),
				activity.imageView.getHeight()), null);
	}

	/**
	 * Reset the paint information based on the current style parameters.
	 */
	public void updatePaints() {
		if (handlePaint != null)
			handlePaint.setShader(null);
		// Update the outline
		outlinePaint.setColor(color);
		outlinePaint.setStrokeWidth(strokeWidth);

		// Update the handle paint
		handlePaint.setStrokeWidth(strokeWidth);
		switch (style) {
		case SOLID:
			handlePaint.setColor(color);
			handlePaint.setStyle(Paint.Style.FILL);
			break;
		case TRANSPARENT:
			// Alpha 95 of 255 draws the handles at about 37% opacity in the outline's RGB.
			handlePaint.setColor(Color.argb(95, Color.red(color), Color.green(color), Color.blue(color)));
			handlePaint.setStyle(Paint.Style.FILL);
			break;
		case HOLLOW:
			handlePaint.setColor(color);
			handlePaint.setStyle(Paint.Style.STROKE);
			break;
		default:
			Log.e(TAG, "Invalid style being used"); //$NON-NLS-1$
			break;
		}

		// Update the fill
		fillPaint.setAlpha(150);
		// With Paint's default black, alpha 150 (about 59%) dims whatever the fill path covers.
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Returns the handle radius for this image selector.
	 * 
	 * @return Integer representing the handle radius
	 */
	public int getHandleRadius() {
		return handleRadius;
	}

	/**
	 * Draws this view to canvas. Must be called only from the UI thread!
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The image matrix is synced once, on the first draw, after the view has a size.
		if (!drawn) {
			drawn = true;
			activity.syncImageMatrix();

			Log.d(TAG, "image size is " + activity.imageWidth + "x" + activity.imageHeight //$NON-NLS-1$
				+ " drawn in " + activity.imageView.getWidth() + "x" + activity.imageView.getHeight()); //$NON-NLS-1$

		}
		// While auto-crop is pending, only the image is drawn and buttons stay disabled. Drawing
		// returns early until the corners are initialized.
		if (activity.needsAutoCrop) {
			drawImage(canvas);
			activity.disableButtons();
			if (!activity.cornersInitialized)
				return;
			else {
				Log.d(TAG, "Done waiting for crop"); //$NON-NLS-1$
				activity.needsAutoCrop = false;
			}
		}
		// Without corners, the plain image is shown and the buttons are disabled.
		if (!activity.cornerModel.hasCorners()) {
			Log.d(TAG, "imgScreen: blackScreen == true"); //$NON-NLS-1$
			drawImage(canvas);
			activity.disableButtons();

		} else {

			if (drawn) {
				activity.enableButtons();
				// Use the path for as many operations as possible
				handlePaint.setShader(null);
				FPoint tl, tr, br, bl;

				tl = activity.cornerModel.getTopLeftView();
				tr = activity.cornerModel.getTopRightView();
				br = activity.cornerModel.getBottomRightView();
				bl = activity.cornerModel.getBottomLeftView();

				path.reset();
				path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

				// The full-view rectangle plus the crop outline under even-odd fill paints only
				// the area outside the crop. That fill is drawn only while cropIdle is set.
				path.setFillType(Path.FillType.EVEN_ODD);

				if (activity.cropMethod == CropType.RECTANGULAR) {
					// Calculate the rectangular region

					int right = (int) Math.max(Math.max(tl.x, tr.x), Math.max(bl.x, br.x));
					// Rectangular mode uses the bounding box of all four corners, truncated to
					// int, so a skewed quad is drawn as its enclosing rectangle.
					int bottom = (int) Math.max(Math.max(tl.y, tr.y), Math.max(bl.y, br.y));
					int left = (int) Math.min(Math.min(tl.x, tr.x), Math.min(bl.x, br.x));
					int top = (int) Math.min(Math.min(tl.y, tr.y), Math.min(bl.y, br.y));

					Log.d(TAG, "drawing in " + left + "," + top + " " + right + "," + bottom); //$NON-NLS-1$

					bounds.set(left, top, right, bottom);
					path.moveTo(left, top);
					path.lineTo(right, top);
					path.lineTo(right, bottom);
					path.lineTo(left, bottom);
					path.close();

					// Draw the fill
					if (activity.cropIdle)
						canvas.drawPath(path, fillPaint);

					// Draw outline
					canvas.drawRect(bounds, outlinePaint);

					// Draw the handles
					canvas.drawRect(tl.x - handleRadius * 3.0f / 8.0f, tl.y - handleRadius * 3.0f / 8.0f, tl.x + handleRadius, tl.y
							+ handleRadius * 3.0f / 8.0f, handlePaint);
					// Each handle is an L-shaped bracket of two rectangles with arms pointing into
					// the crop. With radius 15, each arm is 11.25 thick (±5.625) and reaches 15
					// from the corner.
					canvas.drawRect(tl.x - handleRadius * 3.0f / 8.0f, tl.y + handleRadius * 3.0f / 8.0f, tl.x + handleRadius * 3.0f / 8.0f, tl.y
							+ handleRadius, handlePaint);

					canvas.drawRect(bl.x - handleRadius * 3.0f / 8.0f, bl.y - handleRadius, bl.x + handleRadius * 3.0f / 8.0f, bl.y - handleRadius * 3.0f / 8.0f,
							handlePaint);
					canvas.drawRect(bl.x - handleRadius * 3.0f / 8.0f, bl.y - handleRadius * 3.0f / 8.0f, bl.x + handleRadius, bl.y + handleRadius * 3.0f / 8.0f,
							handlePaint);

					canvas.drawRect(br.x - handleRadius * 3.0f / 8.0f, br.y - handleRadius, br.x + handleRadius * 3.0f / 8.0f, br.y - handleRadius * 3.0f / 8.0f,
							handlePaint);
					canvas.drawRect(br.x - handleRadius, br.y - handleRadius * 3.0f / 8.0f, br.x + handleRadius * 3.0f / 8.0f, br.y + handleRadius * 3.0f / 8.0f,
							handlePaint);

					canvas.drawRect(tr.x - handleRadius * 3.0f / 8.0f, tr.y + handleRadius * 3.0f / 8.0f, tr.x + handleRadius * 3.0f / 8.0f, tr.y + handleRadius,
							handlePaint);
					canvas.drawRect(tr.x - handleRadius, tr.y - handleRadius * 3.0f / 8.0f, tr.x + handleRadius * 3.0f / 8.0f, tr.y + handleRadius * 3.0f / 8.0f,
							handlePaint);
				} else if (activity.cropMethod == CropType.PERSPECTIVE) {
					// The corners are joined in the order tl, tr, br, bl, so the quad does not
					// cross itself while the corners keep their relative places.
					path.moveTo(tl.x, tl.y);
					path.lineTo(tr.x, tr.y);
					path.lineTo(br.x, br.y);
					path.lineTo(bl.x, bl.y);
					path.close();

					// Draw the fill
					if (activity.cropIdle)
						canvas.drawPath(path, fillPaint);

					// Draw outline
					canvas.drawLine(tl.x, tl.y, tr.x, tr.y, outlinePaint);
					canvas.drawLine(tl.x, tl.y, bl.x, bl.y, outlinePaint);
					canvas.drawLine(bl.x, bl.y, br.x, br.y, outlinePaint);
					canvas.drawLine(br.x, br.y, tr.x, tr.y, outlinePaint);

					// Draw the handles
					canvas.drawCircle(tl.x, tl.y, handleRadius, handlePaint);
					canvas.drawCircle(tr.x, tr.y, handleRadius, handlePaint);
					canvas.drawCircle(bl.x, bl.y, handleRadius, handlePaint);
					canvas.drawCircle(br.x, br.y, handleRadius, handlePaint);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		// The first layout, where the old size is 0, is skipped because the first onDraw syncs the
		// matrix.
		if (oldWidth != 0 && oldHeight != 0) {
			Log.d("ImageSelector", "resize to " + width + "x" + height + " from " + oldWidth + "x" + oldHeight); //$NON-NLS-1$

			activity.syncImageMatrix();

			invalidate();
		}
	}

}
