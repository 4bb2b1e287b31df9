/*
 * Shows one stored pattern read-only, together with its app's icon and name, and offers two ways
 * to change it. The pathId extra selects the path from AppDataStore, and the pattern view draws it
 * once layout has run. Edit app sends the path as JSON to SelectAppActivity in edit mode. Edit
 * pattern opens AddPatternActivity in edit mode with the app name, package and old key, so the new
 * drawing replaces this entry. Both buttons finish this activity.
 */
package com.mellarel.patternlauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.BitmapConverter;
import com.mellarel.patternlauncher.Infra.GsonProvider;
import com.mellarel.patternlauncher.Infra.Path;
import com.mellarel.patternlauncher.widget.PatternView;

import java.util.ArrayList;

/**
 * Edit pattern page.
 */
public class EditPatternActivity extends android.support.v7.app.AppCompatActivity {
    private AppDataStore pathStore;
    private Path path;
    private PatternView patternView;
    private ArrayList<Path> paths;
    private ImageButton editAppButton;
    private ImageButton editPatternButton;
    private Context context;

    private TextView appNameView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pattern);
        Bundle extras = getIntent().getExtras();
        // Extras must be present, and pathId must match a stored path, since path's fields are
        // used directly below.
        String patternId = extras.getString("pathId");

        pathStore = AppDataStore.initialize(getApplicationContext());
        path = pathStore.getPath(patternId);
        paths = new ArrayList<Path>();
        paths.add(path);
        context = getApplicationContext();
        patternView = findViewById(R.id.patternView);
        editAppButton = findViewById(R.id.editApp);
        editPatternButton = findViewById(R.id.editPattern);
        appNameView = findViewById(R.id.appName);
        patternView.setReadOnly(true);
        patternView.setSmallSizeDots(true);

        //Set the paths to draw when the pattern view is ready
        patternView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        patternView.setPaths(paths);
                    }
                }
        );

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The smaller screen side sets the icon size at one ninth of it; for example, 1080x1920
        // gives a 120-pixel square icon.
        if (width < height) height = width;

        Bitmap b = BitmapConverter.toBitmap(path.appIcon);
        int scalingFactor = height / 9;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, scalingFactor, scalingFactor, true);
        Drawable appIcon = new BitmapDrawable(getResources(), scaledBitmap);
        appNameView.setCompoundDrawablesWithIntrinsicBounds(appIcon, null, null, null);
        // The leading space separates the name from the icon drawn at its left.
        appNameView.setText(" " + path.appName);
        editAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appSelectIntent = new Intent(context, SelectAppActivity.class);
                // The vertices are converted before serialization, matching what
                // AddPatternActivity does before sending a path to SelectAppActivity.
                path.convertVertexToShort();
                appSelectIntent.putExtra("path", GsonProvider.getGson().toJson(path));
                appSelectIntent.putExtra("editMode", true);
                startActivity(appSelectIntent);
                finish();
            }

        });

        editPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appSelectIntent = new Intent(context, AddPatternActivity.class);
                appSelectIntent.putExtra("editMode", true);
                appSelectIntent.putExtra("appName", path.appName);
                appSelectIntent.putExtra("appQualifiedName", path.appQualifiedName);
                // The current key is what AddPatternActivity removes before storing the redrawn
                // pattern.
                appSelectIntent.putExtra("pathNameToDelete", path.verticesString);
                startActivity(appSelectIntent);
                finish();
            }

        });



    }

}
