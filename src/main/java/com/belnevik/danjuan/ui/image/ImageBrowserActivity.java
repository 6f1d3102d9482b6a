/*
 * Shows a list of image URLs or paths as a swipeable full-screen pager and returns to the caller
 * which images finished loading and, when deletion is enabled, which ones the user unmarked. The
 * caller builds the launch Intent with ImageBrowserIntentBuilder, and onCreate reads those extras
 * before building the views. Each page loads its image on its own and records successes in
 * loadedList. The select button edits deletedList for the current page, and updateSelection
 * mirrors that list back onto the button whenever the page changes. Leaving by back press or by a
 * tap on the image packs both lists into the result.
 */
package com.belnevik.danjuan.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.dialog.ActionSheetDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ImageUtils;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.CustomViewPager;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends BaseActivity {

    private CustomViewPager viewPager;
    private SmartTabLayout pagerIndicator;
    private ImageView selectButton;

    private ImagePagerAdapter pagerAdapter;

    /**
     * Comes only from the "image_list" extra and may be null when the caller did not set it; the
     * adapter then reports zero pages.
     */
    private List<String> imageList;

    /**
     * URLs the user has unmarked while canDelete is on; returned under "deletedList".
     */
    private ArrayList<String> deletedList = new ArrayList<>();
    /**
     * URLs whose load callback reported success, appended from any page's listener and returned
     * under "loadedList".
     */
    private ArrayList<String> loadedList = new ArrayList<>();

    /**
     * Used only if it falls within imageList's bounds; otherwise the pager stays on page 0.
     */
    private int startPosition;
    private boolean canDelete;
    private boolean canSave;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initViews, because the adapter, the button visibility and
        // the start page all depend on them.
        Intent intent = getIntent();
        imageList = intent.getStringArrayListExtra("image_list");
        startPosition = intent.getIntExtra("position", 0);
        canDelete = intent.getBooleanExtra("can_delete", false);
        canSave = intent.getBooleanExtra("can_save", false);
        setContentView(R.layout.activity_image_browser);
        initViews();
        ImageLoader.clearMemory(this);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would receive no lists.
        prepareResult();
        super.onBackPressed();
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.pager_image);
        viewPager.setCanScroll(true);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        selectButton = (ImageView) findViewById(R.id.img_selected);
        // Without canDelete the button stays hidden, so deletedList stays empty and is never
        // returned.
        selectButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                // Guards against an empty pager, where getCurrentItem() returns 0 even though no
                // image exists.
                if (index >= 0 && index < imageList.size()) {
                    String url = imageList.get(index);
                    // A selected button means "keep". After the toggle, a newly selected URL is
                    // taken out of deletedList and a newly unselected one is added, and the
                    // contains checks stop duplicate entries.
                    selectButton.setSelected(!selectButton.isSelected());
                    if (selectButton.isSelected() && deletedList.contains(url)) {
                        deletedList.remove(url);
                    } else if (!view.isSelected() && !deletedList.contains(url)) {
                        deletedList.add(url);
                    }
                }
            }
        });
        pagerIndicator = (SmartTabLayout) findViewById(R.id.pager_indicator);
        pagerIndicator.setViewPager(viewPager);
        // The indicator is hidden for zero or one image, since there is nothing to page between.
        pagerIndicator.setVisibility(imageList != null && imageList.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (imageList != null && startPosition >= 0 && startPosition < imageList.size()) {
            // setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the first
            // page's button state has to be set directly.
            if (startPosition == 0) {
                updateSelection(0);
            } else {
                viewPager.setCurrentItem(startPosition);
            }
        }
    }

    /**
     * Sets the button to selected unless the URL is in deletedList. For example, going back to a
     * page the user unmarked shows the button unselected again.
     */
    private void updateSelection(int position) {
        if (canDelete && position >= 0 && position < imageList.size()) {
            String url = imageList.get(position);
            selectButton.setSelected(!deletedList.contains(url));
        }
    }

    private void prepareResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("loadedList", loadedList);
        // deletedList is attached only when deletion was enabled, so callers must allow the
        // "deletedList" extra to be missing.
        if (canDelete && deletedList != null) {
            intent.putStringArrayListExtra("deletedList", deletedList);
        }
        setResult(Activity.RESULT_OK, intent);
    }

    private void showSaveDialog(final String imagePath) {
        // Builds a one-item action sheet; only index 0 triggers the save, and a cancel does
        // nothing.
        DialogFactory.createActionSheet(null, new String[]{"保存图片"}, new ActionSheetDialog.CaptureSelectListener() {
            @Override
            public void onItemSelected(int index, String text) {
                if (index == 0) {
                    EventReporter.logEvent("EVENT_CLICK_STORY_SAVE_PICTURE");
                    saveImage(imagePath);
                }
            }

            @Override
            public void onCancel() {
            }
        }).show(getSupportFragmentManager(), "dlg");
    }

    /**
     * Fetches the image through Glide on a background thread, then copies the file into the
     * gallery on the UI thread and shows a toast either way.
     */
    private void saveImage(final String url) {
        AsyncTask<String, Void, File> task = new AsyncTask<String, Void, File>() {
            // Set during the background step and read in onPostExecute, so the toasts use the
            // application context rather than the activity.
            Context appContext;

            @Override
            protected File doInBackground(String... params) {
                // Runs off the UI thread because Glide's get() blocks until the file is ready;
                // params goes unused, since the URL is captured from the enclosing method.
                return loadImageFile(params);
            }

            @Override
            protected void onPostExecute(File imageFile) {
                saveToGallery(imageFile);
            }

            protected File loadImageFile(String... params) {
                appContext = getApplicationContext();
                File file = null;
                // An interrupt or a failed load leaves file null, which saveToGallery turns into
                // the failure toast.
                try {
                    file = Glide
                            .with(appContext)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return file;
            }

            protected void saveToGallery(File imageFile) {
                // Only a real regular file is copied; a null or missing file falls through to the
                // failure toast.
                if (imageFile != null && imageFile.isFile() && imageFile.exists()) {
                    try {
                        // The current time in milliseconds is passed as the name, so repeated
                        // saves of one image get different names.
                        ImageUtils.saveImageToGallery(imageFile, String.valueOf(System.currentTimeMillis()));
                        ToastUtils.showResourceText(appContext, R.string.message_save_image_success);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.showResourceText(appContext, R.string.message_save_image_failure);
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        ToastUtils.showResourceText(appContext, R.string.message_save_image_failure);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showResourceText(appContext, R.string.message_save_image_failure);
                    }
                } else {
                    ToastUtils.showResourceText(appContext, R.string.message_save_image_failure);
                }
            }
        };
        task.execute();
    }

    /**
     * Inflates a fresh page per position and does no view recycling; pages the pager drops are
     * removed in destroyItem.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page View itself as the key object, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String imageUrl = imageList.get(position);
            // Inflated without a parent and then added by hand below, because the pager needs the
            // view attached before instantiateItem returns.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_browser, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.photo_view);
            final View loadingLayout = view.findViewById(R.id.loading_layout);
            loadingLayout.setVisibility(View.VISIBLE);
            // A single tap closes the browser and returns the same result as the back button.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    prepareResult();
                    finish();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning false when saving is off leaves the long press unconsumed.
                    boolean result = false;
                    if (canSave) {
                        showSaveDialog(imageUrl);
                        result = true;
                    }
                    return result;
                }
            });

            // The trim and lower-casing apply only to this check; the unchanged imageUrl is what
            // gets loaded and recorded.
            if (ImageLoader.isHttpUrl(imageUrl.trim().toLowerCase())) {
                // For remote URLs the small thumbnail is shown while the large one loads; both are
                // derived from the same imageUrl.
                ImageLoader.loadWithPlaceholder(
                        container.getContext(),
                        ImageUrlHelper.largeThumbnailUrl(imageUrl),
                        ImageUrlHelper.smallThumbnailUrl(imageUrl),
                        imageView,
                        true,
                        false,
                        new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onImageReady(String key, boolean withAnimation) {
                                loadingLayout.setVisibility(View.GONE);
                                // The original imageUrl is recorded rather than the thumbnail URL,
                                // so the caller can match entries against the list it passed in.
                                if (!loadedList.contains(imageUrl)) {
                                    loadedList.add(imageUrl);
                                }
                            }

                            @Override
                            public void onImageFailed(String errorMessage, Exception exception) {
                                // A failed load only hides the spinner and is not recorded, so the
                                // image is left out of loadedList.
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                );
            } else {
                // Anything the HTTP check rejects is passed through unchanged.
                ImageLoader.loadCropped(
                        container.getContext(),
                        imageUrl,
                        imageView,
                        true,
                        false,
                        new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onImageReady(String key, boolean withAnimation) {
                                loadingLayout.setVisibility(View.GONE);
                                if (!loadedList.contains(imageUrl)) {
                                    loadedList.add(imageUrl);
                                }
                            }

                            @Override
                            public void onImageFailed(String errorMessage, Exception exception) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                );
            }
            // The same view is added to the container and returned, which is what isViewFromObject
            // compares against.
            container.addView(view);
            return view;
        }
    }

    /**
     * Wraps the extra keys that onCreate reads, so callers do not spell them out. Setters can be
     * chained in any order, and unset values fall back to onCreate's defaults: position 0 and both
     * flags false.
     */
    public static class ImageBrowserIntentBuilder {
        private Intent intent;

        public ImageBrowserIntentBuilder(Context context) {
            intent = new Intent(context, ImageBrowserActivity.class);
        }

        public ImageBrowserIntentBuilder setImageList(ArrayList<String> imgList) {
            intent.putStringArrayListExtra("image_list", imgList);
            return this;
        }

        public ImageBrowserIntentBuilder setPosition(int position) {
            intent.putExtra("position", position);
            return this;
        }

        public ImageBrowserIntentBuilder setCanDelete(boolean canDelete) {
            intent.putExtra("can_delete", canDelete);
            return this;
        }

        public ImageBrowserIntentBuilder setCanSave(boolean canSave) {
            intent.putExtra("can_save", canSave);
            return this;
        }

        /**
         * Returns the same Intent each time, so a later setter call also changes an Intent built
         * earlier.
         */
        public Intent build() {
            return intent;
        }
    }
}
