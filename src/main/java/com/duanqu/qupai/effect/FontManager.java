package com.duanqu.qupai.effect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class FontManager
        implements FontResolver {


    private static final String SCHEME_FILE = "file://";
    private static final String SCHEME_ASSET = "assets://";

    public FontManager(Context ctx, AssetRepository repository) {
        this.repository = repository;
        this.context = ctx;
    }

    private AssetRepository repository;
    private Context context;

    @Override
    public int getFontType(long id) {
        // The long id is cast to int for the AssetID, so ids outside the int range wrap around
        // before lookup.
        AssetInfo asset = repository.resolveAsset(new AssetID(2, (int) id));
        return asset == null ? -1 : asset.getFontType();
    }

    private String getFontPath(long id) {
        AssetInfo asset = repository.resolveAsset(new AssetID(2, (int) id));
        return asset == null ? null : asset.getContentURIString();
    }

    private final HashMap<Long, Typeface> typefaceCache = new HashMap<Long, Typeface>();

    @Override
    public Typeface getTypefaceByFont(long id) {
        if (id > 0) {
            // Id 10001 maps straight to the system default typeface without a repository lookup,
            // and ids of zero or below return null.
            if (id == 10001) {
                return Typeface.DEFAULT;
            }
            else if (typefaceCache.containsKey(id)) {
                return typefaceCache.get(id);
            }
            else {
                final String uri = getFontPath(id);
                // An unresolved asset or an empty content URI returns null.
                if(TextUtils.isEmpty(uri)){
                    return null;
                }
                Typeface typeface = null;

                if(uri.startsWith(SCHEME_ASSET)){
                    AssetManager am = context.getAssets();
                    // Removing the scheme leaves a path relative to the APK assets root.
                    typeface = Typeface.createFromAsset(am, uri.replace(SCHEME_ASSET,""));
                }
                else {
                    File file = getFontFile(uri);
                    if(file != null){
                        try {
                            typeface = Typeface.createFromFile(file);
                        } catch (RuntimeException e) {
                            // A font file that Typeface cannot parse throws a RuntimeException; it
                            // is logged and that font id yields null.
                            e.printStackTrace();
                            typeface = null;
                        }
                    }
                }
                // cache typeface.
                if (typeface != null) {
                    typefaceCache.put(id, typeface);
                }
                return typeface;
            }
        }
        return null;
    }

    private File getFontFile(String path){
        if(!TextUtils.isEmpty(path)){
            path = path.replace(SCHEME_FILE,"");
            File file = new File(path);
            // Only a directory is searched; a path that names a single font file returns null.
            if(file.isDirectory()){
                File[] files = file.listFiles(new FilenameFilter(){
                    @Override
                    public boolean accept(File dir, String filename) {
                        // The extension is the text from the last dot, compared without case, so
                        // "a.TTF" matches and a name without a dot is rejected.
                        int dotIndex = filename.lastIndexOf(".");
                        if(dotIndex < 0){
                            return false;
                        }
                        String fileformat = filename.substring(dotIndex);
                        if(!TextUtils.isEmpty(fileformat) && (fileformat.equalsIgnoreCase(".ttf") || fileformat.equalsIgnoreCase(".otf"))){
                            return true;
                        }
                        return false;
                    }
                });
                // listFiles returns null on an I/O error and gives no fixed order, so which font
                // file comes first depends on the file system.
                if(files != null && files.length != 0){
                    return files[0];
                }
            }
        }
        return null;
    }

    @Override
    public boolean isFontExit(long id){
        // Ids 10001, 0 and 1 count as present without a lookup; any other id counts only if its
        // URI resolves to a directory holding a .ttf or .otf file.
        if(id == 10001 || id == 0 || id ==1){
            return true;
        }
        File file = getFontFile(getFontPath(id));
        if(file != null){
            return true;
        }
        return false;
    }
}
