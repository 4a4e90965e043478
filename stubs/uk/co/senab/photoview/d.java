// Stand-in for the zoomable image view library's listener holder, in the one-letter form that the
// image viewer calls.
package uk.co.senab.photoview;

import android.view.View;

public class d {

    /** Called on a single tap on the image, with the tap's position in the view. */
    public interface f {
        void a(View view, float x, float y);
    }
}
