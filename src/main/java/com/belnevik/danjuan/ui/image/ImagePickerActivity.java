/*
 * Shows the device's images, and optionally videos, in a four-column grid loaded from MediaStore
 * through a CursorLoader, and returns the user's choice to the caller as an activity result.
 * Launch options arrive as intent extras written by IntentBuilder, and onCreate reads them before
 * building views because the adapter and the loader query depend on them. Each load pass fills the
 * grid. The first non-empty pass also groups items by parent directory into the folders list
 * behind the title-bar popup. Results come back under "selected_list" as a list of MediaInfo, or
 * as the "selected_camera" flag when the camera cell is tapped.
 */
package com.belnevik.danjuan.ui.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.settings.SettingsFacade;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.ConfirmDialog2;
import com.belnevik.danjuan.ui.image.picker.ImagePickerAdapter;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.widget.GridSpacingItemDecoration;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    /**
     * Grid adapter that holds the selection and the current media list; a loader pass or a folder
     * pick replaces that list.
     */
    private ImagePickerAdapter adapter;

    private TextView okButton;
    private ImageView burnButton;

    private RecyclerView imageRecyclerView;

    private int itemWidth;
    private TextView titleView;
    private FolderAdapter folderAdapter;
    private ListPopupWindow folderPopup;
    /**
     * Newest item kept by the last load pass, because the cursor is sorted by DATE_ADDED
     * descending; it is the cover of the all row in the folder popup.
     */
    private MediaInfo firstMedia;

    private boolean showVideo;
    private boolean showGif;
    private boolean showBottomBar;
    /**
     * Selection limit from the extra, default 9; a value of 1 hides the finish menu item and makes
     * a tap return the item at once.
     */
    private int selectableNum;
    private View bottomBar;
    /**
     * Number of items kept by the last load pass, shown as the count of the all row.
     */
    private int totalCount;

    /**
     * Parent directories of the loaded media in first-seen order; popup position n maps to index n
     * - 1 because position 0 is the all row.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    /**
     * Set after the first non-empty load, so later passes, such as the restart when the all row is
     * picked, do not add items to the folders a second time.
     */
    private boolean foldersLoaded;
    /**
     * True once the grid has moved vertically since the last idle state; it lets the idle handler
     * tell a real scroll from a bare touch.
     */
    private boolean scrolled;

    /**
     * Replaced in onCreate by 5 dp converted to pixels, then passed to ImageLoader for folder
     * covers.
     */
    private int imageSize = 12;
    private GestureDetector gestureDetector;

    private boolean showCamera = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before initViews, which hands selectableNum and showCamera to the
        // adapter. Missing extras give camera on, video off, GIF on, no bottom bar and a limit of
        // 9.
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", true);
        showVideo = intent.getBooleanExtra("show_video", false);
        showGif = intent.getBooleanExtra("show_gif", true);
        showBottomBar = intent.getBooleanExtra("show_bottom_bar", false);
        selectableNum = intent.getIntExtra("selectable_image_num", 9);
        imageSize = DensityUtil.dpToPx(this, 5f);
        setContentView(R.layout.activity_image_picker);
        initViews();
        setupListeners();
        // The title view also opens the folder popup; it starts with the all label.
        setTitle(showVideo ? R.string.image_picker_all_pic_video : R.string.image_picker_all_pic);
        showBackButton();
        // Started last because its callbacks fill the adapter and folderAdapter, which initViews
        // creates.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }


    @Override
    protected int getAppBarResId() {
        return R.layout.appbar_image_picker;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar finish item exists only when the bottom bar is hidden; otherwise the bottom
        // bar OK button takes its place.
        if (!showBottomBar) {
            getMenuInflater().inflate(R.menu.menu_image_picker, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_image_picker_finish);
        if (item != null) {
            // Re-prepared through supportInvalidateOptionsMenu whenever the selection changes;
            // with a limit of 2 and one item picked, the title is the finish string followed by
            // "(1/2)".
            item.setVisible(selectableNum != 1);
            if (selectableNum > 1) {
                item.setTitle(getResources().getString(R.string.finish) + String.format("(%d/%d)", adapter.getSelectedCount(), selectableNum));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_image_picker_finish) {
            finishWithSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListeners() {
        // Watches raw touches on the grid only to detect fast flings; every callback returns
        // false, so nothing is consumed.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("ImagePicker", "onFling: " + Math.abs(velocityY));
                // Pause thumbnail loading during fast flings
                if (Math.abs(velocityY) > 4000) {
                    // Example: a velocityY of -5200 gives 5200, which is above 4000, so loading
                    // pauses; 3000 leaves it running. Loading resumes only in the idle branch of
                    // the scroll listener below.
                    adapter.setPauseLoading(true);
                }
                return false;
            }
        });
        imageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Feeds the detector and returns false, so RecyclerView still receives the event
                // and scrolls as usual.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement counts, since the grid scrolls vertically.
                if (dy != 0) {
                    scrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Once a paused fling comes to rest, this unpauses loading and rebinds
                        // every cell so thumbnails skipped during the fling get loaded. A stop
                        // without any scroll leaves the pause in place.
                        if (adapter.getPauseLoading() && scrolled) {
                            Log.i("ImagePicker", "notifyDataSetChanged");
                            adapter.setPauseLoading(false);
                            adapter.notifyDataSetChanged();
                        }
                        // Reset on every idle state, so the next pause needs new scrolling before
                        // it is lifted.
                        scrolled = false;
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void initViews() {
        imageRecyclerView = findViewById(R.id.rv_image);
        // Four columns; the cell size is computed from the measured width in the layout listener
        // further down.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        imageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dpToPx(this, 4)));
        adapter = new ImagePickerAdapter(this);
        // Both values come from the extras read in onCreate, which is why initViews runs after
        // those reads.
        adapter.setMaxSelectable(selectableNum);
        adapter.setShowCamera(showCamera);
        imageRecyclerView.setAdapter(adapter);

        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
        okButton = findViewById(R.id.btn_ok);
        // The initial label shows the adapter's selected count against the limit, for example
        // "(0/9)" after the finish string.
        okButton.setText(getResources().getString(R.string.finish) + String.format("(%d/%d)", adapter.getSelectedCount(), selectableNum));
        okButton.setOnClickListener(this);
        burnButton = findViewById(R.id.btn_burn);
        // The burn toggle mirrors the stored setting; onClick flips it and saves it.
        burnButton.setSelected(SettingsFacade.isChatMessageBurn());
        burnButton.setOnClickListener(this);

        folderAdapter = new FolderAdapter();
        titleView = getTitleView();
        // The app bar may have no title view; in that case the folder popup cannot be opened.
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }


        adapter.setSelectionChangedListener(new ImagePickerAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                // Keeps the bottom button and the toolbar item in step with the selection.
                okButton.setText(getResources().getString(R.string.finish) + String.format("(%d/%d)", selectedCount, selectableNum));
                supportInvalidateOptionsMenu();
            }
        });
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With the camera enabled, position 0 is the camera cell; the caller receives only
                // the selected_camera flag and no list.
                if (showCamera && position == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_camera", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    final MediaInfo item = adapter.getItem(position);
                    // In multi-select mode, a tap on a non-video item opens a one-image preview in
                    // ImageBrowserActivity instead of returning the item.
                    if (item.mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && selectableNum != 1) {
                        if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                            ArrayList<String> imageList = new ArrayList<>();
                            imageList.add(item.path);
                            Intent intent = new ImageBrowserActivity.ImageBrowserIntentBuilder(ImagePickerActivity.this).setImageList(imageList).build();
                            startActivity(intent);
                        } else if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            Intent intent = new VideoPlayerActivity.Builder(ImagePickerActivity.this).setThumbUri(item.thumbnailPath).setVideoUri(item.path).setLoop().build();
                            startActivity(intent);
                        }
                        return;
                    }

                    // A video cannot be combined with images. If items are already selected, a
                    // confirm dialog offers to return just this video, and any other answer keeps
                    // the picker open.
                    if (item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && adapter.getSelectedCount() > 0) {
                        ConfirmDialog2 dialog = ConfirmDialog2.create("只能选择单个视频或多张图片，是否选择这个视频？", "是", "否");
                        dialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
                            @Override
                            public void onButtonClick(BaseDialog dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ArrayList<MediaInfo> list = new ArrayList<>();
                                    list.add(item);
                                    Intent intent = new Intent();
                                    intent.putParcelableArrayListExtra("selected_list", list);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "videoDlg");
                        return;
                    }
                    // Reached for a tap in single-selection mode, or for a video when nothing is
                    // selected; that one item is returned at once.
                    ArrayList<MediaInfo> list = new ArrayList<>();
                    list.add(item);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selected_list", list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        imageRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Example: a width of 1080 px after padding, with 6 dp = 18 px, gives (1080 - 3 *
                // 18) / 4 = 256 px per square cell, allowing for the three gaps between four
                // columns.
                int width = imageRecyclerView.getWidth() - imageRecyclerView.getPaddingLeft() - imageRecyclerView.getPaddingRight();
                int padding = DensityUtil.dpToPx(ImagePickerActivity.this, 6);
                itemWidth = (width - padding * 3) / 4;
                adapter.setItemSize(itemWidth, itemWidth);
                // Removed after the first pass so the size is set only once; below API 16 the
                // older removal method is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Raw LoaderCallbacks, so onLoadFinished receives an Object and casts it to Cursor.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        // Files-table columns for the mixed image and video query; MEDIA_TYPE and DURATION are
        // read only when showVideo is on.
        private final String[] fullProjection = {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Files.FileColumns._ID};
        // Images-table columns; populateFolders reads only these four when showVideo is off.
        private final String[] imageProjection = {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns._ID};
        // Used for a separate thumbnail lookup for each video row.
        private String[] videoThumbProjection = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // With GIFs shown, the selection reads _size > 1024 AND (media_type ==
            // MEDIA_TYPE_IMAGE OR (mime_type IN (?, ?, ?) AND duration >= 3000 AND duration <
            // 600500)). With GIFs hidden, the image term becomes (media_type == MEDIA_TYPE_IMAGE
            // AND mime_type !=?). The bound 600500 ms is 10 minutes plus 500 ms.
            if (showVideo) {
                // Images (optionally without GIFs) plus videos between 3 s and 10 min
                String selection = MediaStore.Files.FileColumns.SIZE + " > 1024 AND (" + (showGif ? "" : "(") + MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                        (showGif ? "" : (" AND " + MediaStore.Files.FileColumns.MIME_TYPE + " !=?)")) + " OR " + "(" + MediaStore.Files.FileColumns.MIME_TYPE + " IN (?, ?, ?) AND " + MediaStore.Video.VideoColumns.DURATION + " >= 3000 AND " + MediaStore.Video.VideoColumns.DURATION + " < " + (10 * 60 * 1000 + 500) + "))";

                // Argument order must match the placeholders: when GIFs are hidden, the first ? is
                // the mime_type != test, so image/gif comes first, then the three video types for
                // IN (?, ?, ?).
                String[] selectionArgs = (showGif ? new String[]{"video/mp4", "video/ext-mp4", "video/3gpp"} : new String[]{"image/gif", "video/mp4", "video/ext-mp4", "video/3gpp"});
                // Both queries drop files of 1024 bytes or less and sort newest first;
                // populateFolders relies on that order for firstMedia and folder covers.
                return new CursorLoader(ImagePickerActivity.this, MediaStore.Files.getContentUri("external"), fullProjection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            } else {
                // Images only; the GIF filter is placed first so the single selection argument
                // matches its ?.
                String selection = (showGif ? "" : "mime_type!=? AND ") + MediaStore.Images.Media.SIZE + " > " + 1024;
                String[] selectionArg = (showGif ? null : new String[]{"image/gif"});
                return new CursorLoader(ImagePickerActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageProjection,
                        selection,
                        selectionArg,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            populateFolders(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void populateFolders(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor changes nothing: the grid keeps its previous list and
            // foldersLoaded stays false.
            if (data != null && data.getCount() > 0) {
                List<MediaInfo> allList = new ArrayList<>();
                // Cleared on every pass so the all-row cover tracks the newest item of this load.
                firstMedia = null;
                data.moveToFirst();
                do {
                    int id = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String name = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                    // GIFs are also dropped by file extension, in addition to the mime_type filter
                    // in the query.
                    if (!showGif) {
                        if (path != null && path.toLowerCase().trim().endsWith(".gif")) {
                            continue;
                        }
                    }
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    // Rows whose file is no longer on disk are skipped and not counted anywhere.
                    if (!file.exists()) {
                        continue;
                    }

                    MediaInfo mediaInfo = null;

                    if (showVideo) {
                        int mediaType = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                        mediaInfo = new MediaInfo(id, mediaType, name, path, dateTime);
                        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            mediaInfo.duration = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                            // One extra query per video row; thumbPath is not assigned when no
                            // thumbnail row exists for the video id.
                            Cursor thumbCA = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                    videoThumbProjection, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(id)}, null);
                            if (thumbCA != null) {
                                if (thumbCA.moveToFirst()) {
                                    mediaInfo.thumbnailPath = thumbCA.getString(thumbCA.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                                }
                                try {
                                    thumbCA.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        mediaInfo = new MediaInfo(id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, name, path, dateTime);
                    }

                    if (mediaInfo == null) {
                        continue;
                    }
                    allList.add(mediaInfo);
                    if (firstMedia == null) {
                        firstMedia = mediaInfo;
                    }
                    // Folder grouping happens only on the first pass; later passes, such as the
                    // restart for the all row, rebuild only the grid list.
                    if (!foldersLoaded) {
                        File parentFile = file.getParentFile();
                        ImageFolder newFolder = new ImageFolder();
                        newFolder.name = parentFile.getName();
                        newFolder.path = parentFile.getAbsolutePath();
                        // contains and indexOf rely on ImageFolder.equals, which compares paths
                        // ignoring case, so the temporary newFolder finds an existing entry with
                        // the same parent directory.
                        if (!folders.contains(newFolder)) {
                            newFolder.addMedia(mediaInfo);
                            folders.add(newFolder);
                        } else {
                            ImageFolder oldFolder = folders.get(folders.indexOf(newFolder));
                            oldFolder.addMedia(mediaInfo);
                        }
                    }
                } while (data.moveToNext());

                // The adapter gets the full list, and the popup is refreshed to show the new
                // folders and the all-row count.
                totalCount = allList.size();
                adapter.setMediaList(allList);
                folderAdapter.notifyDataSetChanged();
                foldersLoaded = true;
            }
        }
    };

    /**
     * Popup position of the folder on screen, where 0 means all media; FolderAdapter uses it to
     * place the check mark.
     */
    private int selectedFolderIndex = 0;

    private void finishWithSelection() {
        // Returned under the same selected_list key as single picks.
        ArrayList<MediaInfo> selectedItems = adapter.getSelectedItems();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_list", selectedItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showFolderPopup() {
        // Created on the first title tap and reused afterwards; onClick toggles it.
        folderPopup = new ListPopupWindow(this);
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        folderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        folderPopup.setAnchorView(getToolBar());
        folderPopup.setModal(true);
        folderPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_50)));
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming that onClick applies when the popup opens.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFolderIndex = position;
                // Dismissal and the list switch run 100 ms after the tap, on a Handler bound to
                // the looper of the thread that delivered the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();
                        // Entry 0 is the "all media" folder
                        if (selectedFolderIndex == 0) {
                            // Restarting the loader queries everything again; the folders are not
                            // rebuilt because foldersLoaded is already true.
                            getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                            setTitle(showVideo ? R.string.image_picker_all_pic_video : R.string.image_picker_all_pic);
                        } else {
                            ImageFolder folder = folderAdapter.getFolder(selectedFolderIndex);
                            if (folder != null) {
                                // Shows the folder's own list, collected on the first load pass,
                                // without a new query.
                                adapter.setMediaList(folder.mediaList);
                                adapter.notifyDataSetChanged();
                                setTitle(folder.name);
                            }
                        }
                        // Jumps to the top so the new list starts at its newest item.
                        imageRecyclerView.getLayoutManager().scrollToPosition(0);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_ok) {
            finishWithSelection();
        } else if (id == R.id.btn_burn) {
            // Flips the state, saves it, then reports the new state in a toast.
            burnButton.setSelected(!burnButton.isSelected());
            SettingsFacade.setChatMessageBurn(burnButton.isSelected());
            ToastUtils.showResourceText(this, burnButton.isSelected() ? R.string.chat_burn_open_hint : R.string.chat_burn_off_hint);
        } else if (id == R.id.tv_activity_title) {
            // Created lazily on the first tap; after that, the same tap toggles the popup.
            if (folderPopup == null) {
                showFolderPopup();
            }
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.show();
                folderPopup.getListView().setDivider(getResources().getDrawable(R.color.divider_color));
                folderPopup.getListView().setDividerHeight(1);
                // Dims the activity window to half opacity while the popup is shown; the popup's
                // dismiss listener restores it.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
            }
        }
    }


    /**
     * View holder for one popup row, stored in the row view's tag.
     */
    private class FolderHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
        ImageView checkView;

        FolderHolder(View itemView) {
            coverView = itemView.findViewById(R.id.img_folder);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_num);
            checkView = itemView.findViewById(R.id.img_selected);
        }

        public void bind(ImageFolder folder) {
            if (folder != null) {
                // A real folder shows its first added item as the cover and the number of items
                // collected for it.
                ImageLoader.load(ImagePickerActivity.this, folder.cover.path, coverView, imageSize, R.mipmap.image_picker_placeholder);
                nameView.setText(folder.name);
                countView.setText(String.format("%d张", folder.getMediaCount()));
            } else {
                // A null folder means the all row: its cover is the newest item of the last load
                // and its count is totalCount.
                if (firstMedia != null) {
                    ImageLoader.load(ImagePickerActivity.this, firstMedia.path, coverView, imageSize, R.mipmap.image_picker_placeholder);
                } else {
                    coverView.setImageResource(R.mipmap.image_picker_placeholder);
                }
                nameView.setText(showVideo ? R.string.image_picker_all_pic_video : R.string.image_picker_all_pic);
                countView.setText(String.format("%d张", totalCount));
            }
        }

        public void setCheckVisible(boolean visible) {
            checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Backs the folder popup, with one extra leading row for all media.
     */
    private class FolderAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getFolder(position);
        }

        @Override
        public int getCount() {
            // Two folders give three rows: all, folders.get(0) and folders.get(1).
            return folders.size() + 1;
        }

        public ImageFolder getFolder(int index) {
            if (index == 0) {
                return null;
            }
            return folders.get(index - 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderHolder holder;
            // A recycled view is reused only when its tag holds a FolderHolder; otherwise a fresh
            // row is inflated and tagged.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FolderHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_picker_folder, null);
                holder = new FolderHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FolderHolder) convertView.getTag();
            }

            holder.bind(getFolder(position));
            // Only the row matching selectedFolderIndex shows the check mark.
            holder.setCheckVisible(selectedFolderIndex == position);

            return convertView;
        }
    }

    /**
     * Writes the extras that onCreate reads, so each key must match there; options left unset fall
     * back to the defaults in onCreate.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, ImagePickerActivity.class);
        }

        public IntentBuilder setShowCamera(boolean showCamera) {
            intent.putExtra("show_camera", showCamera);
            return this;
        }

        public IntentBuilder setShowVideo(boolean showVideo) {
            intent.putExtra("show_video", showVideo);
            return this;
        }

        public IntentBuilder setShowGif(boolean showGif) {
            intent.putExtra("show_gif", showGif);
            return this;
        }

        public IntentBuilder setShowBottomBar(boolean showBottomBar) {
            intent.putExtra("show_bottom_bar", showBottomBar);
            return this;
        }

        public IntentBuilder setSelectableNum(int selectableNum) {
            intent.putExtra("selectable_image_num", selectableNum);
            return this;
        }

        /**
         * Returns the same Intent on every call.
         */
        public Intent build() {
            return intent;
        }
    }
}
