/*
 * Spinner that draws over its normal content a white border inset 5 px and a light grey triangle
 * in the lower right corner. Its setTextColor installs a listener that styles the shown item's
 * text white at 14 sp.
 */
package com.example.CustomUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

public class SpinnerColored extends Spinner {
	/**
	 * Reused by every onDraw; the paint keeps the fill style and anti-aliasing once set.
	 */
	Paint paint = new Paint();
	float[] points = new float[6];
	Path path = new Path();
	@SuppressWarnings("deprecation")
	public SpinnerColored(Context context) {
		super(context);
	}
	
	@SuppressWarnings("deprecation")
	public SpinnerColored(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.5f);
        canvas.drawLine(5, 5, w - 5, 5, paint);
        canvas.drawLine(w - 5, 5, w - 5, h - 5, paint);
        canvas.drawLine(w - 5, h - 5, 5, h - 5, paint);
        canvas.drawLine(5, h - 5, 5, 5, paint);
        // The triangle's vertices are the corner inset 10 px and points 25 px left and 25 px up
        // from it; on a 200x60 canvas they are (190,50), (165,50) and (190,25).
        points[0] = w - 10;
        points[1] = h - 10;
        points[2] = points[0] - 25;
        points[3] = points[1];
        points[4] = points[0];
        points[5] = points[1] - 25;
        path.reset();
        path.moveTo(points[0],points[1]);
        path.lineTo(points[2],points[3]);
        path.lineTo(points[4],points[5]);
        path.close();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }
    
    /**
     * Replaces any item-selected listener set earlier; child 0 is cast to TextView, so the
     * adapter's selected view must be one.
     */
    public void setTextColor() {
    	super.setOnItemSelectedListener(new OnItemSelectedListener() {
    		@Override
            public void onItemSelected(AdapterView<?> parent, final View selectedItemView, int position, long id) {
      	        ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
      	      ((TextView)parent.getChildAt(0)).setTextSize(14);
    		}
    		@Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
    	});

    }
}
