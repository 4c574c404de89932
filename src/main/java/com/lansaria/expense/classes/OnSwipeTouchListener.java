/*
 * Turns touches on a view into four swipe callbacks that subclasses override; the base versions do
 * nothing. onTouch hands every event to a GestureDetector, and on a fling the inner listener picks
 * the axis with the larger travel and calls one callback when that axis passes both 100 pixels of
 * distance and 100 pixels per second of velocity. diffX and diffY keep the last fling's travel,
 * and result is the value onFling returns.
 */
package com.lansaria.expense.classes;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
	
	public boolean result = false;
	
	public float diffX=0,diffY=0;
	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	  @Override
	  public boolean onTouch(View v, MotionEvent event) {
	    return gestureDetector.onTouchEvent(event);
	  }

	  public void onSwipeRight() {
	  }

	  public void onSwipeLeft() {
	  }

	  public void onSwipeBottom() {
	  }

	  public void onSwipeTop() {
	  }

	  private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	    private static final int SWIPE_THRESHOLD = 100;
	    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	    

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	        float velocityY) {
	    	
	    	try {
	    		diffY = e2.getY() - e1.getY();
			    diffX = e2.getX() - e1.getX();	
			    // Example: diffX 150, diffY 40 and velocityX 300 choose the horizontal axis and
			    // call onSwipeRight.
			    if (Math.abs(diffX) > Math.abs(diffY))
			    {
	          if ((Math.abs(diffX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD))
	          {
	            if (diffX > 0) 
	              onSwipeRight();
	            else 
	              onSwipeLeft();
	          }
	        }
	        else
	        {
	          if ((Math.abs(diffY) > SWIPE_THRESHOLD) && (Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD))
	          {
	            if (diffY > 0) 
	              onSwipeBottom();
	            else 
	              onSwipeTop();
	          }
	        }
	      } 
	      catch (Exception e) 
	      {
	    	  e.printStackTrace();
	      }

	      return result;
	    }

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true on the down event keeps the rest of the gesture coming to the detector,
		// which it needs to report a fling.
		return true;
	}
	}
}
