/*
 * One drawable grid point of the pattern view: its centre, a fill paint, an optional icon boxed
 * around the centre and a shortened app label below it. Set x and y before setIcon or setAppName,
 * since both take their positions from the centre.
 */
package com.mellarel.patternlauncher.widget;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

class Dot {

	public Dot(){

	}
	public float x;
	public float y;
	public float textX;
	public float textY;
	private String appName;

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return drawable;
    }

    public Paint getPaint() {
        return paint;
    }

    public short index;
	private Drawable drawable;
	private Paint paint;
    @Override
    public String toString() {
        return "Dot{" +
                "x=" + x +
                ", y=" + y +
                ", textX=" + textX +
                ", textY=" + textY +
                ", appName='" + appName + '\'' +
                ", index=" + index +
                ", drawable=" + drawable +
                ", paint=" + paint +
                ", logSource='" + "PatternView" + '\'' +
                '}';
    }

    public void setPaint(Paint paint) {

        this.paint = paint;
	}
	/**
	 * The icon's square has half side 1.75 radii. For example, radius 20 at (100, 200) gives
	 * bounds 65, 165, 135, 235. Passing null clears the icon.
	 */
	public void setIcon(Drawable icon, float dotRadius) {
        if (icon!=null){
		float halfSide=dotRadius+dotRadius*0.75F;
		icon.setBounds(Math.round((x-halfSide)), Math.round(y-halfSide),Math.round( x+halfSide),  Math.round( y+halfSide));
		this.drawable = icon;}
        else
        this.drawable = null;
	}

	/**
	 * Names over eight characters are cut to eight plus "..", so "Calculator" becomes
	 * "Calculat..". The label is centred 2.8 radii below the dot; appName must not be null.
	 */
	public void setAppName(String appName,float dotRadius) {
		 if (appName.length()>8)
        {
          this.appName = appName.substring(0, 8)+"..";
        }else this.appName = appName;
		
		this.textY=y+dotRadius*2.8F;
		this.textX=this.x;
	}
}
