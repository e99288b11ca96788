// Stand-in for the toxsl image bottom picker's listeners (not served by any registry).
package toxsl.imagebottompicker;

import android.net.Uri;

import java.util.ArrayList;

public class ImageBottomPicker {
    public interface OnMultiImageSelectedListener {
        void onImagesSelected(ArrayList<Uri> uriList, int requestCode);
    }

    public interface OnErrorListener {
        void onError(String message);
    }
}
