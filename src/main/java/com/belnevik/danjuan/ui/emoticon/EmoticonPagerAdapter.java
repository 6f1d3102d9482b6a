/*
 * Supplies emoticon page fragments to a ViewPager for the current package type, with a fixed page
 * count per type. Each fragment gets the manager's package for currentType and its position as the
 * page index. setType refreshes existing fragments in place through getItemPosition, and the
 * listener is reattached whenever a page is instantiated.
 */
package com.belnevik.danjuan.ui.emoticon;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class EmoticonPagerAdapter extends FragmentPagerAdapter
{
    private Context appContext;
    /**
     * Must be a package name registered in EmoticonManager; otherwise fragments receive null and
     * keep their old content.
     */
    private String currentType = EmoticonCategory.Emoji.name();
    private EmoticonPageFragment.OnEmoticonSelectedListener listener;

    public EmoticonPagerAdapter(Context context, FragmentManager fm, EmoticonPageFragment.OnEmoticonSelectedListener listener)
    {
        super(fm);
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged makes the pager call getItemPosition for each live fragment, which
     * loads the new type's package.
     */
    public void setType(String type)
    {
        this.currentType = type;
        this.notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return EmoticonCategory.Emoji.name() + position;
    }

    @Override
    public Fragment getItem(int position)
    {
        // The base adapter calls this only when no fragment exists yet for the item id.
        EmoticonPageFragment pageFragment = EmoticonPageFragment.newInstance(
                EmoticonManager.getInstance(appContext).getPackage(currentType), position);
        pageFragment.setOnEmoticonSelectedListener(listener);
        return pageFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Fragments restored by the FragmentManager skip getItem, so the listener is set again
        // here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof EmoticonPageFragment)
        {
            ((EmoticonPageFragment) item).setOnEmoticonSelectedListener(listener);
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object)
    {
        if (object instanceof EmoticonPageFragment)
        {
            EmoticonPageFragment fragment = (EmoticonPageFragment) object;
            // Pushes the current package into the fragment, which keeps its own page index. The
            // base implementation then keeps the page, so content changes in place.
            fragment.showPackage(EmoticonManager.getInstance(appContext).getPackage(currentType));
        }
        return super.getItemPosition(object);
    }

    @Override
    public long getItemId(int position)
    {
        long id = 0;
        // "MC" falls through into the "Emoji" case, giving ids 7 to 9 against 0 to 6 for Emoji, so
        // fragment tags differ between the two types. An unknown type gives 0.
        switch (currentType)
        {
            case "MC":
                id += 7;
            case "Emoji":
                id += position;
                break;
        }
        return id;
    }

    @Override
    public int getCount()
    {
        int count = 0;
        // Counts are fixed here, not derived from the package sizes. At twenty per page, 3 pages
        // cover 60 MC entries and 7 cover 140 Emoji entries. An unknown type gives no pages.
        switch (currentType)
        {
            case "MC":
                count = 3;
                break;
            case "Emoji":
                count = 7;
                break;
        }
        return count;
    }
}
