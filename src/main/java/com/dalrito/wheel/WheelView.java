package com.dalrito.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.dalrito.tempmonitor.R;

/**
 * A vertical picker: the current item sits in the middle band between its neighbours. A drag
 * moves the items with the finger and the selection by one item for each item height; on release
 * they settle into the band with the interpolator.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private Interpolator interpolator;
	private ValueAnimator settleAnimator;
	private int currentItem = 0;
	private float offset = 0;		//拖曳位移，正值為向下
	private float lastY = 0;

	public WheelView(Context context) {
		super(context);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = getSuggestedMinimumWidth();
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItem(i)) * 2);
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec), resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) return;
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(getResources().getColor(R.color.LightBlue));
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setColor(getResources().getColor(R.color.TextBlack));
		// One item more on each side, so the items sliding in during a drag are drawn too.
		for (int i = -2; i <= 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) continue;
			float baseline = centerY + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (settleAnimator != null) settleAnimator.cancel();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			Scroll(event.getY() - lastY);
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Scroll(event.getY() - lastY);
			Settle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void Scroll(float dy) {
		int itemHeight = getItemHeight();
		offset += dy;
		// Past half an item the neighbour takes the band: dragging down selects the previous
		// item, dragging up the next one. The ends stop the selection but not the drag.
		while (offset > itemHeight / 2f && currentItem > 0) {
			currentItem--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
			currentItem++;
			offset += itemHeight;
		}
		invalidate();
	}

	//放開後對齊中間
	private void Settle() {
		settleAnimator = ValueAnimator.ofFloat(offset, 0);
		settleAnimator.setInterpolator(interpolator);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.start();
	}
}
