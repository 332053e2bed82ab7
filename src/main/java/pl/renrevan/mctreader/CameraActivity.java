/*
 * Runs a QR scanner on camera 0. onCreate sends LauncherCamera OFF, applies the skin theme and
 * waits for the TextureView. Once the view's surface exists, the camera previews into it at
 * 640×480. Every frame update copies the view to a bitmap, decodes it with ZXing and passes any
 * text to QRCode.onRead. When the surface is destroyed, the camera is stopped and released and
 * LauncherCamera ON is sent, so the two broadcasts bracket the time this activity holds the
 * camera.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import pl.renrevan.mctreader.Utils.Utils;

/**
 * Shows the camera preview on a {@link TextureView} and scans each frame for a QR code.
 */
public class CameraActivity extends Activity implements TextureView.SurfaceTextureListener{

    Button mClosebutton;
    private Camera mCamera = null;

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();


    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private static final String FRAGMENT_DIALOG = "dialog";

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private TextureView mTextureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BroadcastSender().SendBroadcastLauncherCamera(false);
        // setTheme must run before setContentView to style the inflated views. An empty preference
        // falls back to Light, and an unknown name keeps the activity's declared theme.
        String skinname = settings.getPref("skintype", getApplicationContext());
        if(settings.isEmptyString(skinname))skinname="Light";
        if (skinname.equals("Dark"))setTheme(R.style.RACSDialog_dark);
        if (skinname.equals("Light"))setTheme(R.style.RACSDialog);
        if (skinname.equals("Blue"))setTheme(R.style.RACSDialog_blue);
        if (skinname.equals("Green"))setTheme(R.style.RACSDialog_green);

        setContentView(R.layout.activity_camera);
        mClosebutton = findViewById(R.id.close_button);
        mClosebutton.setOnClickListener(mOnClickListener);
        mTextureView = findViewById(R.id.camera_view);

        mTextureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Any failure while opening or configuring the camera is swallowed, and the activity stays
        // open without a preview. mCamera stays null if open itself throws.
        try {
            mCamera = Camera.open(0);

            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                params.getSupportedPictureSizes();
                params.setPreviewSize(640,480);
                params.setPictureSize(640,480);
                mCamera.setParameters(params);
            }

            if (mCamera != null) {
                try {
                    mCamera.setPreviewTexture(surface);
                    mCamera.startPreview();
                } catch (IOException e) {

                }
            }

        } catch (Exception e) {

        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            mCamera.stopPreview();    // shut down the camera
            mCamera.release();        // release the camera for other applications
        } catch (Exception e) {

        }
        new BroadcastSender().SendBroadcastLauncherCamera(true);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // Runs on every new preview frame. getBitmap copies the frame at the view's size, so
        // decoding happens once per frame on the UI thread.
        Bitmap bitMap = mTextureView.getBitmap();
        int[] pixels = new int[bitMap.getWidth() * bitMap.getHeight()];
        int w = bitMap.getWidth(), h = bitMap.getHeight();
        bitMap.getPixels(pixels, 0, w, 0, 0, w, h);

        String qrcode = scanQRImage(bitMap);
        // A null or empty result becomes "none", so a code whose text is exactly none is ignored
        // too. A code held in view reaches onRead again on every frame that decodes.
        if (settings.isEmptyString(qrcode)) qrcode = "none";
        if (!qrcode.equals("none")) {
            if (Utils.debug) {
                Log.w("################### TerminalActivity:", qrcode);
            }
            new QRCode().onRead(qrcode);
        }
    }

    /**
     * Feeds the ARGB pixels to ZXing through RGBLuminanceSource and HybridBinarizer.
     * MultiFormatReader without hints tries all its formats, so other barcodes also return text. A
     * frame with no code throws inside decode, which yields null.
     */
    private static String scanQRImage(Bitmap bMap) {
        String contents = null;

        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(bitmap);
            contents = result.getText();
        }
        catch (Exception e) {
            if (Utils.debug) {
                Log.e("QrTest", "Error decoding barcode", e);
            }
        }
        return contents;
    }

    View.OnClickListener mOnClickListener= new View.OnClickListener() {
        public void onClick(View v) {
            CameraActivity.this.finish();
        }
    };

}
