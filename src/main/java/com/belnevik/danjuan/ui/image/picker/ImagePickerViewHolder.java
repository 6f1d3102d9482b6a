/*
 * Binds one media tile in the picker grid: a thumbnail image, a check box and, for videos, a
 * duration overlay. Clicks on the tile and on the check box are forwarded, using getLayoutPosition
 * at click time, to the two listeners that bind stores. The adapter sets pauseLoading before bind;
 * when it is true, bind shows the placeholder instead of loading the image. setCheckedIcon serves
 * the adapter's payload rebind and changes only the icon, while updateCheck also sets the check
 * box's visibility.
 */
package com.belnevik.danjuan.ui.image.picker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.glide.transform.RoundedCornersTransformation;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImagePickerViewHolder extends RecyclerView.ViewHolder {

    private final WeakReference<Activity> activityRef;



    private ImageView image, checkBox;
    private View videoLayout;
    private TextView durationText;

    private OnItemClickListener itemClickListener;
    private OnItemClickListener checkClickListener;
    private boolean pauseLoading;

    public ImagePickerViewHolder(Activity activity, View itemView, int width, int height) {
        super(itemView);

        itemView.getLayoutParams().width = width;
        itemView.getLayoutParams().height = height;

        activityRef = new WeakReference<>(activity);

        image = (ImageView) itemView.findViewById(R.id.img_content);
        checkBox = (ImageView) itemView.findViewById(R.id.img_check);
        videoLayout = itemView.findViewById(R.id.video_layout);
        durationText = (TextView) itemView.findViewById(R.id.tv_video_duration);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the click happens rather than stored at bind time,
                    // so it stays correct after items shift.
                    int position = getLayoutPosition();
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkClickListener != null) {
                    int position = getLayoutPosition();
                    checkClickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Returns without touching any view or listener once the activity is gone, so the holder keeps
     * its previous content and listeners.
     */
    public void bind(MediaInfo mediaInfo, RoundedCornersTransformation cornerTransform, boolean checked, boolean hideCheckBox, OnItemClickListener itemListener, OnItemClickListener checkListener) {
        if (activityRef == null || activityRef.get() == null)
            return;

        Activity activity = activityRef.get();

        itemClickListener = itemListener;
        checkClickListener = checkListener;
        // The adapter's selectToggleListener reads this tag back to record the selection.
        checkBox.setTag(mediaInfo);
        String url = mediaInfo.path;
        // prefer the thumbnail file when it exists locally
        if (mediaInfo.thumbnailPath != null && mediaInfo.thumbnailPath.trim().length() > 0) {
            File file = new File(mediaInfo.thumbnailPath);
            // The thumbnail is used only when its path is non-blank and names an existing regular
            // file; otherwise the full path is loaded.
            if (file != null && file.isFile() && file.exists()) {
                url = mediaInfo.thumbnailPath;
            }
        }

        if (!pauseLoading) {
            // The load chain receives the chosen url, cornerTransform, DiskCacheStrategy.NONE,
            // true and the placeholder resource, and ends on image.
            Glide.with(activity).resumeRequests();
            Glide.with(activity).load(url).asBitmap().transform(cornerTransform).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).placeholder(R.mipmap.image_picker_placeholder).into(image);
        } else {
            Glide.with(activity).pauseRequests();
            // Setting the placeholder replaces whatever picture a recycled holder was still
            // showing.
            image.setImageResource(R.mipmap.image_picker_placeholder);
        }

        // media type 3 is a video
        if (mediaInfo.mediaType == 3) {
            videoLayout.setVisibility(View.VISIBLE);
            durationText.setText(formatDuration(mediaInfo.duration));
            // Videos hide the check box whatever the checked or hideCheckBox values are.
            checkBox.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.GONE);
            updateCheck(checked, hideCheckBox);
        }
    }

    public void updateCheck(boolean checked, boolean hideCheckBox) {
        if (hideCheckBox) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setImageResource(checked ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
        }
    }

    /**
     * Leaves visibility as the last full bind set it, so a hidden check box stays hidden.
     */
    public void setCheckedIcon(boolean checked) {
        checkBox.setImageResource(checked ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
    }

    /**
     * sec holds whole minutes and second holds the rounded remaining seconds. For example, 125600
     * ms gives 2 and 5.6, which rounds to "2:06". 119600 ms gives 1 and 59.6, which rounds to 60
     * and is carried into the minutes as "2:00".
     */
    private static String formatDuration(int ms) {
        int sec = ms / 60000;
        int second = Math.round((ms % 60000) / 1000.0f);
        // rounding up may yield a full minute
        if (second == 60) {
            sec++;
            second = 0;
        }
        return String.format("%1d:%02d", sec, second);
    }

    public void setPauseLoading(boolean boo) {
        this.pauseLoading = boo;
    }
}
