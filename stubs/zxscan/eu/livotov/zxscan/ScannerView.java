/*
 * Stand-in for the camera QR scanner view of the zxscan library, which no registry serves. The
 * camera is a device: this plain View keeps the listener it is given and hands it a read code only
 * while started. Runs and tests hand it a code through onCodeRead, as the camera would.
 */
package eu.livotov.zxscan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ScannerView extends View {

    public interface ScannerViewEventListener {
        boolean onCodeScanned(String data);
    }

    private ScannerViewEventListener listener;
    private boolean started;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.listener = listener;
    }

    public void setHudVisible(boolean visible) {
    }

    public void startScanner() {
        started = true;
    }

    public void stopScanner() {
        started = false;
    }

    /** A code read by the camera; dropped unless the scanner is started. */
    public boolean onCodeRead(String data) {
        return started && listener != null && listener.onCodeScanned(data);
    }
}
