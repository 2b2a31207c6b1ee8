/*
 * An ImageView driven by its own Matrix: one finger translates the image, and two fingers scale it
 * about their midpoint, each move recomputed from the matrix saved when the gesture began. After
 * every move, and whenever the image or the area size changes, center clamps the scale to between
 * 1 and 4 times the intrinsic size and recenters the image or pulls it back to the edges of the
 * area.
 */
package com.dorvozo.freight.logistics.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 查看大图：单指拖动，双指缩放(原始大小到4倍)，图片不会被拖出可拖动区域
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_SCALE = 4f;

	private Activity mActivity;
	/** 可拖动区域的宽高 */
	private int screen_W, screen_H;

	/**
	 * The transform shown on screen; each move rebuilds it from savedMatrix, so changes do not
	 * pile up from event to event.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		center();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		center();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		matrix.reset();
		center();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A second finger closer than 10 px does not start a pinch, which also keeps the scale
			// ratio from dividing by a tiny distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Scale is relative to the distance at gesture start: fingers 100 px apart
					// moving to 150 px give 1.5 times the saved matrix.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			center();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		default:
			break;
		}
		// Every event is consumed, so later move and pointer events keep arriving here.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 限制缩放倍数，比区域小时居中，比区域大时不留空边
	 */
	private void center() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = screen_W > 0 ? screen_W : getWidth();
		int height = screen_H > 0 ? screen_H : getHeight();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		// The mapped width gives the current scale; e.g. a 200 px image mapped to 500 px gives
		// 2.5. Width alone is enough because every postScale here scales both axes equally.
		float scale = rect.width() / drawable.getIntrinsicWidth();
		if (scale < 1f) {
			// Below 1 the image is scaled back up about its own centre; e.g. 0.8 times 1.25 gives
			// 1.
			matrix.postScale(1f / scale, 1f / scale, rect.centerX(), rect.centerY());
		} else if (scale > MAX_SCALE) {
			matrix.postScale(MAX_SCALE / scale, MAX_SCALE / scale, rect.centerX(), rect.centerY());
		}
		rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// On each axis, an image smaller than the area is centred, and a larger one is moved only
		// when an edge has come inside, so no empty margin shows; e.g. area 1080, image 800 at
		// left 100 gives dx = 140 - 100 = 40.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
