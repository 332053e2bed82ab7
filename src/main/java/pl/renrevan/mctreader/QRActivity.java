/*
 * Turns the text in qrInput into a 512 by 512 QR image on every edit and shows it. Unless the QR
 * key is all F, the text is first encrypted with that key through AES_CBC. bitmap keeps the last
 * image so the menu item can save it to the media store and offer it to a share chooser.
 */
package pl.renrevan.mctreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Makes a QR code of the text typed in qrInput, encrypted with the configured QR key unless the
 * key is all F, so that QRCode.onRead reads it back; the menu shares the image.
 */
public class QRActivity extends AppCompatActivity {
    EditText qrInput;
    ImageView image;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        setTitle(R.string.title_activity_qr);
        qrInput = (EditText) findViewById(R.id.qrInput);
        image = (ImageView) findViewById(R.id.image);
        qrInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Emptying the field clears the image instead of encoding an empty string.
                bitmap = s.length() == 0 ? null : generate(s.toString());
                image.setImageBitmap(bitmap);
            }
        });
    }

    Bitmap generate(String text) {
        try {
            if (!settings.qrkey.equals("FFFFFFFFFFFFFFFF")) {
                // The key is kept in a static field of AES_CBC, so it is set again on every call,
                // just before encrypt.
                AES_CBC.SECRET_KEY_2 = settings.qrkey;
                text = new AES_CBC().encrypt(text);
            }
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512);
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Fills the pixels row by row: in a 512-wide matrix the module at x 3, y 2
                    // goes to index 2 * 512 + 3 = 1027. Set modules are black and the rest are
                    // white.
                    pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings item acts as share. When there is no image, the click falls through
        // to the default handling.
        if (item.getItemId() == R.id.action_settings && bitmap != null) {
            // insertImage returns the new item's URI as a string, or null when saving fails, in
            // which case nothing is shared.
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "QR", qrInput.getText().toString());
            if (url != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                startActivity(Intent.createChooser(share, getString(R.string.shareQR)));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
