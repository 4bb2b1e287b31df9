/*
 * Custom view that lays out a gridSize-by-gridSize lattice of dots, plus two optional side dots.
 * It draws stored paths in their own colours and the path being traced in cyan, and turns touches
 * into a path of vertices. onMeasure sizes the view, rebuilds the dots, sets the dot radius and
 * puts each stored path's icon on its last dot, so the dots exist only after the first measure
 * pass. PathChangeListeners hear onPathAdded for a path's first dot, onPathRemoved for each later
 * dot and onPathChanged for the finished path. In search mode a path may only begin at dot 5, and
 * stored icons survive a finished path.
 */
package com.mellarel.patternlauncher.widget;

import android.support.v7.graphics.Palette;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellarel.patternlauncher.Infra.BitmapConverter;
import com.mellarel.patternlauncher.Infra.MeasureUtils;
import com.mellarel.patternlauncher.Infra.Path;
import com.mellarel.patternlauncher.Infra.PathChangeListener;
import com.mellarel.patternlauncher.Infra.PathEvent;
import com.mellarel.patternlauncher.Infra.PathEventListener;
import com.mellarel.patternlauncher.Infra.Vertex;
import com.mellarel.patternlauncher.R;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class PatternView extends View{

    int gridSize=3;
	Paint linePaint;

	int width;
	int height;
	Paint textPaint;
	Paint grayPaint;
	/**
	 * Keys run from 1, row by row, so for a 3-by-3 grid 4 is middle-left and 5 the centre; 10 and
	 * 11 are the side dots.
	 */
	HashMap<Short,Dot> dots;
	Context context;
	private ArrayList<PathChangeListener> listeners;
	private ArrayList<PathEventListener>  stateListeners;
    /**
     * The path being traced; fireComplete swaps in a fresh one unless recordMode is on.
     */
    Path currentPath;
    float dotRadius;
	boolean readOnly;
	boolean recordMode;
	boolean smallDots;
	ArrayList<Path> paths;
	boolean searchMode=false;
	boolean lightMode;

	private void notifyPatternStart() {
        ArrayList<PathEventListener> listeners = snapshotStateListeners();
        for (PathEventListener listener : listeners)
		{
			listener.onPathAdded(new EventObject(this));
		}
		
	}

	private void notifyPatternEnd() {
        ArrayList<PathEventListener> listeners = snapshotStateListeners();
        for (PathEventListener listener : listeners)
		{
			listener.onPathRemoved(new EventObject(this));
		}
		
	}

	/**
	 * step uses integer division of width before widening to float. For example, width 1080 with
	 * gridSize 3 gives step 270 and columns at x 270, 540, 810. put replaces dots 1 to gridSize
	 * squared, dropping their icons and paints, while side dots 10 and 11 stay.
	 */
	private void initDots(){
		float step = width / (gridSize+1);
		float yStep = height /(gridSize+1);

		float x;
		float y =yStep;

		short s=1;

        for (int i=0;i<gridSize;i++,y+=yStep){
            x=step;
            for (int j=0;j<gridSize; j++ , x+=step,s++){
                Dot dot=new Dot();
                dot.x=x;
                dot.y=y;
                dot.index=s;
                Paint paint =new Paint();
                paint.setColor(Color.BLACK);
                dot.setPaint(paint);
                dots.put(s,dot);
            }
        }

		refreshDots();
	}

	private void refreshDots() {
		for (Map.Entry<Short, Dot> entry : dots.entrySet()) {
		}
	}

	/**
	 * The same listener is registered only once.
	 */
	public void addListener(PathChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}



	/**
	 * Uses an empty list rather than null; onDraw copes with both.
	 */
	public void resetPaths() {
		paths = new ArrayList<Path>();
		invalidate();

	}
	
	/**
	 * Removes keys gridSize squared plus 1 and plus 2, which are 10 and 11 for a 3-by-3 grid.
	 */
	public void removeExtraDots(){
		dots.remove((short)(gridSize*gridSize+1));
		dots.remove((short)(gridSize*gridSize+2));

		invalidate();
	}
	/**
	 * Needs dot 4 from initDots, so it only works after a measure pass. With width 1080, step 270
	 * and radius 45, the left dot sits at x 90 and the right at x 990, both level with dot 4. Both
	 * share one black Paint.
	 */
	public  void addExtraDots(){
		
		float step = width / (gridSize+1);

		
		Dot leftDot=new Dot();
		leftDot.x=(float)(step/2-dotRadius);
		leftDot.y=dots.get((short) 4).y;
		leftDot.index=(short)(gridSize*gridSize+1);
		Paint paint =new Paint();
		paint.setColor(Color.BLACK);
		leftDot.setPaint(paint);
		dots.put(leftDot.index,leftDot);
		
		Dot rightDot=new Dot();		
		rightDot.x=(float)(width+dotRadius-step/2);
		rightDot.y=dots.get((short) 4).y;
		rightDot.index=(short)(gridSize*gridSize+2);
		rightDot.setPaint(paint);
		dots.put(rightDot.index,rightDot);
		invalidate();
	}
	public boolean getSearchMode() {
		return this.searchMode;
	}


	/**
	 * Layers are drawn bottom to top: stored paths, the cyan current path, all dots, cyan dots
	 * over the current vertices, icons and labels, and the search icon.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (paths !=null)
			for (Path p : paths)
				drawPath(canvas, p, p.color);

        //the path being drawn is always cyan
        linePaint.setColor(Color.CYAN);
        drawPath(canvas, currentPath, linePaint);

		//default
		linePaint.setColor(Color.BLACK);
		for(Map.Entry<Short, Dot> dot : dots.entrySet()){
            canvas.drawCircle(dot.getValue().x, dot.getValue().y, dotRadius, dot.getValue().getPaint());
        }
		linePaint.setColor(Color.CYAN);
		for (Vertex v: currentPath.vertices) {

			drawDot( dots.get(v.index),linePaint,canvas); //always cyan
		}



        // Both side dots get the red cancel icon. Dot 10 gets its own copy from the constant state
        // so the two drawables keep separate bounds instead of sharing one.
        if (dots.get((short) 10)!=null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_cancel_black_48dp_red);
            dots.get((short) 10).setIcon(drawable.getConstantState().newDrawable(), dotRadius);
            dots.get((short) 11).setIcon(drawable, dotRadius);
        }
        for(Map.Entry<Short, Dot> dot : dots.entrySet()){
            if (dot.getValue().getIcon()!=null) {
				Dot d=dot.getValue();
                d.getIcon().draw(canvas);
				if (searchMode && d.getAppName()!=null)
					canvas.drawText(d.getAppName(), d.textX, d.textY, textPaint);
			}}
		// In search mode dot 5 is given the search icon on every frame, replacing any app icon
		// placed there.
		if (searchMode)
		{	Drawable drawable = getResources().getDrawable(R.drawable.active_search_48dp_hd);
            dots.get((short) 5).setIcon(drawable, dotRadius);
			dots.get((short) 5).getIcon().draw(canvas);
		
		}

	}
	

	private void drawDot(Dot dot, Paint paint, Canvas canvas) {
		canvas.drawCircle( dot.x, dot.y, dotRadius, paint);

	}

	/**
	 * Joins each vertex to the next, so a path with zero or one vertex draws no line. A path
	 * without a colour is drawn in black.
	 */
	private void drawPath(Canvas canvas, Path path, Paint paint) {
        if (paint==null) {
        	paint=new Paint();
        	paint.setColor(Color.BLACK);
        }
		// joins each vertex to the next one
		for (int i = 0; i < path.vertices.size(); ) {
			Vertex v1=path.vertices.get(i);
			i++;
			if (i < path.vertices.size()) {
				Vertex v2 = path.vertices.get(i);

				drawSegment(canvas, v1, v2,paint);

			} else break;
		}

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		width = MeasureUtils.measure(widthMeasureSpec, widthMeasureSpec);
		height = MeasureUtils.measure(heightMeasureSpec, heightMeasureSpec);

		initDots();

		// The radius is computed after the dots are placed and before applyPathIcons, which needs
		// it to size the icons; the label text is as tall as the radius.
		dotRadius=computeDotRadius();
		textPaint.setTextSize(dotRadius);
		textPaint.setTextAlign(Paint.Align.CENTER);

        setMeasuredDimension(width, height);

        int[] location=new int[2];
        getLocationOnScreen(location);

        // Compares the view's top edge on screen with half its own height to choose between
        // onPathAdded and onPathRemoved for the state listeners.
        if (location[1]<(height/2))
            notifyPatternStart();
        else
            notifyPatternEnd();
        applyPathIcons();

	}

	/**
	 * Each path's icon, colour and label go on the dot at its last vertex, except in light mode.
	 * A path without an appIcon, such as one of an app no longer installed, is skipped.
	 */
	private void applyPathIcons() {
        if (paths !=null) {
            for (Path p : paths) {
                Dot previousDot = dots.get(p.lastVertex);
                if (previousDot != null && !lightMode && p.appIcon != null) {
                    previousDot.setIcon(p.appIcon.getConstantState().newDrawable(), dotRadius);
                    previousDot.setPaint(p.color);
                    previousDot.setAppName(p.appName, dotRadius);
                }
            }
        }
	}

	/**
	 * Each dot added after the first is reported to PathChangeListeners through onPathRemoved.
	 */
	private void fireStepAdded() {

        ArrayList<PathChangeListener> listeners = snapshotListeners();
        PathEvent event = new PathEvent(this, currentPath);
        for (PathChangeListener listener : listeners)
		{
			listener.onPathRemoved(event);
		}
		
        invalidate();
	}
	/**
	 * The event is built before currentPath is replaced, so listeners receive the finished path.
	 * In record mode the path stays on screen.
	 */
	private void fireComplete() {

        ArrayList<PathChangeListener> listeners = snapshotListeners();
        PathEvent event = new PathEvent(this, currentPath);
        for (PathChangeListener listener: listeners)
		{
		listener.onPathChanged(event);
		}
        if (!recordMode)
    		currentPath = new Path();

        invalidate();
	}
	private void firePathStarted() {
		ArrayList<PathChangeListener> listeners = snapshotListeners();
		PathEvent event = new PathEvent(this, currentPath);
		for (PathChangeListener listener: listeners)
		{
			listener.onPathAdded(event);
		}
		
		invalidate();
    }
	
	/**
	 * Events are ignored and false is returned when readOnly is set. ACTION_DOWN and ACTION_MOVE
	 * act alike: a first hit dot starts the path, and a later hit dot is appended if it is neither
	 * the last dot nor already in the path. Lifting or cancelling with a non-empty path always
	 * completes it, adding the lift dot first if it is new. For example, touching 5, moving over 2
	 * and lifting on 2 gives vertices 5, 2.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e){ //hit-test the dot
        if (!readOnly) {
            switch (e.getAction() & 0xff) {
                case MotionEvent.ACTION_DOWN:

                    if (currentPath.vertices.size() > 0) {
                        short s = hitTestDot(e.getX(), e.getY());
                        if (currentPath.vertices.get(currentPath.vertices.size() - 1).index != s && s != 0 && !containsVertex(s)) {
                            currentPath.vertices.add(new Vertex(s));
                            currentPath.fillOtherFields();
                            fireStepAdded();
                        }
                    } else {
                        short s = hitTestDot(e.getX(), e.getY());
                        if (!containsVertex((s)) && s != 0) {
							if (!searchMode) {
								currentPath.vertices.add(new Vertex(s));
								currentPath.fillOtherFields();
								firePathStarted();
							}
							else {
								if (s==5)
								{
									currentPath.vertices.add(new Vertex(s));
									currentPath.fillOtherFields();
									firePathStarted();
								}
							}
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (currentPath.vertices.size() > 0) {
                        short s = hitTestDot(e.getX(), e.getY());
                        if (currentPath.vertices.get(currentPath.vertices.size() - 1).index != s) {
                            if (s != 0)
                                if (!containsVertex(s)) {
                                    currentPath.vertices.add(new Vertex(s));
                                    currentPath.fillOtherFields();
                                    if (currentPath.vertices.size() >= 1) {
                                        fireComplete();
                                        if (!searchMode)
                                        clearPathState();
                                    }
                                } else {
                                    if (currentPath.vertices.size() >= 1) {
                                        fireComplete();
                                        if (!searchMode)
                                        clearPathState();
                                    }
                                }
                            else {
                                if (currentPath.vertices.size() >= 1) {
                                    fireComplete();
                                    if (!searchMode)
                                    clearPathState();
                                }
                            }
                        } else {
                            if (currentPath.vertices.size() >= 1) {
                                fireComplete();
                                if (!searchMode)
                                clearPathState();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPath.vertices.size() > 0) {
                        short s = hitTestDot(e.getX(), e.getY());
                        if (currentPath.vertices.get(currentPath.vertices.size() - 1).index != s && s != 0 && !containsVertex(s)) {
                            currentPath.vertices.add(new Vertex(s));
                            currentPath.fillOtherFields();
                            fireStepAdded();
                        }
                    } else {
                        short s = hitTestDot(e.getX(), e.getY());
                        if (s != 0 && !containsVertex(s)) {
                            if (!searchMode) {
                                currentPath.vertices.add(new Vertex(s));
                                currentPath.fillOtherFields();
                                firePathStarted();
                            }
                            else if (s==5) {
                                currentPath.vertices.add(new Vertex(s));
                                currentPath.fillOtherFields();
                                firePathStarted();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
		return false;
	}

	/**
	 * Gives every dot no icon and a black paint and drops the stored paths, so no shortcut is
	 * shown until setPaths is called again.
	 */
	private void clearPathState() {
		
		for(Map.Entry<Short, Dot> dot : dots.entrySet()){
		    	
			
	        Paint paint =new Paint();
	        paint.setColor(Color.BLACK);
			dot.getValue().setIcon(null,0);
	        dot.getValue().setPaint(paint);

        }
		
		
		 paths=null;
		
	}

	private boolean containsVertex(short s) {
		for (Vertex v : currentPath.vertices) {
			if (v.index == s) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first dot whose centre lies within two radii of the touch, in map iteration
	 * order. 0 means no hit, since dot keys start at 1.
	 */
	private short hitTestDot(float x, float y) {
		for(Map.Entry<Short, Dot> dot : dots.entrySet()){
            double distance= Math.sqrt((x-dot.getValue().x) *(x-dot.getValue().x)+(y-dot.getValue().y) *(y-dot.getValue().y));
            if (distance <=2*dotRadius){ //hit area reaches twice the dot radius
                return dot.getKey();
            }
        }
        return 0;
	}
	/**
	 * The stroke is half the dot radius. The segment is skipped when either dot is missing, for
	 * example after removeExtraDots.
	 */
	private void drawSegment(Canvas canvas,Vertex from,Vertex to,Paint p) {
		Dot d1 = dots.get(from.index);
		Dot d2 = dots.get(to.index);

		p.setStrokeWidth(dotRadius / 2);
        if (d1 != null && d2 != null)
		    canvas.drawLine(d1.x, d1.y, d2.x, d2.y, p);
	}


	// copies the list so that listeners may change while events are dispatched
	private ArrayList<PathChangeListener> snapshotListeners() {
		    synchronized(this)
		    {
		      if( listeners.size()==0 )
		        return listeners;
		      return (ArrayList<PathChangeListener>)listeners.clone();
		    }
    }
	private ArrayList<PathEventListener> snapshotStateListeners() {
	    synchronized(this)
	    {
	      if( stateListeners.size()==0 )
	        return stateListeners;
	      return (ArrayList<PathEventListener>)stateListeners.clone();
	    }
	}

	/**
	 * The larger side divided by 24, or by 32 for small dots. A 1080 by 1920 view gives 80, or 60
	 * when small. smallDots only takes effect on the next measure.
	 */
	private float computeDotRadius() {
		int largerSide = width;
		if (largerSide<=height)
			largerSide=height;

		float times = 24;
		if (smallDots) times =32;
		float dRadius = largerSide / times;
		return dRadius;
	}

	//getters setters

	public void setGridSize(int gridSize) {
		// Read by initDots and the extra-dot methods, so a new size applies from the next measure
		// pass.
		this.gridSize = gridSize;
	}

	public void setLightMode(boolean lightMode) {
		this.lightMode = lightMode;
	}

	/**
	 * Loads any missing icons first, then stores the list, resets every dot to one shared black
	 * paint with no icon, and places the icons unless recordMode is on. Before the first measure
	 * there are no dots, so nothing is placed.
	 */
	public void setPaths(ArrayList<Path> paths) {
        //set shortcuts
        loadPathIcons(paths);
        this.paths = paths;
		Paint paint =new Paint();
		paint.setColor(Color.BLACK);

		for(Map.Entry<Short, Dot> dot : dots.entrySet()) {

			dot.getValue().setIcon(null,0);
			dot.getValue().setPaint(paint);

		}
        if (!recordMode)
    		applyPathIcons();

	}

    /**
     * A path that already has an icon is left alone. A package that is not found leaves appIcon
     * null and the colour unchanged, so applyPathIcons skips that path.
     */
    private void loadPathIcons(ArrayList<Path> paths) {
        for (Path p:paths) {
            if (p.appIcon != null) continue;
            try {
                p.appIcon = context.getPackageManager().getApplicationIcon(p.appQualifiedName);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            if (p.appIcon != null) {
                Palette palette = new Palette.Builder(BitmapConverter.toBitmap(p.appIcon)).generate();
                Paint pn = new Paint();
                pn.setColor(palette.getVibrantColor(Color.BLACK));
                p.color = pn;
            }
        }
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	public void setRecordMode(boolean recordMode) {
		this.recordMode = recordMode;
	}

    /**
     * Redraws at once so the search icon on dot 5 appears or goes away.
     */
    public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
        invalidate();
    }

    public void setSmallSizeDots(boolean smallSize) {
		this.smallDots = smallSize;
	}

	public void resetPath() {
		currentPath = new Path();
        invalidate();
    }


	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.initState();


	}

	/**
	 * Creates the paints, listener lists and an empty path; dots stays empty until onMeasure runs
	 * initDots.
	 */
	private void initState() {
		dots = new HashMap<>();

        linePaint =new Paint();

        currentPath=new Path();

        listeners=new ArrayList<>();

        stateListeners = new ArrayList<PathEventListener>();

		textPaint =new Paint();

		textPaint.setColor(Color.BLACK);

		grayPaint =new Paint();		
		grayPaint.setColor(Color.GRAY);
	}

	public PatternView(Context context) {
		super(context);
		this.context=context;
		initState();

	}
}
