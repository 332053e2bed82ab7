/*
 * Shows a non-cancelable alert with a fixed title and message over its layout, and closes the
 * activity when OK is tapped.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class dialogkonferror extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialogkonferror);
        dialog_error();
    }

    public void dialog_error() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.servicekonffail);
        alertDialog.setMessage(R.string.servicekonffailmessage);

        // The back key cannot dismiss the alert, so OK is the only way out.
        alertDialog.setCancelable(false);


        alertDialog.setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                finish();
            }
        });

        alertDialog.show();

    }


}
