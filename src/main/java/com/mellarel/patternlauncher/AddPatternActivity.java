/*
 * Records a new pattern on a PatternView and checks it against the stored paths before passing it
 * on. While drawing, each added or removed segment is sent to PathFinder in HelpMeRegisterApp mode
 * and the returned candidates are shown. A finished path with more than one vertex that is not
 * already a registered key becomes currentPath and enables Next. In normal mode, Next sends the
 * path as JSON to SelectAppActivity. In edit mode, Next instead replaces the stored entry keyed by
 * pathNameToDelete and opens EditPatternActivity for the new key. Reset clears the drawing and
 * disables Next.
 */
package com.mellarel.patternlauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.GsonProvider;
import com.mellarel.patternlauncher.Infra.Path;
import com.mellarel.patternlauncher.Infra.PathChangeListener;
import com.mellarel.patternlauncher.Infra.PathEvent;
import com.mellarel.patternlauncher.Infra.PathFinder;
import com.mellarel.patternlauncher.widget.PatternView;

import java.util.ArrayList;

/**
 * Responsible for Pattern registration
 * .
 */
public class AddPatternActivity extends android.support.v7.app.AppCompatActivity {

    private AppDataStore pathStore;
    private String appQualifiedName , appName;
    private String pathNameToDelete;
    private PathFinder pathFinder;
    private PatternView patternView;
    private ArrayList<Path> paths;
    private Button nextButton;
    private Path currentPath;
    private Context appContext;
    private Button resetButton;
    /**
     * Comes only from the intent extras; without extras it stays false, and appName,
     * appQualifiedName and pathNameToDelete stay null.
     */
    private boolean editMode;
    private Vibrator vibrator;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pattern);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editMode = extras.getBoolean("editMode");
            // In edit mode all three CharSequence extras must be present, because toString is
            // called on each of them.
            if (editMode) {
                appName = extras.getCharSequence("appName").toString();
                appQualifiedName = extras.getCharSequence("appQualifiedName").toString();
                pathNameToDelete = extras.getCharSequence("pathNameToDelete").toString();

            }
        }
        pathStore = AppDataStore.initialize(getApplicationContext());
        // Loaded once at creation; PathFinder checks both duplicates and candidates against this
        // snapshot.
        paths = pathStore.getPaths();
        patternView = findViewById(R.id.patternView);
        patternView.setRecordMode(true);
        patternView.setSmallSizeDots(true);

        pathFinder = new PathFinder();
        pathFinder.setPaths(paths);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        patternView.addListener(new PathChangeListener() {



            @Override
            public void onPathAdded(PathEvent e) {
                vibrator.vibrate(15);
                // When getCandidates returns null, the view keeps showing the candidates it
                // already had.
                ArrayList<Path> candidates = pathFinder.getCandidates(e.getPath(), PathFinder.SearchMode.HelpMeRegisterApp);
                if (candidates != null)
                    patternView.setPaths(candidates);
            }

            @Override
            public void onPathRemoved(PathEvent e) {
                vibrator.vibrate(15);
                ArrayList<Path> candidates = pathFinder.getCandidates(e.getPath(), PathFinder.SearchMode.HelpMeRegisterApp);
                if (candidates != null)
                    patternView.setPaths(candidates);
            }

            @Override
            public void onPathChanged(PathEvent e) {
                vibrator.vibrate(15);
                // A path of zero or one vertex is discarded and the drawing cleared instead of
                // being registered.
                if (e.getPath().vertices.size() <= 1) {
                    patternView.resetPath();

                } else if (!pathFinder.isRegisteredKey(e.getPath())) {
                    Toast.makeText(getApplicationContext(),
                            "Pattern Registered!", Toast.LENGTH_LONG).show();
                    nextButton.setEnabled(true);
                    currentPath = e.getPath();
                } else
                    Toast.makeText(getApplicationContext(),
                            "Pattern Exists, Cannot Register!", Toast.LENGTH_LONG).show();

            }

        });
        appContext = getApplicationContext();
        nextButton = findViewById(R.id.nextButton);

        if (editMode)
            nextButton.setText("Finish");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPath is set only when onPathChanged accepts a new pattern.
                if (!editMode) {
                    Intent appSelectIntent = new Intent(appContext, SelectAppActivity.class);
                    currentPath.convertVertexToShort();
                    appSelectIntent.putExtra("path", GsonProvider.getGson().toJson(currentPath));
                    startActivity(appSelectIntent);
                    finish();
                } else {
                    currentPath.appName = appName;
                    currentPath.appQualifiedName = appQualifiedName;
                    // The old key is removed before the new path is added, so the edited pattern
                    // replaces the entry instead of joining it; the save then persists both
                    // changes.
                    pathStore.removeByKey(pathNameToDelete);
                    pathStore.addPath(currentPath);
                    pathStore.saveRegisteredApps();
                    Intent intent = new Intent(appContext, EditPatternActivity.class);
                    // The new entry's key is verticesString, which EditPatternActivity uses to
                    // look the path up again.
                    intent.putExtra("pathId", currentPath.verticesString);
                    startActivity(intent);
                    finish();

                }


            }
        });


        resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPath keeps its last value; only the disabled Next button stops it from
                // being used.
                patternView.resetPath();
                nextButton.setEnabled(false);
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_pattern, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
