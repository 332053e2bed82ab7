/*
 * Shows the automation nodes held in AutonomicModeContainer as a ListView under a colour skin
 * chosen in settings. onCreate applies the skin and then inflates the layout. onResume rebuilds
 * the list each time the screen returns to the front, so nodes changed elsewhere appear after
 * coming back. The skin step also recolours the action bar and its title and stores the chosen
 * colours in fields.
 */
package pl.renrevan.mctreader;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.renrevan.mctreader.Adapters.AutomationNodesAdapter;

public class AutomationNodesActivity extends AppCompatActivity {
    ListView mListview;

    /**
     * One list instance is reused for the activity's lifetime: updatelist clears and refills it,
     * then hands it to a new adapter.
     */
    ArrayList<AutomationNodes> mNodesList = new ArrayList<>();

    String WirelessNodeDelete;

    public static int inputfullnumber;
    public static int outputfullnumber;
    /**
     * Colours resolved by SetSkin; they stay 0 when the stored skin matches none of its branches.
     */
    int cRACStitletextcolor;
    int ctextColorSecondary;
    int ccolorAccent;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the chosen theme is in place when the layout is
        // inflated.
        SetSkin();
        setContentView(R.layout.activity_automation_nodes);

        mListview = (ListView) findViewById(R.id.listViewAutomationDB);


    }

    @Override
    protected void onResume() {
        super.onResume();
        updatelist();
    }

    private void SetSkin() {
        // Matching below is case-sensitive, so a stored value must equal Dark, Light, Blue, Green
        // or LightBlue exactly.
        String skintype = pl.renrevan.mctreader.settings.getPref("skintype", getApplicationContext());

        // When no skin is stored, Dark is used.
        if (settings.isEmptyString(skintype)) {
            skintype = "Dark";
        }
        // The checks are separate ifs, but the names differ, so at most one branch runs; an
        // unknown name runs none and leaves the theme and action bar as they were.
        if (skintype.equals("Dark")) {
            setTheme(R.style.AppTheme_Dark);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolordark);
            ctextColorSecondary = getResources().getColor((R.color.RACStitletextcolorlight));
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitledark)));
            // The title is recoloured by wrapping it in a span over its whole length, so a
            // 10-character title gets a span from 0 to 10.
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentdark);
        }
        if (skintype.equals("Light")) {
            setTheme(R.style.AppTheme);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlight);
            ctextColorSecondary = getResources().getColor((R.color.RACStitletextcolordark));
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelight)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentlight);
        }
        if (skintype.equals("Blue")) {
            setTheme(R.style.AppTheme_Blue);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorblue);
            ctextColorSecondary = getResources().getColor((R.color.RACStitletextcolorsecondaryblue));
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitleblue)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentblue);
        }
        if (skintype.equals("Green")) {
            setTheme(R.style.AppTheme_Green);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorgreen);
            ctextColorSecondary = getResources().getColor((R.color.RACStitletextcolorsecondarygreen));
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlegreen)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentgreen);
        }
        if (skintype.equals("LightBlue")) {
            setTheme(R.style.AppThemeLightBlue);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlightblue);
            ctextColorSecondary = getResources().getColor((R.color.RACStitletextcolordark));
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelightblue)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentlight);
        }
    }

    /**
     * Copies the container's current nodes into mNodesList and attaches a fresh adapter, so the
     * view shows a snapshot taken at this call.
     */
    void updatelist() {
        List<AutomationNodes> automationNodesArray = AutonomicModeContainer.AutomationNodesList();

        // Clearing first keeps repeated resumes from appending the same nodes again.
        mNodesList.clear();
        // A null container list, as before any nodes are stored, leaves the view empty.
        if (automationNodesArray != null) {
            for (AutomationNodes node : automationNodesArray) {
                mNodesList.add(node);
            }
        }
        // A new adapter replaces the old one rather than notifying it of changes.
        AutomationNodesAdapter adapter = new AutomationNodesAdapter(this, mNodesList);
        mListview.setAdapter(adapter);
    }
}
