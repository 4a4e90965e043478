/*
 * Shows a list of image URLs full screen in a ViewPager, with an "n/total" title, a close button
 * and an overlay that taps toggle and load failures reveal. onCreate reads the list and start
 * index from the arguments. onCreateDialog dismisses at once when there are no images, and
 * onViewCreated picks one of two adapters by SdkContext.isPhotoViewEnabled(). PhotoPagerAdapter
 * inflates page views itself, while FragmentImagePagerAdapter puts an ImageFragment on each page
 * through the child fragment manager. With either adapter, only the start page loads when created,
 * and each page selection loads that page and stops GIFs on the others.
 */
package com.naver.glink.android.sdk.ui.widget.imageviewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkContext;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerDialog extends DialogFragment {

    private List<String> imagePaths;
    private ImageFragment.ControlsListener controlsListener;
    private TextView titleView;
    private View rootLayout;
    /**
     * Clamped in onViewCreated; pages compare their position against it to decide whether to load
     * on creation.
     */
    private int startIndex;
    /**
     * Stays 0 when no list was given; getCount of both adapters returns it.
     */
    private int imageCount;
    private PagerAdapter pagerAdapter;

    public ImageViewerDialog() {
    }

    /**
     * The path list and start index go to the arguments, so a recreated dialog still has them.
     * A null list leaves imageCount at 0.
     */
    public static ImageViewerDialog newInstance(int startIndex, List<String> imagePaths) {
        Bundle args = new Bundle();
        ImageViewerDialog fragment = new ImageViewerDialog();
        fragment.setArguments(args);
        if (imagePaths != null) {
            args.putStringArrayList("imagePaths", new ArrayList<>(imagePaths));
        }
        args.putInt("startIndex", startIndex);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePaths = getArguments().getStringArrayList("imagePaths");
        if (imagePaths != null) {
            imageCount = imagePaths.size();
        }
        startIndex = getArguments().getInt("startIndex");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the title bar and asks for hardware acceleration; the feature request has to
        // come before any content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // With a null or empty path list there is nothing to show, so the dialog dismisses itself.
        // Not showing as a dialog keeps the framework from using the null dialog.
        if (imageCount == 0) {
            dismissAllowingStateLoss();
            setShowsDialog(false);
            return null;
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when onCreateDialog returned none, and then the window setup is skipped.
        if (getDialog() != null) {
            // The window fills the screen in both directions, gets the fullscreen flag and takes
            // its background from viewer_bg.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setBackgroundDrawableResource(R.color.viewer_bg);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_image, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.full_image_top_layout);

        titleView = (TextView) view.findViewById(R.id.full_image_title);
        // An index at or past the count falls back to the first page. Example: startIndex 5 with 3
        // images becomes 0, and the title reads 1/3.
        if (startIndex >= imageCount) {
            startIndex = 0;
        }
        titleView.setText((startIndex + 1) + "/" + imageCount);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.full_image_pager);
        // The flag chooses between plain views and child fragments for the pages.
        if (SdkContext.isPhotoViewEnabled()) {
            pagerAdapter = new PhotoPagerAdapter();
        } else {
            pagerAdapter = new FragmentImagePagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        // Both adapters implement OnPageChangeListener, so the adapter itself receives page
        // selections for the title and for loading.
        viewPager.addOnPageChangeListener(pagerAdapter instanceof OnPageChangeListener ? (OnPageChangeListener) pagerAdapter : null);
        viewPager.setCurrentItem(startIndex);

        View closeButton = view.findViewById(R.id.full_image_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Used by ImageFragment pages; PhotoPagerAdapter pages change rootLayout directly.
        controlsListener = new ImageFragment.ControlsListener() {
            @Override
            public void showControls() {
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onControlsToggled(boolean hidden) {
                // hidden true hides the overlay, and false shows it.
                if (rootLayout != null) {
                    if (hidden) {
                        rootLayout.setVisibility(View.GONE);
                    } else {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // ImageFragment pages clear their own images in their onDestroy, so only the view-based
        // adapter needs releasing here.
        if (pagerAdapter != null && pagerAdapter instanceof PhotoPagerAdapter) {
            ((PhotoPagerAdapter) pagerAdapter).releaseAll();
        }
        super.onDestroy();
    }

    /**
     * Hosts an ImageFragment per page and keeps the live ones by position, so that a page
     * selection can activate one page and deactivate the rest.
     */
    private class FragmentImagePagerAdapter extends FragmentStatePagerAdapter implements
            OnPageChangeListener {

        /**
         * Used only as the map's initial capacity.
         */
        private static final int CACHE_SIZE = 3;
        private HashMap<Integer, ImageFragment> fragmentsByPosition;

        public FragmentImagePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentsByPosition = new HashMap<>(CACHE_SIZE);
        }

        /**
         * Example: position 0 with 4 images gives 1/4.
         */
        private void updateTitle(int position) {
            titleView.setText((position + 1) + "/" + imageCount);
        }

        /**
         * Loads the visible page and deactivates every other live page, which stops its GIF and
         * restores its zoom. Positions with no fragment in the map are skipped.
         */
        private void activatePage(int visiblePosition) {
            ImageFragment fragment = fragmentsByPosition.get(visiblePosition);
            if (fragment != null) {
                fragment.onPageActivated(visiblePosition);
            }
            for (Integer position : fragmentsByPosition.keySet()) {
                if (position != visiblePosition) {
                    fragment = fragmentsByPosition.get(position);
                    if (fragment != null) {
                        fragment.onPageDeactivated();
                    }
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment already in the map is reused. A new one loads on creation only if it is
            // the start page. Example: with startIndex 2, page 2 loads at once, and pages 1 and 3
            // wait for onPageSelected.
            if (fragmentsByPosition.get(position) == null) {
                fragmentsByPosition.put(position, ImageFragment.newInstance(position, imagePaths.get(position), controlsListener, position == startIndex));
            }
            return fragmentsByPosition.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages that the fragment manager restored after a recreation are not made by getItem,
            // so they get the listener and join the map here.
            ImageFragment fragment = (ImageFragment) super.instantiateItem(container, position);
            fragment.setListener(controlsListener);
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped from the map first, so activatePage no longer reaches it; the base class
            // then saves its state and removes it.
            fragmentsByPosition.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Both the title and the loading follow the selected page.
            updateTitle(position);
            activatePage(position);
        }
    }

    /**
     * Builds each page as a plain inflated view, with no fragments. PhotoViews and Glide listeners
     * are kept by position so that a selection can load one page and stop GIFs on the others.
     */
    private class PhotoPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {

        /**
         * Live page views by position; entries are added in instantiateItem and removed in
         * destroyItem.
         */
        HashMap<Integer, PhotoView> photoViews = new HashMap<>();

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // The page object is the inflated root view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Each call inflates a new page; nothing is reused across positions.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_full_image, container, false);

            final PhotoView photoView = (PhotoView) view.findViewById(R.id.full_image);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.full_image_progress);
            final View errorView = view.findViewById(R.id.viewer_error_view);
            View retryView = view.findViewById(R.id.retry);

            // The view is added at full size before any load starts.
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            // On failure this shows the error view and the controls. On success it hides progress
            // and error. Returning false lets Glide still apply the result to the target. Each
            // page has its own listener, kept by position for loadImage.
            final RequestListener<String, GlideDrawable> glideListener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.VISIBLE);

                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    return false;
                }
            };

            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                // Starts false, so the first tap shows the overlay and flips the flag to true, and
                // the next tap hides it.
                boolean controlsHidden = false;

                @Override
                public void onViewTap(View view, float x, float y) {
                    if(rootLayout != null) {
                        if (controlsHidden) {
                            rootLayout.setVisibility(View.GONE);
                        } else {
                            rootLayout.setVisibility(View.VISIBLE);
                        }
                        controlsHidden = !controlsHidden;
                    }
                }
            });

            // Retry loads again with this page's own listener.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(imagePaths.get(position))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(glideListener).into(photoView);
                }
            });

            // Lets destroyItem find the PhotoView from the root view it gets back.
            view.setTag(R.id.full_image, photoView);
            photoViews.put(position, photoView);
            glideListeners.put(position, glideListener);
            // Only the start page loads here; other pages load when selected.
            if (position == startIndex) {
                loadImage(position, photoView);
            }

            return view;
        }

        /**
         * Glide listeners by position, kept so that loadImage reuses the one made in
         * instantiateItem.
         */
        HashMap<Integer, RequestListener<String, GlideDrawable>> glideListeners = new HashMap<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A null page has nothing to release.
            if (object == null) {
                return;
            }

            PhotoView photoView = (PhotoView) ((View) object).getTag(R.id.full_image);
            // A GIF is stopped, the request is cleared, the whole Glide memory cache is cleared
            // and the bitmap is recycled, all before the view is detached and its children
            // removed.
            if (photoView.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) photoView.getDrawable()).stop();
            }
            Glide.clear(photoView);
            Glide.get(getActivity()).clearMemory();
            ImageFragment.recycleImage(photoView);
            container.removeView((View) object);
            ((ViewGroup)object).removeAllViews();

            // Removing both entries keeps the maps limited to pages still in the container.
            photoViews.remove(position);
            glideListeners.remove(position);
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Example: selecting position 2 of 5 images gives 3/5.
            titleView.setText((position + 1) + "/" + imageCount);
            onPageActivated(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private void onPageActivated(int position) {
            // A position with no live view is skipped.
            PhotoView photoView = photoViews.get(position);
            if (photoView != null) {
                loadImage(position, photoView);
            }

            // The GIF on every other live page is stopped; still images are left as they are.
            for (Integer key : photoViews.keySet()) {
                if (key != position) {
                    photoView = photoViews.get(key);
                    if (photoView != null && photoView.getDrawable() instanceof GifDrawable) {
                        ((GifDrawable) photoView.getDrawable()).stop();
                    }
                }
            }
        }

        private void loadImage(int position, PhotoView view) {
            // Each call starts a new Glide request for the page, using the listener stored for
            // that position.
            if (view != null) {
                Glide.with(ImageViewerDialog.this.getActivity()).load(imagePaths.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(glideListeners.get(position))
                        .into(view);
            }
        }

        /**
         * Called from the dialog's onDestroy. It stops, clears and recycles every live page view,
         * then empties the view map.
         */
        public void releaseAll() {
            PhotoView view;
            for (Integer position : photoViews.keySet()) {
                view = photoViews.get(position);
                if (view.getDrawable() instanceof GifDrawable) {
                    ((GifDrawable) view.getDrawable()).stop();
                }
                Glide.clear(view);
                Glide.get(getActivity()).clearMemory();

                ImageFragment.recycleImage(view);
            }

            photoViews.clear();
        }
    }
}
