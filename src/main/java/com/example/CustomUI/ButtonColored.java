/*
 * Button whose background gets a blue-grey colour filter and white text when built from XML
 * attributes, and a lighter screen-blended filter while pressed. The one-argument constructor
 * applies none of this.
 */
package com.example.CustomUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ButtonColored extends Button{
	public ButtonColored(Context context) {
		super(context);
	}
	
	public ButtonColored(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each channel becomes channel*mul/255 + add, clamped to 255; a white background gives red
		// 100+50=150, green 100+120=220, and blue 100+200 clamped to 255.
		LightingColorFilter colorFilter = new LightingColorFilter(Color.rgb(100,100,100), Color.rgb(50, 120, 200));
		this.getBackground().setColorFilter(colorFilter);
		this.setTextColor(Color.WHITE);
		// Returning true skips the button's own touch handling, so no click fires by itself;
		// ACTION_UP and ACTION_CANCEL restore the resting filter, and an ACTION_UP inside the
		// button calls performClick.
		this.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        boolean bReturn= false;
		        if (event.getAction() == MotionEvent.ACTION_DOWN){
		        	ButtonColored.this.getBackground().setColorFilter(Color.argb(150, 50, 120, 200), PorterDuff.Mode.SCREEN);
		            bReturn= true;
		        }
		        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	ButtonColored.this.getBackground().setColorFilter(colorFilter);
		        	if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth()
		        			&& event.getY() >= 0 && event.getY() < v.getHeight())
		        		v.performClick();
		            bReturn= true;
		        }
		        // Other actions, such as ACTION_MOVE, return false and reach the Button's own
		        // handling.
		        return bReturn;
		    }
		});
	}
}
