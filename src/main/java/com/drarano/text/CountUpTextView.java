package com.drarano.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A count-up view: counts a number from start to end over the duration, showing it with the
 * postfix, then calls the end listener.
 */
public class CountUpTextView extends AppCompatTextView {
	public CountUpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setPostfixString(String postfix) {
		this.postfix = postfix;
	}

	public void setOnEndLisenter(OnEndListener listener) {
		this.endListener = listener;
	}

	/** Starts counting; the postfix and the end listener may be set after this call. */
	public void setNumberString(String start, String end) {
		animator = ValueAnimator.ofInt(Integer.parseInt(start), Integer.parseInt(end));
		animator.setDuration(duration);
		animator.addUpdateListener(a -> setText(a.getAnimatedValue() + postfix));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				if (endListener != null) endListener.onEnd();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A page that was left does not go on when its count ends.
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
	}

	public interface OnEndListener {
		void onEnd();
	}

	private long duration = 1000;
	private String postfix = "";
	private OnEndListener endListener;
	private ValueAnimator animator;
}
