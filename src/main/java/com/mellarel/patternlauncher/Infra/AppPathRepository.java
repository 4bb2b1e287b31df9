/*
 * Keeps one shared list of eight two-vertex paths and turns an app-name search into them. Each
 * path starts at vertex 5 and ends at one of the other eight grid vertices. searchPaths collects
 * installed apps whose names contain the search text, ignoring case, up to maxLength matches.
 * toPaths then gives the i-th match the i-th stored path, loads that app's icon through the
 * context last passed to getInstance, and colours the path from the icon's vibrant palette colour.
 * The same Path objects are overwritten on each search, so paths returned by an earlier search
 * change when a later one runs.
 */
package com.mellarel.patternlauncher.Infra;

import android.support.v7.graphics.Palette;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;

import com.mellarel.patternlauncher.AppInfo;

import java.util.ArrayList;
import java.util.ListIterator;

public class AppPathRepository {
	private static AppPathRepository instance;
	private ArrayList<Path> paths;
	/**
	 * Replaced on every getInstance call, so icons are always looked up through the most recent
	 * caller's context.
	 */
	private static Context appContext;
	private AppPathRepository(){
		if (paths==null) 
			initPaths();
	}
	/**
	 * Builds the paths in order of end vertex 1, 2, 3, 4, 6, 7, 8, 9. Each path's short list,
	 * string form and end vertices are filled before convertShortToVertex runs.
	 */
	private void initPaths() {
		//1
		Path path51=new Path();
		path51.firstVertex=5;
		path51.lastVertex=1;
		path51.verticesShort.add((short)5);
		path51.verticesShort.add((short)1);
		path51.verticesString="51";
		path51.convertShortToVertex();
	
		//2
		Path path52=new Path();
		path52.firstVertex=5;
		path52.lastVertex=2;
		path52.verticesShort.add((short)5);
		path52.verticesShort.add((short)2);	
		path52.verticesString="52";
		path52.convertShortToVertex();
		//3		
		Path path53=new Path();
		path53.firstVertex=5;
		path53.lastVertex=3;
		path53.verticesShort.add((short)5);
		path53.verticesShort.add((short)3);	
		path53.verticesString="53";
		path53.convertShortToVertex();
		//4
		Path path54=new Path();
		path54.firstVertex=5;
		path54.lastVertex=4;
		path54.verticesShort.add((short)5);
		path54.verticesShort.add((short)4);		
		path54.verticesString="54";
		path54.convertShortToVertex();
		//6
		Path path56=new Path();
		path56.firstVertex=5;
		path56.lastVertex=6;
		path56.verticesShort.add((short)5);
		path56.verticesShort.add((short)6);	
		path56.verticesString="56";		
		path56.convertShortToVertex();
	     
		//7
		Path path57=new Path();
		path57.firstVertex=5;
		path57.lastVertex=7;
		path57.verticesShort.add((short)5);
		path57.verticesShort.add((short)7);
		path57.verticesString="57";
		path57.convertShortToVertex();
		
		//8
		Path path58=new Path();
		path58.firstVertex=5;
		path58.lastVertex=8;
		path58.verticesShort.add((short)5);
		path58.verticesShort.add((short)8);
		path58.verticesString="58";
		path58.convertShortToVertex();
		//9
		Path path59=new Path();
		
		path59.firstVertex=5;
		path59.lastVertex=9;		
		path59.verticesShort.add((short)5);
		path59.verticesShort.add((short)9);
		path59.verticesString="59";
		path59.convertShortToVertex();
	
		// List position decides which match gets which path. For example, the third matching app
		// always gets path "53" and the fifth gets "56".
		paths=new ArrayList<Path>();
		paths.add(path51);//1	
		paths.add(path52);//2
		paths.add(path53);//3
		paths.add(path54);//4
		paths.add(path56);//6
		paths.add(path57);//7
		paths.add(path58);//8
		paths.add(path59);//9	  
	}
	
    /**
     * Walks the installed-app list in its stored order. A maxLength of 0 gives an empty result,
     * and a negative one never equals count, so nothing limits it. An empty constraint matches
     * every name.
     */
    private ArrayList<AppInfo> findMatchingApps(CharSequence constraint, int  maxLength,Activity forwardedActivity) {
    	ArrayList<AppInfo> allApps=AppDataStore.initialize(forwardedActivity.getApplicationContext()).getInstalledApps();
    	ArrayList<AppInfo> matchingApps =new ArrayList<AppInfo>();
    	ListIterator<AppInfo> itApps=allApps.listIterator();
    	int count=0;
    
        while(itApps.hasNext()) {
        	AppInfo currApp=itApps.next();
        	String name = currApp.appName;
        	
        	// The limit is checked before the next app is tested, so the loop stops just after the
        	// maxLength-th match is added.
        	if (count==maxLength){
        		break;
        	}
        if ((name.toLowerCase().contains(constraint.toString().toLowerCase())))
        {
                count++;
                matchingApps.add(currApp);
        }}
	
	
	return matchingApps;
}
	
	
	public ArrayList<AppInfo> searchApps(CharSequence constraint, int maxLength,Activity forwardedActivity){
		return findMatchingApps( constraint,  maxLength, forwardedActivity);

	}
	
	/**
	 * The instance is created only on the first call; later calls reuse it and only swap the
	 * stored context.
	 */
	public static AppPathRepository getInstance(Context ctx) {
	      if (instance ==null){
	    	  instance= new AppPathRepository();	    	   
	      }
	      appContext=ctx;
	      return instance;
	}
	
	
    public ArrayList<Path> searchPaths(CharSequence constraint, int maxLength,Activity forwardedActivity) {
    	ArrayList<AppInfo> constrainedApps=findMatchingApps(constraint, maxLength, forwardedActivity);
    	
		return toPaths(constrainedApps);
    			
	}
    /**
     * The app at position i takes the stored path at position i, so the input may hold at most
     * eight apps, the size of paths.
     */
    private ArrayList<Path> toPaths(ArrayList<AppInfo> constrainedApps) {
		ArrayList<Path> constrainedPaths=new ArrayList<Path>();
		for (int i=0;i<constrainedApps.size();i++){
			Path representativePath=paths.get(i);
			representativePath.appQualifiedName=constrainedApps.get(i).appQualifiedName;
			representativePath.appName=constrainedApps.get(i).appName;
			// If the package is not found, the path gets the system's default app icon.
			try {
				representativePath.appIcon=appContext.getPackageManager().getApplicationIcon(representativePath.appQualifiedName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				representativePath.appIcon=appContext.getPackageManager().getDefaultActivityIcon();
			}
			
			// The icon is turned into a bitmap for the palette; the path's colour falls back to
			// black when no vibrant colour is found.
			Palette palette=new Palette.Builder(BitmapConverter.toBitmap(representativePath.appIcon)).generate();
			Paint p=new Paint();
			p.setColor(palette.getVibrantColor(Color.BLACK));
			representativePath.color=p;
		
		constrainedPaths.add(representativePath);
		}
		return constrainedPaths;
	}

}
