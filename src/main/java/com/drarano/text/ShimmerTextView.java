/*
 * Draws the text with an 11-colour LinearGradient shader that slides sideways every 100 ms.
 * Calling setType(1) after the view has a width starts the slide, and setType(2) stops it. setType
 * and onDraw share the shader, matrix, width and offset fields, and onDraw keeps scheduling frames
 * only while the matrix is non-null.
 */
package com.drarano.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 发光效果
 */
public class ShimmerTextView extends AppCompatTextView {
	public ShimmerTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setType(int type) {
		if(type==1) {
			// The gradient spans the measured width, so before the first size change this branch
			// is skipped and no animation starts.
			if (viewWidth > 0) {
				paint = getPaint();
				gradientShader = new LinearGradient(0, 0, viewWidth, 0,
						new int[]{
								0xFFFF8100,
								0xFFFFF901,
								0xFF46FF03,
								0xFF06FFB8,
								0xFF00E8FF,
								0xFF0296FF,
								0xFF0214FF,
								0xFF8200FF,
								0xFFBE01FF,
								0xFFFF0096,
								0xFFFF0000 },null,  Shader.TileMode.MIRROR);
				paint.setShader(gradientShader);
				gradientMatrix = new Matrix();
			}
		}else if(type==2){
			paint = getPaint();
			paint.setShader(new Shader());
			// With the matrix null, onDraw stops re-posting frames, which ends the loop.
			gradientMatrix = null;
		}
		invalidate();
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gradientMatrix != null) {
			// Each frame shifts by a fifth of the width. With viewWidth 500 the offset runs 100,
			// 200 … 1000, then 1100 drops back to 600.
			offset += viewWidth/5;
			if(offset > viewWidth * 2){
				offset -= viewWidth ;
			}
			// The gradient moves by the offset, and the next frame is asked for.
			gradientMatrix.setTranslate(offset, 0);
			gradientShader.setLocalMatrix(gradientMatrix);
			postInvalidateDelayed(100);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The width is captured only on the first size change, so later resizes keep the old span.
		if (viewWidth == 0) {
			viewWidth = getMeasuredWidth();
		}
	}

	public Paint paint;
	public LinearGradient gradientShader;
	public Matrix gradientMatrix;
	public int viewWidth;
	public int offset;
}
