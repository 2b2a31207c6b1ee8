/*
 * Draws the image as a centered circle that fills the view's shorter side, with up to two rings
 * around it. onDraw shrinks the radius by one border thickness for each ring color that is set. It
 * then scales the bitmap through a shader to cover that circle and strokes the inside ring, with
 * the outside ring beyond it. getBitmap turns any drawable into a bitmap for the shader.
 */
package com.dorvozo.freight.logistics.mine.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvozo.freight.logistics.R;

/**
 * 圆形头像，可带内外两圈边框(border_thickness、border_inside_color、border_outside_color)
 */
public class RoundImageView extends ImageView {

	/**
	 * These three values are read from XML attributes. A color of 0 means that ring is neither
	 * drawn nor given space, and the one-argument constructor leaves all three at 0.
	 */
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;

	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mShaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = typedArray.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = typedArray.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = typedArray.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// For a 200x100 view with thickness 4 and both colors set, the radius becomes 50 - 4 - 4 =
		// 42.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// 有几圈边框就让出几圈的宽度
		if (mBorderInsideColor != 0) {
			radius -= mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			radius -= mBorderThickness;
		}

		// 图片按短边铺满圆形(居中裁剪)
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger ratio is used so the bitmap covers the circle. A 300x200 bitmap with radius
		// 42 gives max(84/300, 84/200) = 0.42, a 126x84 image moved by (37, 8) to center it on
		// (100, 50).
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
		// A stroke is centered on its radius, so half the thickness is added. With radius 42 and
		// thickness 4, the inside ring spans 42 to 46, and the outside ring at 48 spans 46 to 50,
		// reaching the edge of the shorter side.
		float borderRadius = radius + mBorderThickness / 2f;
		if (mBorderInsideColor != 0) {
			mBorderPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, borderRadius, mBorderPaint);
			borderRadius += mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			mBorderPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, borderRadius, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Any other drawable is rendered into a new ARGB_8888 bitmap on each draw, using its own
		// size or, when that is not positive, the view's size.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
