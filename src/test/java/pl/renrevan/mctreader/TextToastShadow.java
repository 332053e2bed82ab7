package pl.renrevan.mctreader;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test-side stand-in: a text toast as the app's target SDK (28) has it on a device, with a view
 * holding the text in android.R.id.message (EPSOcontainer.setLCDValue styles that view). Robolectric's
 * own toast has no view. Use with {@code @Config(shadows = TextToastShadow.class)}.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

  @Implementation
  protected static Toast makeText(Context context, int resId, int duration) {
    return makeText(context, context.getResources().getString(resId), duration);
  }

  @Implementation
  protected static Toast makeText(Context context, CharSequence text, int duration) {
    Toast toast = new Toast(context);
    toast.setDuration(duration);
    TextView message = new TextView(context);
    message.setId(android.R.id.message);
    message.setText(text);
    toast.setView(message);
    toast.setText(text);
    return toast;
  }
}
