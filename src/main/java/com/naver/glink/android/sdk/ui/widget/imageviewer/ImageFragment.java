/*
 * Shows one image in a zoomable PhotoView loaded by Glide, with a progress bar and an error view
 * that has a retry button. The hosting adapter drives it: the start page loads itself in
 * onViewCreated, and other pages load when onPageActivated is called. onPageDeactivated stops a
 * running GIF and returns the zoom to the scale seen when the image arrived. Once a GIF has
 * loaded, its drawable is kept so that reactivation restarts it instead of requesting it again,
 * until releaseImage drops it. Taps and load failures go to the ControlsListener, which is not in
 * the arguments and must be set again on a recreated fragment.
 */
package com.naver.glink.android.sdk.ui.widget.imageviewer;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.naver.glink.android.sdk.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One pager page holding a single zoomable image. Its URL, position and autoLoad are kept in the
 * arguments, so a recreated page still has them; the pager adapter sets the listener.
 */
public class ImageFragment extends Fragment {
    private String imageUrl;
    private int position;
    /**
     * Scale of the PhotoView read when the image arrived; onPageDeactivated returns the view to
     * this value.
     */
    private float scale;
    private ProgressBar progressBar;
    private View errorView;
    private PhotoView photoView;
    /**
     * Not stored in the arguments, so it is null on a fragment the system recreated until
     * setListener is called.
     */
    private ControlsListener listener;
    /**
     * Set only when the loaded image is a GIF; while it is set, loadImage restarts it rather than
     * loading again.
     */
    private GifDrawable gifDrawable = null;
    private boolean autoLoad;

    public static ImageFragment newInstance(int position, String imageUrl, ControlsListener listener, boolean autoLoad) {
        Bundle args = new Bundle();
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        args.putString("imageUrl", imageUrl);
        args.putInt("position", position);
        args.putBoolean("autoLoad", autoLoad);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments().getString("imageUrl");
        position = getArguments().getInt("position");
        autoLoad = getArguments().getBoolean("autoLoad");
    }

    /**
     * Frees the bitmap behind a BitmapDrawable and empties the view; other drawable types are only
     * removed from the view. A null view does nothing, and any exception is printed and ignored.
     * The dialog's view-based pages call this too.
     */
    public static void recycleImage(ImageView v) {
        if (v == null) {
            return;
        }

        try {
            Drawable drawable = v.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if (b != null) {
                    b.recycle();
                }
                drawable.setCallback(null);
            }
            v.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage() {

        // A GIF already held is restarted, and no new request is made.
        if (gifDrawable != null) {
            gifDrawable.start();
        } else {
            // SOURCE caches the original downloaded data on disk, and dontTransform shows the
            // image without a Glide transformation.
            Glide.with(this).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontTransform()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            // The views exist only after onViewCreated and matter only while the
                            // fragment is attached; otherwise the request is cleared.
                            if (isAdded() && errorView != null) {
                                progressBar.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);

                                if (listener != null) {
                                    listener.showControls();
                                }

                            } else {
                                Glide.clear(target);
                            }
                            // False leaves Glide's own handling in place after the error view is
                            // shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (isAdded() && errorView != null) {
                                progressBar.setVisibility(View.GONE);
                                errorView.setVisibility(View.GONE);
                                // Only an animated GIF is kept; any other result drops an earlier
                                // GIF reference.
                                if(glideDrawable instanceof GifDrawable) {
                                    gifDrawable = (GifDrawable) glideDrawable;
                                    gifDrawable.start();
                                } else  {
                                    gifDrawable = null;
                                }
                                // This scale becomes the zoom that onPageDeactivated returns to.
                                scale = photoView.getScale();
                            } else {
                                Glide.clear(target);
                            }
                            return false;
                        }
                    }).into(photoView);
        }
    }

    /**
     * pos is not used; the page always loads its own URL.
     */
    public void onPageActivated(int pos) {
        loadImage();
    }

    public void setListener(ControlsListener listener) {
        this.listener = listener;
    }

    public void onPageDeactivated() {

        stopGif();

        // Undoes a zoom the user made while the page was shown. Example: scale saved as 1.0, user
        // zooms to 2.5, and deactivation sets 1.0 again.
        if (scale != photoView.getScale()) {
            photoView.setScale(scale);
        }

    }

    public void stopGif() {
        if(gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    /**
     * Dropping the GIF makes the next loadImage issue a full Glide request.
     */
    public void releaseImage() {
        gifDrawable = null;
        Glide.clear(photoView);
    }

    public void recycleView() {
        recycleImage(photoView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_full_image, container, false);
    }

    @Override
    public void onDestroy() {
        // The GIF is stopped before the request is cleared and the bitmap recycled. onLowMemory
        // repeats the same order for pages that are not visible.
        stopGif();
        releaseImage();
        Glide.get(getActivity()).clearMemory();
        recycleView();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // The visible page keeps its image. The others load again when they are activated.
        if (!getUserVisibleHint()) {
            stopGif();
            releaseImage();
            Glide.get(getActivity()).clearMemory();
            recycleView();
        }
        super.onLowMemory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.full_image_progress);
        errorView = view.findViewById(R.id.viewer_error_view);
        View retryView = view.findViewById(R.id.retry);
        // Retry hides the error, shows progress, and requests the image again.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadImage();
            }
        });

        photoView = (PhotoView) view.findViewById(R.id.full_image);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            // Starts false, so the first tap reports false, the next true, and so on; the flag
            // belongs to this view.
            private boolean controlsHidden = false;

            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onControlsToggled(controlsHidden);
                }
                controlsHidden = !controlsHidden;
            }
        });

        // Only a page created with autoLoad true loads here; the others wait for onPageActivated.
        if(autoLoad) {
            loadImage();
        }
    }


    /**
     * The dialog implements this: showControls runs on a failed load, and onControlsToggled runs
     * on each tap with the alternating flag.
     */
    public interface ControlsListener {
        void showControls();

        void onControlsToggled(boolean hidden);
    }
}
