/*
 * Backs a RecyclerView grid for picking images and videos from a list of MediaInfo, with an
 * optional camera tile at position 0. The host sets the item size, the camera flag, the maximum
 * selectable count and the listeners, then supplies the list. setMaxSelectable must be called
 * before any bind or toggle, because it is the only place selectedItems is created. Check-box taps
 * reach selectToggleListener, which updates selectedItems, reports the new count and requests a
 * payload rebind that redraws only the check icon. Taps on a tile, including the camera tile, go
 * to itemClickListener with the adapter position.
 */
package com.belnevik.danjuan.ui.image.picker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.glide.transform.RoundedCornersTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int ITEM_TYPE_CAMERA = 1;
    private final static int ITEM_TYPE_PHOTO = 2;

    /**
     * Passed to notifyItemChanged after a toggle. The payload overload of onBindViewHolder matches
     * it with equals and then redraws only the check icon.
     */
    private final static Integer PAYLOAD_CHECK_CHANGED = 1;


    /**
     * Each new ImagePickerViewHolder receives activityRef.get(), and the holder skips binding once
     * that activity is gone.
     */
    private final WeakReference<Activity> activityRef;
    private RoundedCornersTransformation cornerTransform;

    // 显示拍照
    private boolean showCamera;

    // 最多可以选择张数
    private int maxSelectable;

    // 是否只可以选择一张
    private boolean singleMode;

    // 资源文件列表
    private List<MediaInfo> mediaList;

    // 记录选择图片
    private SparseArray<MediaInfo> selectedItems;

    // 每个条目的尺寸
    private int itemWidth, itemHeight;

    // 暂停加载中的图片
    private boolean pauseLoading;


    private OnItemClickListener itemClickListener;
    private OnSelectionChangedListener selectionListener;

    public ImagePickerAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The corner radius is 5dp converted to pixels, and every bound photo item shares this one
        // transformation instance.
        cornerTransform = new RoundedCornersTransformation(activity, DensityUtil.dpToPx(activity, 5.0f), 0);
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void setShowCamera(boolean showCamera){
        this.showCamera = showCamera;
    }

    /**
     * A maximum of 1 turns on singleMode, which hides the check box on photo items. Creating a new
     * SparseArray here also drops any earlier selection.
     */
    public void setMaxSelectable(int max){
        if(max == 1){
            singleMode = true;
        }else{
            singleMode = false;
        }
        maxSelectable = max;
        selectedItems = new SparseArray<>(maxSelectable);
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * The previous list object is cleared before the field is replaced, so any code still holding
     * that list sees it emptied.
     */
    public void setMediaList(List<MediaInfo> list){

        if(this.mediaList != null) {
            this.mediaList.clear();
        }
        this.mediaList = list;
        this.notifyDataSetChanged();

    }

    public int getSelectedCount() {
        // Returns 0 before setMaxSelectable has created the array.
        if (selectedItems == null)
            return 0;
        return selectedItems.size();
    }

    /**
     * SparseArray keeps its keys sorted, so the result follows adapter position, not tap order.
     * For example, tapping positions 7 then 3 returns the item at 3 first.
     */
    public ArrayList<MediaInfo> getSelectedItems(){
        ArrayList<MediaInfo> infoList = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            final int key = selectedItems.keyAt(i);
            infoList.add(selectedItems.get(key));
        }
        return infoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_CAMERA:
                View cameraView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker_camera, parent, false);
                viewHolder = new CameraViewHolder(cameraView, itemWidth, itemHeight);
                break;
            // Unknown view types are built as photo holders.
            default:
                // fall through
            case ITEM_TYPE_PHOTO:
                View imgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker, parent, false);
                viewHolder = new ImagePickerViewHolder(activityRef.get(), imgView, itemWidth, itemHeight);
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is inspected. A missing or empty payload list takes the full bind
        // path.
        if (payloads != null && payloads.size() != 0) {
            if (payloads.get(0).equals(PAYLOAD_CHECK_CHANGED)) {

                // Keys are adapter positions, so with the camera tile shown they are one higher
                // than the mediaList index.
                boolean checked = selectedItems.get(position) != null;
                ((ImagePickerViewHolder)holder).setCheckedIcon(checked);

            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the camera tile only when showCamera is set. It reports clicks as position
        // 0 to the same itemClickListener that photo items use.
        if (showCamera && position == 0) {
            ((CameraViewHolder)holder).setClickListener(itemClickListener);
        }else
        {
            ImagePickerViewHolder pickerHolder = (ImagePickerViewHolder)holder;
            boolean checked = selectedItems.get(position) != null;
            pickerHolder.setPauseLoading(pauseLoading);
            // singleMode is passed as hideCheckBox, and selectToggleListener is wired to the check
            // box.
            pickerHolder.bind(getItem(position), cornerTransform, checked, singleMode, itemClickListener, selectToggleListener);
        }
    }

    @Override
    public int getItemCount() {
        if(mediaList == null){
            return 0;
        }
        // The camera tile adds one slot, so 20 media items with the camera shown give 21 rows.
        return showCamera ? mediaList.size()+1 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? ITEM_TYPE_CAMERA : ITEM_TYPE_PHOTO;
    }

    public MediaInfo getItem(int position) {
        // With the camera tile shown, adapter position 5 maps to mediaList index 4.
        return showCamera ? mediaList.get(position - 1) :mediaList.get(position);
    }

    /**
     * The new value is copied into each holder only on its next full bind; holders that are
     * already bound keep the old value.
     */
    public void setPauseLoading(boolean pauseLoading) {
        this.pauseLoading = pauseLoading;
    }

    public boolean getPauseLoading() {
        return this.pauseLoading;
    }

    public void setSelectionChangedListener(OnSelectionChangedListener listener){
        this.selectionListener = listener;
    }

    private OnItemClickListener selectToggleListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Adding is refused once the count equals maxSelectable, while removing is always
            // allowed. With a maximum of 9 and 9 selected, tapping a tenth unchecked item only
            // shows the toast.
            if (selectedItems.get(position) == null && selectedItems.size() == maxSelectable) {
                ToastUtils.showText(v.getContext(), String.format("最多只能选择%d张", maxSelectable));
            }else
            {

                if (selectedItems.get(position) == null) {
                    // The stored MediaInfo is the check-box tag that ImagePickerViewHolder.bind
                    // sets.
                    selectedItems.put(position, (MediaInfo)v.getTag());
                } else {
                    selectedItems.remove(position);
                }

                // The icon is refreshed first, then the listener receives the updated count.
                notifyItemChanged(position, PAYLOAD_CHECK_CHANGED);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedItems.size());
                }
            }
        }
    };

    private static final class CameraViewHolder extends RecyclerView.ViewHolder {

        private OnItemClickListener clickListener;

        public CameraViewHolder(View itemView, int width, int height) {
            super(itemView);
            // The view was inflated with its parent and attachToRoot false, so layout params exist
            // and can be resized to the grid cell.
            itemView.getLayoutParams().width = width;
            itemView.getLayoutParams().height = height;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, 0);
                    }
                }
            });
        }

        public void setClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }
}
