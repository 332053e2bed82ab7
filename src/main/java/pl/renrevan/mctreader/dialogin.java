/*
 * Lets the user bind a widget to one of 32 inputs. onCreate applies a skin and collects the
 * numbers of all inputs with status "OF" into inlist, with a matching label in spinnerinputlist at
 * the same index. Picking a spinner row maps its index to choose_in and shows that input's
 * comment. The add button stores the widget settings under keys ending in
 * SettingsActivity.inputfullnumber, sets the chosen input's status to "NO" and closes.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import pl.renrevan.mctreader.Utils.Utils;

public class dialogin extends Activity {
    EditText msettinputcomment;
    /**
     * Both arrays start with one " " placeholder that the first real entry replaces, and they grow
     * together, so index i in one matches index i in the other.
     */
    String[] spinnerinputlist = {" "};
    String[] inlist = {" "};
    /**
     * Input number to bind, kept as text; stays "1" until a spinner row is picked.
     */
    String choose_in = "1";
    Button madd_button;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            Context mContext = getApplicationContext();

            // Each preference key gets this number appended, e.g. "settwidtext" plus 7 gives
            // "settwidtext7".
            String widgetid = String.valueOf(SettingsActivity.inputfullnumber);

            String DESC_txt = String.valueOf(msettinputcomment.getText());

            settings.putBoolPref("settwidact" + widgetid, true, mContext);
            settings.putPref("settwidtext" + widgetid, DESC_txt, mContext);
            settings.putPref("settwidtype" + widgetid,"0",mContext);
            settings.putPref("settwidinpnumber" + widgetid, choose_in, mContext);
            // After this the input's status is no longer "OF", so it is not offered the next time
            // this screen is built.
            EPSOcontainer.SetInputStatus(Integer.parseInt(choose_in), "NO");


            if (Utils.debug) Log.w("################### dialogin.class choose_in", choose_in);
            if (Utils.debug) Log.w("################### dialogin.class widget number", widgetid);


            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that leaving by any path reports a cancel; the shown code never sets
        // another result.
        setResult(RESULT_CANCELED);

        String prefSkin = settings.getPref("skintype", getApplicationContext());
        if (settings.isEmptyString(prefSkin)) prefSkin = "Light";

        if (prefSkin.equals("Dark")) setTheme(R.style.RACSDialog_dark);

        if (prefSkin.equals("Light")) setTheme(R.style.RACSDialog);
        if (prefSkin.equals("Blue")) setTheme(R.style.RACSDialog_blue);
        if (prefSkin.equals("Green")) setTheme(R.style.RACSDialog_green);
        if (prefSkin.equals("LightBlue")) setTheme(R.style.RACSDialoglightblue);

        setContentView(R.layout.dialoginput);
        msettinputcomment = (EditText) findViewById(R.id.settinputcomment);

        madd_button = (Button) findViewById(R.id.add_button);
        madd_button.setOnClickListener(mOnClickListener);


        boolean inputempty = true;
        boolean listempty = true;
        // Inputs are numbered 1 to 32, so loop index i stands for input i + 1.
        for (int i = 0; i < 32; i++) {
            if (EPSOcontainer.GetInputStatus(i + 1).equals("OF")) {
                // listempty tells the placeholder apart from a real entry, so the first match
                // overwrites slot 0 instead of being appended after the " ".
                if ((inlist.length == 1) && (listempty)) {

                    inlist[0] = String.valueOf(i + 1);
                    listempty = false;
                } else {
                    inlist = EPSOcomm.joinStringarray(inlist, new String[]{String.valueOf(i + 1)});
                }

                // A non-blank comment selects the stored description as the label; otherwise the
                // label is the "input" string followed by the number.
                if (EPSOcontainer.GetInputComment(i + 1) != " ") {

                    String[] in_description = {EPSOcontainer.GetInputDescription(i + 1)};

                    if ((spinnerinputlist.length == 1) && (inputempty)) {
                        spinnerinputlist = in_description;
                        inputempty = false;
                    } else {
                        spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, in_description);
                    }

                } else {
                    String[] in_description = {getResources().getString(R.string.input) + String.valueOf(i + 1)};
                    if ((spinnerinputlist.length == 1) && (inputempty)) {
                        spinnerinputlist = in_description;
                        inputempty = false;
                    } else {
                        spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, in_description);
                    }
                }
            }

        }


        // With no input "OF" the list holds only the " " placeholder: there is nothing to bind.
        final boolean free = !listempty;
        // With no input "OF" the button is disabled and spinner selections are ignored.
        madd_button.setEnabled(free);
        ArrayAdapter<String> spinnerinputArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_style, spinnerinputlist);
        Spinner ListInputs = (Spinner) findViewById(R.id.spinnersettinputlist);
        ListInputs.setAdapter(spinnerinputArrayAdapter);

        ListInputs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!free) return;

                // The row id is used as an index into inlist, e.g. with inputs 3 and 7 free,
                // inlist is {"3","7"} and picking the second row sets choose_in to "7".
                choose_in = String.valueOf(inlist[(int) id]);


                commentupdate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                choose_in = String.valueOf(inlist[0]);
            }
        });

       // Shows the comment for the starting choose_in before the user picks anything.
       commentupdate();
        // Static flag set on each creation of this screen.
        SettingsActivity.returnwidget = true;

    }

    // Shows the comment of the chosen input on the UI thread
    private void commentupdate() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                msettinputcomment.setText(EPSOcontainer.GetInputComment(Integer.parseInt(choose_in)));

            }
        });

    }


    @Override
    public void onPause() {
        if (Utils.debug) Log.w("################### dialogin.class ", "onPause");
        super.onPause();
    }
}
