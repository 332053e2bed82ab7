/*
 * Lets the user pick one output whose status is "OF" and bind it, with a typed comment, to the
 * widget slot numbered SettingsActivity.outputfullnumber. onCreate applies the saved skin theme
 * and scans outputs 1 to 32 from EPSOcontainer into two index-aligned arrays. It fills the spinner
 * with the labels and loads the chosen output's comment into the text field. The spinner listener
 * updates choose_out, which the add button writes to preferences before marking that output "NO"
 * and closing.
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

public class dialogout extends Activity {
	Button madd_button;
	EditText msettoutputcomment;
	/**
	 * Spinner labels, kept at the same index as their output number in outlist; the single " "
	 * entry is a placeholder that the first match overwrites.
	 */
	String spinneroutputlist[] = new String[] { " " };
	String outlist[] = new String[] { " " };
	/**
	 * Output number as a string; stays "1" until the spinner reports a selection.
	 */
	String choose_out = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {// oncreate
    	
    	super.onCreate(savedInstanceState);
    	setResult(RESULT_CANCELED);
		String skintype = settings.getPref("skintype", getApplicationContext());
    	
		// An unset skin falls back to Light; an unknown name applies none of these themes.
		if(settings.isEmptyString(skintype)) skintype = "Light";
		if(skintype.equals("Dark")) this.setTheme(R.style.RACSDialog_dark);
		if(skintype.equals("Light")) this.setTheme(R.style.RACSDialog);
		if(skintype.equals("Blue")) this.setTheme(R.style.RACSDialog_blue);
		if(skintype.equals("Green")) this.setTheme(R.style.RACSDialog_green);
		if(skintype.equals("LightBlue")) this.setTheme(R.style.RACSDialoglightblue);

        //dialog processing
        setContentView(R.layout.dialogoutput);
        
        
        msettoutputcomment = (EditText) findViewById(R.id.settoutputcomment);
        
        
        madd_button = (Button) findViewById(R.id.add_button);
        madd_button.setOnClickListener(mOnClickListener);

        // collect the outputs with status "OF": their numbers and spinner labels
        boolean listempty = true;
        boolean spinnerempty = true;
        
        int io = 0;
        // Incrementing before the check makes the tested numbers 1 through 32, not 0 through 31.
        while (io < 32) {
    		io++;
    		
    		if( EPSOcontainer.GetOutputStatus(io).equals("OF")) {   		
    	    	// The spinnerempty flag tells the placeholder slot apart from a real first entry,
    	    	// since both leave the length at 1.
    	    	if(spinneroutputlist.length == 1 && spinnerempty == true) {
    	    		if(EPSOcontainer.GetOutputComment(io) != " ") {
    	    			spinneroutputlist[0] = EPSOcontainer.GetOutputDescription(io);
    	    		} else {
    	    			spinneroutputlist[0] = getResources().getString(R.string.output)+String.valueOf(io); 
    	    		}
    	    	} else
    	    	{ 
    	    		String[] temporary_string_array = new String[1];
    	    		if(EPSOcontainer.GetOutputComment(io) != " ") {
    	    			temporary_string_array[0] = EPSOcontainer.GetOutputDescription(io);
    	    		} else { 
    	    			temporary_string_array[0] = getResources().getString(R.string.output)+String.valueOf(io);
    	    		}
    	    		spinneroutputlist = EPSOcomm.joinStringarray(spinneroutputlist, temporary_string_array);
    	    	}    	
    	    	spinnerempty = false;

    	    	// Example: if only outputs 3 and 7 are "OF", outlist becomes {"3","7"} beside two
    	    	// labels, so spinner position 1 maps to output 7.
    	    	if( (outlist.length == 1) && (listempty == true) ) {outlist[0] = String.valueOf(io); listempty = false;} else
    	    	{ 
    	    		outlist=EPSOcomm.joinStringarray(outlist, new String[] { String.valueOf(io) });
    	    	}    	
    	}    	
    }
    
    // With no output "OF" the list holds only the " " placeholder: there is nothing to bind.
    final boolean free = !listempty;
    madd_button.setEnabled(free);
    //Adapter
    ArrayAdapter<String> adapterout = new ArrayAdapter<String>(this, R.layout.spinner_style, spinneroutputlist);

    //set contents spinner
    Spinner mySpinneroutlist = (Spinner)findViewById(R.id.spinnersettoutputlist);
    mySpinneroutlist.setAdapter(adapterout );

    //set spinner handler
    mySpinneroutlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      public void onItemSelected(AdapterView<?> parent, View view, int position,
          long id) {
        // With no free outputs, outlist holds only " ", which must not become choose_out.
        if (!free) return;
        // ArrayAdapter gives each item an id equal to its position, so the id indexes outlist
        // directly.
        choose_out =String.valueOf(outlist[(int)id]);
        commentupdate();
      }

      public void onNothingSelected(AdapterView<?> arg0) {
    	  choose_out = String.valueOf(outlist[0]);
      }
  });

        	// Shows the comment of the default or first selected output before the user changes
        	// the selection.
        	commentupdate();
		SettingsActivity.returnwidget = true;
        } //oncreate

    	View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
            	
            	Context tcontext = getApplicationContext();
                String settoutputcomment = String.valueOf(msettoutputcomment.getText());
                // Every preference key below ends with this widget number, so each widget slot
                // keeps its own settings.
                String wnumber = String.valueOf(SettingsActivity.outputfullnumber);
                settings.putBoolPref("settwidact"+wnumber, true, tcontext);
                settings.putPref("settwidtext"+wnumber, settoutputcomment, tcontext);
                settings.putPref("settwidtype"+wnumber, "1", tcontext);
                settings.putPref("settwidoutnumber"+wnumber, choose_out, tcontext);
                
                // Marking the output "NO" keeps it out of the "OF" list the next time this dialog
                // scans the outputs.
                EPSOcontainer.SetOutputStatus(Integer.parseInt(choose_out), "NO");

        		if(Utils.debug) Log.w("################### dialogin.class choose_out",choose_out);
        		if(Utils.debug) Log.w("################### dialogin.class widget number",wnumber);
                finish();
            }
        };
        
    
    /**
     * Posts the text change to the UI thread, and choose_out is read only when that task runs, not
     * when it is posted.
     */
    private void commentupdate()   //update comment on the UI thread
        {
          runOnUiThread(new Runnable() 
          {
            public void run() 
            {
          
                // parseInt throws if choose_out is not numeric, so it must only ever hold output
                // numbers.
                msettoutputcomment.setText(EPSOcontainer.GetOutputComment(Integer.parseInt(choose_out)));
            }
          });
        }

	
    @Override
    public void onPause() { //onPause
      if(Utils.debug) Log.w("################### dialogin.class ", "onPause");
        
    	super.onPause();
    } //onPause
    

}
