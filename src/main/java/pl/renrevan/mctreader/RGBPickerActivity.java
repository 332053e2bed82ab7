/*
 * Hosts a color picker dialog that starts from a color given by the launching intent and hands the
 * picked color to EPSOcontainer. onCreate reads the extras, applies the saved skin theme and shows
 * the dialog. Both listener callbacks finish the activity, so it closes whether a color is picked
 * or the dialog is dismissed.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

public class RGBPickerActivity extends Activity implements ColorPickerDialogFragment.ColorPickerDialogListener
{
    int objnr = -1;

    String RGBcolor = "#00FFFF";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String pluginparams = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            objnr = extras.getInt("key");

            pluginparams = extras.getString("val");

        }


        String skintype = settings.getPref("skintype", getApplicationContext());

        if (settings.isEmptyString(skintype)) skintype = "Light";

        // Themes must be set before setContentView inflates the layout. An empty preference counts
        // as Light, and an unrecognised skin keeps the activity's declared theme.
        if (skintype.equals("Dark"))
        {
            this.setTheme(R.style.RACSDialog_dark);
        }

        if (skintype.equals("Light"))
        {
            this.setTheme(R.style.RACSDialog);
        }

        if (skintype.equals("Blue"))
        {
            this.setTheme(R.style.RACSDialog_blue);
        }

        if (skintype.equals("Green"))
        {
            this.setTheme(R.style.RACSDialog_green);
        }


        setContentView(R.layout.activity_rgbpicker);

        // A parameter of "PT=FF8800AB" keeps the first six characters after the prefix, giving
        // "#FF8800". Those characters must be hex digits for Color.parseColor to accept them.
        if (pluginparams.startsWith("PT="))
        {
            String tryRGBcolor = pluginparams.substring(3);

            if (tryRGBcolor.length() > 6)
            {
                tryRGBcolor = tryRGBcolor.substring(0,6);
            }

            RGBcolor =  "#" + tryRGBcolor;
        }

        final ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(0, null, null, Color.parseColor(RGBcolor), false);
        colorPickerDialogFragment.setStyle(ColorPickerDialogFragment.STYLE_NORMAL, R.style.AppTheme);
        colorPickerDialogFragment.show(getFragmentManager(), "d");
    }


    private static String colorToHexString(int color)
    {
        return String.format("#%06X", color);
    }

    @Override
    public void onColorSelected(int dialogId, int color)
    {

        // For an opaque color the format gives "#FF" plus six digits, so 0xFF00FFFF becomes
        // "#FF00FFFF". Dropping three characters and adding "#" back leaves "#00FFFF". objnr stays
        // -1 without extras, and only object numbers above 1 are forwarded.
        RGBcolor =  "#" + colorToHexString(color).substring(3);

        if (objnr > 1)
            EPSOcontainer.SetSDVRGBOutputValue(objnr, RGBcolor);

        finish();

    }

    @Override
    public void onDialogDismissed(int dialogId)
    {
        finish();
    }
}
