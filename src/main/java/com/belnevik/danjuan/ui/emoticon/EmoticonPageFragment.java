/*
 * Shows one page of up to twenty emoticons from a package in a grid, followed by a delete cell,
 * and reports taps to a listener. The package and page index arrive in the arguments or in saved
 * state. onActivityCreated slices the page through showPackage and then builds the grid, where a
 * one-shot layout listener sizes square cells from the grid width. A tap on an emoticon passes the
 * package and emoticon to the listener, and the trailing cell, whose emoticon is null, calls
 * onDeleteSelected.
 */
package com.belnevik.danjuan.ui.emoticon;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPageFragment extends PageFragment
{
    private EmoticonPackage emoticonPackage;

    private OnEmoticonSelectedListener listener;

    /**
     * Zero-based page number. This page shows package entries from pageIndex*20 up to
     * pageIndex*20+19.
     */
    private int pageIndex;
    /**
     * Side of each square cell in pixels, 0 until the first global layout.
     */
    private int itemSize;

    /**
     * This page's slice of the package, refilled by showPackage.
     */
    private List<Emoticon> emoticons = new ArrayList<>();

    private GridView gridView;
    private EmoticonAdapter adapter;
    
    public static EmoticonPageFragment newInstance(EmoticonPackage emoticonPackage, int pageIndex)
    {
        EmoticonPageFragment fragment = new EmoticonPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("emoticonPackage", emoticonPackage);
        bundle.putInt("pageIndex", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_emoticon, container, false);
    }
    
    /**
     * Saved state takes priority over the arguments. showPackage runs before initGridView, so the
     * adapter is still null and only the list is filled.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState != null)
        {
            emoticonPackage = (EmoticonPackage) savedInstanceState.getSerializable("emoticonPackage");
            pageIndex = savedInstanceState.getInt("pageIndex");
        }
        else if (getArguments() != null)
        {
            emoticonPackage = (EmoticonPackage) getArguments().getSerializable("emoticonPackage");
            pageIndex = getArguments().getInt("pageIndex");
        }
        showPackage(emoticonPackage);
        
        initGridView(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("emoticonPackage", emoticonPackage);
        outState.putInt("pageIndex", pageIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * The view passed in must be the inflated layout containing grid_emoticon.
     */
    private void initGridView(View view)
    {
        gridView = (GridView) view.findViewById(R.id.grid_emoticon);
        adapter = new EmoticonAdapter();
        gridView.setAdapter(adapter);
        
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
                int gridWidth = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
                // getHorizontalSpacing exists only from API 16, so older devices use a 6dp value
                // instead.
                int spacing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? gridView.getHorizontalSpacing() : DensityUtil.dpToPx(getContext(), 6.0F);
                int columns = gridView.getNumColumns();
                // Leaves room for the gaps between columns. For example, a width of 600, spacing
                // of 12 and 7 columns give (600 − 72) / 7 = 75.
                itemSize = (gridWidth - spacing * (columns - 1)) / columns;

                // Cells created before the first layout were built with itemSize 0; notifying
                // rebinds them, and each bind takes the new size.
                adapter.notifyDataSetChanged();
                
                // Removing the listener keeps the size from being recomputed on every later layout
                // pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * A null package is ignored and the previous content is kept. For example, pageIndex 1 copies
     * indices 20 to 39 and stops early when the package runs out. An index beyond the end gives an
     * empty page.
     */
    public void showPackage(EmoticonPackage emoticonPackage)
    {
        if (emoticonPackage != null)
        {
            this.emoticonPackage = emoticonPackage;
            
            emoticons.clear();

            int pageSize = 20;
            for (int i = 0; i < pageSize; i++)
            {
                int index = (pageIndex * pageSize) + i;
                if (index >= 0 && index < emoticonPackage.getEmoticons().size())
                {
                    emoticons.add(emoticonPackage.getEmoticons().get(index));
                }
                else
                {
                    break;
                }
            }
            // The adapter is null before initGridView, and the grid binds the list when it is
            // created.
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    public void setOnEmoticonSelectedListener(OnEmoticonSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Nothing happens without a listener.
     */
    private void onEmoticonClicked(Emoticon emoticon)
    {
        if (listener != null)
        {
            if (emoticon != null)
                listener.onEmoticonSelected(emoticonPackage, emoticon);
            else
                listener.onDeleteSelected();
        }
    }
    
    public interface OnEmoticonSelectedListener
    {
        void onEmoticonSelected(EmoticonPackage emoticonPackage, Emoticon emoticon);
        void onDeleteSelected();
    }



    /**
     * Styles an ImageView once and holds the emoticon it currently shows.
     */
    private class EmoticonViewHolder
    {
        private ImageView imageView;
        private Emoticon  emoticon;

        private EmoticonViewHolder(ImageView imageView)
        {
            this.imageView = imageView;
            int padding = DensityUtil.dpToPx(imageView.getContext(), 10.0F);
            this.imageView.setPadding(padding, padding, padding, padding);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.imageView.setBackgroundResource(R.drawable.emoticon_item_bg);
            // The click reads the holder's field at tap time, so a recycled cell reports whatever
            // emoticon was bound last.
            this.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onEmoticonClicked(emoticon);
                }
            });
        }

        private void bind(Emoticon emoticon)
        {
            this.emoticon = emoticon;
            // itemSize is 0 until the grid has been laid out; the rebind after that sizes the cell.
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            // A null emoticon, meaning the trailing cell, shows the delete icon.
            imageView.setImageResource(emoticon != null ? emoticon.id : R.mipmap.emoticon_del);
        }
    }

    private class EmoticonAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int i)
        {
            return getEmoticon(i);
        }

        @Override
        public int getCount()
        {
            // One extra cell follows the emoticons for delete. For example, 20 emoticons give 21
            // cells, and position 20 maps to null. An empty page shows no cells at all, not even
            // delete.
            return (emoticons == null || emoticons.size() <= 0) ? 0 : emoticons.size() + 1;
        }

        public Emoticon getEmoticon(int index)
        {
            return (emoticons == null || index < 0 || index >= emoticons.size()) ? null : emoticons.get(index);
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            EmoticonViewHolder holder;
            // Reuses the recycled view only when its tag is one of this adapter's holders.
            // Otherwise it builds and tags a new ImageView.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof EmoticonViewHolder)
            {
                holder = (EmoticonViewHolder) convertView.getTag();
            }
            else
            {
                ImageView imageView = new ImageView(parent.getContext());
                holder = new EmoticonViewHolder(imageView);
                convertView = imageView;
                convertView.setTag(holder);
            }

            Emoticon emoticon = getEmoticon(position);
            holder.bind(emoticon);

            return convertView;
        }
    }
}
