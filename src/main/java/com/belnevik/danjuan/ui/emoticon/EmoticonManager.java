/*
 * Loads emoticon packages from string-array resources into a process-wide singleton and turns
 * [package_meaning] tokens in text into image spans. The constructor fills a name-keyed map of
 * packages, and getPackage hands them to the pager. getDisplayLength and buildSpannable both
 * resolve tokens through the same map, so a token becomes an image only if its package and meaning
 * were loaded. Unresolved tokens stay as plain text.
 */
package com.belnevik.danjuan.ui.emoticon;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.widget.ResourceImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonManager
{
    private Context                context;
    
    private Map<String, EmoticonPackage> packages;
    
    /**
     * Lazily created by getInstance with a double check around a class lock, so concurrent first
     * calls build one manager.
     */
    private static EmoticonManager instance;
    
    /**
     * The context is used only on the first call, and later calls return the existing instance
     * whatever context they pass.
     */
    public static EmoticonManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (EmoticonManager.class)
            {
                if (instance == null)
                {
                    instance = new EmoticonManager(context);
                }
            }
        }
        return instance;
    }
    
    public EmoticonManager(Context context)
    {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        
        packages = new HashMap<>();
        registerPackages();
    }
    
    private void registerPackages()
    {
        // These names are the map keys that tokens must use, and they match the type strings the
        // pager passes to getPackage.
        loadPackage("Emoji", R.array.emoticon_emoji, "mipmap");

        loadPackage("MC", R.array.emoticon_mc, "mipmap");
    }

    /**
     * Each array entry must read "name,meaning", for example "abc,x". The name is looked up as a
     * resource of resType, and that resource id is stored. Entries that do not split into exactly
     * two parts, or whose resource is not found, are skipped.
     */
    private EmoticonPackage loadPackage(String packageName, @ArrayRes int resId, String resType)
    {
        EmoticonPackage emoticonPackage = new EmoticonPackage(packageName);

        String[] emoticons = context.getResources().getStringArray(resId);
        if (emoticons != null && emoticons.length > 0)
        {
            for (String emoticon : emoticons)
            {
                String[] emoticonAttr = emoticon.split(",");
                if (emoticonAttr != null && emoticonAttr.length == 2)
                {
                    // getIdentifier returns 0 when no resource has that name and type, which the
                    // next check treats as missing.
                    int emoticonId = context.getResources().getIdentifier(emoticonAttr[0], resType,
                            context.getApplicationContext().getPackageName());
                    if (emoticonId != 0)
                    {
                        Emoticon emoticonImage = new Emoticon();
                        emoticonImage.id = emoticonId;
                        emoticonImage.fileName = emoticonAttr[0];
                        emoticonImage.meaning = emoticonAttr[1];
                        emoticonPackage.addEmoticon(emoticonImage);
                    }
                }
            }
        }
        // The package is stored even when it is empty, and loading the same name again replaces
        // the earlier package.
        packages.put(packageName, emoticonPackage);

        return emoticonPackage;
    }
    
    /**
     * Returns null for a name that was never registered.
     */
    public EmoticonPackage getPackage(String name)
    {
        return packages.get(name);
    }



    /**
     * Returns the text length with each resolved token counted as two characters. For example,
     * "hi[Emoji_x]" has length 11 and its token spans 9 characters, so a resolved token gives 11 +
     * 2 − 9 = 4. Null text gives 0, and unresolved tokens count in full.
     */
    public int getDisplayLength(String text)
    {
        int length = 0;
        if (text != null)
        {
            length = text.length();
            // Matches "[a_b]" with no '[' or ']' inside; split("_") then needs exactly two parts, so
            // tokens with more underscores are left as text.
            Pattern pattern = Pattern.compile("\\[[^\\[\\]]+_[^\\[\\]]+\\]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find())
            {
                String range = matcher.group();
                try
                {
                    String emoticonString = range.substring(1, range.length() - 1);
                    String[] emoticonParts = emoticonString.split("_");
                    if (emoticonParts != null && emoticonParts.length == 2)
                    {
                        // Package lookup is an exact, case-sensitive map key match.
                        EmoticonPackage emoticonPackage = packages.get(emoticonParts[0]);
                        Emoticon emoticon = emoticonPackage == null ? null : emoticonPackage.findEmotion(emoticonParts[1]);
                        if (emoticon != null)
                            length += 2 - (matcher.end() - matcher.start());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return length;
    }

    /**
     * Returns null for null or empty text. The pattern must stay identical to the one in
     * getDisplayLength, so counted and displayed lengths agree.
     */
    public SpannableString buildSpannable(String text)
    {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(text))
        {
            spannableString = new SpannableString(text);

            Pattern pattern = Pattern.compile("\\[[^\\[\\]]+_[^\\[\\]]+\\]", Pattern.CASE_INSENSITIVE);
            try
            {
                applySpans(spannableString, pattern);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return spannableString;
    }

    /**
     * Covers each resolved token's full bracket range with a resource image span. Each match has
     * its own try block, so a failing token leaves later tokens unaffected.
     */
    private void applySpans(SpannableString spannableString, Pattern pattern) throws Exception
    {
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find())
        {
            String range = matcher.group();
            try
            {
                String emoticonString = range.substring(1, range.length() - 1);
                String[] emoticonParts = emoticonString.split("_");
                if (emoticonParts != null && emoticonParts.length == 2)
                {
                    EmoticonPackage emoticonPackage = packages.get(emoticonParts[0]);
                    Emoticon emoticon = emoticonPackage == null ? null : emoticonPackage.findEmotion(emoticonParts[1]);
                    if (emoticon != null)
                        spannableString.setSpan(new ResourceImageSpan(context, emoticon.id), matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
