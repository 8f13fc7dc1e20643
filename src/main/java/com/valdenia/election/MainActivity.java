/*
 * Home screen of the app. On creation it prepares the database, loads fonts and the shared app
 * info, and titles the action bar with the member name. It then fills an expanded grid with six
 * menu labels whose taps open the other screens. The language read in onCreate decides both how
 * the grid renders and which locale the language entry switches to. When the app info reports
 * online booths, it also starts the background data-check service.
 */
package com.valdenia.election;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valdenia.election.adapters.GridAdapter;
import com.valdenia.election.chart.ChartMainActivity;
import com.valdenia.election.data.DataUpdateCheckService;
import com.valdenia.election.help.VoterHelpActivity;
import com.valdenia.election.lists.ListsTypesActivity;
import com.valdenia.election.searchvoter.SearchVoterActivity;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.settings.SettingsActivity;
import com.valdenia.election.views.ExpandableHeightGridView;

import java.io.IOException;
import java.util.Locale;

import nashik.uddhav.nimse.R;

public class MainActivity extends BaseActivity {

    /**
     * Localized menu labels in grid order; clicks are matched against these strings.
     */
    private String[] OPERATIONS;
    private Context context;
    private ExpandableHeightGridView gridView;
    /**
     * Read once in onCreate; changeLanguage relies on it matching the locale that was in force
     * when this screen was built.
     */
    private String language;
    DBConnection con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        language = BaseActivity.getLanuage(getApplicationContext());

        // Order matters here: the app info must be stored before setActionBarTitle reads
        // getMembername from it, and the database is set up before that info is read.
        setupDB();
        setTypeFace();
        setAppInfo(VoterDao.getApplicationInformation(getApplicationContext()));
        setActionBarTitle(appInfo.getMembername(), R.layout.titleview);
        setupGrid();

        // The service is started on every creation of this screen, including the restart done by
        // changeLanguage.
        if (appInfo.isOnlineBooths()) {
            // Start Data Sync Service
            Intent intent = new Intent(MainActivity.this, DataUpdateCheckService.class);
            startService(intent);
        }
    }

    private void setupGrid() {

        // Array order is the grid's display order: search, lists, charts, others, language, help.
        OPERATIONS = new String[]{getResources().getString(R.string.menu_search),
                getResources().getString(R.string.menu_lists),
                getResources().getString(R.string.menu_charts),
                getResources().getString(R.string.menu_others),
                getResources().getString(R.string.menu_language),
                getResources().getString(R.string.menu_help)};

        gridView = (ExpandableHeightGridView) findViewById(R.id.homeGridView);

        // Expanded the grid view
        gridView.setExpanded(true);

        gridView.setAdapter(new GridAdapter(this, OPERATIONS, language));

        gridView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View v,
                                            int position, long id) {

                        // Dispatch compares the label at the tapped position with each resource
                        // string instead of using the index, so reordering the array keeps each
                        // entry going to its own screen.
                        if (OPERATIONS[position].equals(getResources().getString(R.string.menu_search))) {
                            Intent i = new Intent();
                            i.setClass(getApplicationContext(),
                                    SearchVoterActivity.class);
                            // Search opens with the total-list label as its list type.
                            i.putExtra("listType",
                                    getResources().getString(R.string.label_total_list));
                            startActivity(i);
                            // Every navigation from the grid uses the same slide animation pair.
                            overridePendingTransition(R.anim.slide_out,
                                    R.anim.slide_in);

                        } else if (OPERATIONS[position].equals(getResources().getString(R.string.menu_lists))) {
                            Intent i = new Intent();
                            i.setClass(getApplicationContext(),
                                    ListsTypesActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_out,
                                    R.anim.slide_in);

                        } else if (OPERATIONS[position].equals(getResources().getString(R.string.menu_charts))) {
                            Intent i = new Intent();
                            i.setClass(getApplicationContext(),
                                    ChartMainActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_out,
                                    R.anim.slide_in);

                        } else if (OPERATIONS[position].equals(getResources().getString(R.string.menu_others))) {

                            Intent i = new Intent();
                            i.setClass(getApplicationContext(),
                                    SettingsActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_out,
                                    R.anim.slide_in);
                        } else if (OPERATIONS[position].equals(getResources().getString(R.string.menu_language))) {
                            // The language entry rebuilds this screen instead of opening another.
                            changeLanguage();
                        } else if (OPERATIONS[position].equals(getResources().getString(R.string.menu_help))) {
                            Intent i = new Intent();
                            i.setClass(getApplicationContext(),
                                    VoterHelpActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_out,
                                    R.anim.slide_in);

                        } else if (OPERATIONS[position].equals(getResources().getString(R.string.website))) {
                            String str = "http://www.candidate-site.example/";

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(str));
                            startActivity(intent);

                        }
                    }
                });
    }

    /**
     * Toggles between the two modes through getLanuage's French test. In Marathi mode the locale
     * becomes French, whose English display name is "French", so the next getLanuage returns
     * "english". In English mode it becomes Locale.ENGLISH, displayed as "English", so the next
     * read returns "marathi".
     */
    protected void changeLanguage() {

        Configuration config = new Configuration();
        if (language.equals("marathi")) {
            config.locale = Locale.FRENCH;
        } else {
            config.locale = Locale.ENGLISH;
        }
        // Updates the application context's resources, so the change also holds for screens
        // created after this one.
        context.getResources().updateConfiguration(
                config,
                context.getResources().getDisplayMetrics());

        // A fresh MainActivity is started and this one finished, so the grid and title are rebuilt
        // with strings from the new locale.
        Intent refresh = new Intent(context, MainActivity.class);
        startActivity(refresh);
        overridePendingTransition(R.anim.slide_out,
                R.anim.slide_in);
        finish();

    }

    /**
     * An IOException is only printed; onCreate then carries on with the rest of its setup.
     */
    private void setupDB() {

        try {
            con = new DBConnection(context);
            con.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
