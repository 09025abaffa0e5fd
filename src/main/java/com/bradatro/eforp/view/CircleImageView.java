/*
 * Draws the set image as a centre-cropped circle with an optional ring around it. The constructor
 * reads the border width and color from XML once. Each onDraw turns the current drawable into a
 * bitmap and builds a shader whose matrix scales the bitmap to cover the inner circle. It then
 * paints the ring in the space between that circle and the view edge.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.xd.training.R;

/**
 * 圆形头像: 图片按中心裁成圆形, 外加 border_width 宽、border_color 色的圆环。
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private int mBorderColor = Color.BLACK;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1,
			// so each side is clamped to at least 1 pixel.
			int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
		}
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The ring sits outside the image, so the image radius is half the shorter side minus the
		// border: a 100x80 view with a 4px border gives cx=50, cy=40 and radius 36.
		float radius = Math.min(cx, cy) - mBorderWidth;
		// Taking the larger ratio makes the bitmap cover the circle's 2r square on both axes,
		// which is a centre crop: a 200x100 bitmap at radius 36 gives max(0.36, 0.72)=0.72, so it
		// becomes 144x72 and its sides are cut off.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Moving by the centre minus half the scaled size centres the bitmap; in the example the x
		// offset is 50-72=-22 and the y offset is 40-36=4.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		// CLAMP repeats the edge pixels if the scaled bitmap falls just short of the circle's
		// edge.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so a radius of radius plus half the width puts the
			// whole ring between the image edge and the view edge.
			canvas.drawCircle(cx, cy, radius + mBorderWidth / 2f, mBorderPaint);
		}
	}
}
