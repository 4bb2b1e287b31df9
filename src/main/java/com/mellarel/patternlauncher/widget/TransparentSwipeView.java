/*
 * Invisible view that reports horizontal swipes to its SwipeListeners. It records the touch's x on
 * ACTION_DOWN. On ACTION_UP it notifies every listener when the finger moved right, or left when
 * swipeLeft is set, by more than three times the view's width. Any other action returns false.
 */
package com.mellarel.patternlauncher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellarel.patternlauncher.Infra.MeasureUtils;
import com.mellarel.patternlauncher.Infra.SwipeListener;

import java.util.ArrayList;
import java.util.EventObject;

public class TransparentSwipeView extends View {
	float downX;
	ArrayList<SwipeListener> listeners;
	private int width;
	private int height;
	private int minSide;
	
	private boolean swipeLeft;
	private void notifySwipe() {
		ArrayList<SwipeListener> listeners = snapshotListeners();
		for (SwipeListener listener : listeners)
		{
			listener.onSwipe(new EventObject(this));
		}
	}

	// copies the list so that listeners may change while events are dispatched
	private ArrayList<SwipeListener> snapshotListeners() {
	    synchronized(this)
	    {
	      if( listeners.size()==0 )
	        return listeners;
	      return (ArrayList<SwipeListener>)listeners.clone();
	    }
    }
	public TransparentSwipeView(Context context) {
		super(context);
		this.listeners = new ArrayList<>();
	}
	
	public TransparentSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listeners = new ArrayList<>();

	}

	/**
	 * The paint's colour has zero alpha, so the rounded rectangle, with corners a quarter of the
	 * shorter side, leaves the view see-through.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setColor(0x00000000);
		RectF r = new RectF(0, 0, width, height);
		canvas.drawRoundRect(r, minSide / 4, minSide / 4, mPaint);

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureUtils.measure(widthMeasureSpec, widthMeasureSpec);
		height = MeasureUtils.measure(heightMeasureSpec, heightMeasureSpec);
		if (width < height)
			minSide = width;
		else
			minSide = height;

		setMeasuredDimension(width, height);
	}

	/**
	 * Returning true on ACTION_DOWN is what makes the matching ACTION_UP arrive. For a view 100
	 * pixels wide, the finger must travel over 300 pixels, which lies beyond the view's own
	 * bounds.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction() & 0xff) {
		case MotionEvent.ACTION_DOWN: {
			downX = e.getX();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			if (swipeLeft) {
				if ((downX-e.getX()) > width*3) {
					notifySwipe();

					return true;}
			} else {
				if ( (e.getX()-downX) > width*3) {
					notifySwipe();

					return true;}
			}
			return false;
		}
		default: {
			return false;
		}
		}

	}
	

	
}
