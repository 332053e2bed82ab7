package pl.renrevan.mctreader.Widget;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;

/**
 * App widget provider that shows the text held in EPSOcontainer.lcd4text, in its own layout.
 */
public class lcdwidget78 extends lcdwidget {

    @Override
    int layout() {
        return R.layout.lcdwidget78;
    }

    @Override
    String text() {
        return EPSOcontainer.lcd4text;
    }
}
