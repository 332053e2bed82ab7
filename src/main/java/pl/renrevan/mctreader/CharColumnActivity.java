/*
 * Shows the activity_char_bar layout and adds no behaviour of its own.
 */
package pl.renrevan.mctreader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CharColumnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_bar);
    }

}
