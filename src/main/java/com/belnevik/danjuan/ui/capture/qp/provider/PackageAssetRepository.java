/*
 * Loads filter and music entries from two bundled JSON asset files into in-memory lists and serves
 * them to the Qupai editor through the AssetRepository lookups. The constructor does all the
 * loading, so every later lookup reads the same two lists. resolveAsset picks a list by asset type
 * code, while the find(Kind) variants pick it by category. A missing or unparsable JSON file
 * leaves its list empty rather than failing construction, and the custom (DIY) category queries
 * return null.
 */
package com.belnevik.danjuan.ui.capture.qp.provider;

import android.content.res.AssetManager;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetGroup;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnevik.danjuan.ui.capture.qp.editor.VideoEditBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageAssetRepository extends AssetRepository {

    /**
     * Holds filters in the order they appear in the JSON file; find(Kind) returns this list
     * itself, so callers see the live list.
     */
    private final ArrayList<VideoEditBean> _FilterList = new ArrayList<>();
    private final ArrayList<VideoEditBean> _MusicList = new ArrayList<>();
    /**
     * findCategory returns this array as-is, so a caller that changes it changes what later calls
     * see.
     */
    private Kind[] categorys = {Kind.FILTER, Kind.SOUND};

    public PackageAssetRepository(AssetManager assetManager) {
        // Filters load before music; each loader returns an empty array on any failure, so its
        // loop then adds nothing.
        for (AssetItem item : loadFilterList(assetManager)) {
            addFilter(item.id, item.name, item.resourceUrl);
        }
        for (AssetItem item : loadMusicList(assetManager)) {
            addMusic(item.id, item.name, item.resourceUrl);
        }
    }

    private AssetItem[] loadFilterList(AssetManager assetManager) {
        InputStream inputStream;
        try {
            // If the file cannot be opened, for example because it is absent from the packaged
            // assets, an empty array is returned before any stream exists to close.
            inputStream = assetManager.open("capture/filter/filter_list.json");
        } catch (Exception e) {
            return new AssetItem[]{};
        }
        AssetItem[] assetItems;
        try {
            // Jackson maps each JSON object onto AssetItem's public fields by name; by default an
            // unknown property or a malformed element fails the whole read, which the catch turns
            // into an empty list.
            assetItems = new ObjectMapper().readValue(inputStream, AssetItem[].class);
        } catch (Exception e) {
            assetItems = new AssetItem[]{};
        } finally {
            // Closing runs whether or not parsing succeeded; a failure to close is ignored because
            // the parsed result is already held.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignore) {
            }
        }
        return assetItems;
    }

    private AssetItem[] loadMusicList(AssetManager assetManager) {
        InputStream inputStream;
        try {
            // Follows the same open, parse and close sequence as loadFilterList, but on the music
            // list file.
            inputStream = assetManager.open("capture/music/music_list.json");
        } catch (Exception e) {
            return new AssetItem[]{};
        }
        AssetItem[] assetItems;
        try {
            assetItems = new ObjectMapper().readValue(inputStream, AssetItem[].class);
        } catch (Exception e) {
            assetItems = new AssetItem[]{};
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return assetItems;
    }

    private void addFilter(int id, String name, String resourceUrl) {
        _FilterList.add(new VideoEditBean(
                4,
                id, name, "assets://capture/" + resourceUrl, 2, true));
    }

    private void addMusic(int id, String name, String resourceUrl) {
        // Music entries use type code 3, which resolveAsset maps to the music list.
        _MusicList.add(new VideoEditBean(
                3,
                id, name, "assets://capture/" + resourceUrl, 2, true));
    }

    /**
     * Scans linearly and returns the first entry whose UID equals uid, so with duplicate UIDs the
     * earliest wins; an empty list or no match returns null.
     */
    private static AssetInfo findAssetInfo(List<AssetInfo> asset_list, long uid) {
        Iterator iterator = asset_list.iterator();

        AssetInfo asset_info;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            asset_info = (AssetInfo) iterator.next();
        } while (asset_info.getUID() != uid);

        return asset_info;
    }

    /**
     * Performs the same first-match scan as findAssetInfo, but typed to VideoEditBean so
     * resolveAsset can search the bean lists directly.
     */
    private static VideoEditBean find(List<VideoEditBean> asset_list, long uid) {
        Iterator iterator = asset_list.iterator();

        VideoEditBean asset_info;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            asset_info = (VideoEditBean) iterator.next();
        } while (asset_info.getUID() != uid);

        return asset_info;
    }

    @Override
    public AssetInfo resolveAsset(AssetID id) {
        long uid = id.getUID();

        // Any type code other than 3 or 4 yields null.
        switch (id.type) {
            case 3:
                return find(_MusicList, uid);
            case 4:
                return find(_FilterList, uid);
            default:
                return null;
        }
    }

    @Override
    public List<? extends AssetInfo> find(Kind kind) {
        switch (kind) {
            case SOUND:
                return _MusicList;
            case FILTER:
                return _FilterList;
            default:
                return null;
        }
    }

    @Override
    public AssetBundle resolveAssetBundle(AssetID assetID) {
        // A null from resolveAsset passes through the cast unchanged.
        return (AssetBundle) resolveAsset(assetID);
    }

    @Override
    public AssetInfo find(Kind kind, long uid) {
        // Copies the category's entries into a fresh list typed as AssetInfo so the shared scan
        // can search it; a null or empty category leaves the copy empty, and the lookup then
        // returns null.
        List<AssetInfo> infos = new ArrayList();
        List<? extends AssetInfo> data = find(kind);
        if (data != null && data.size() > 0) {
            infos.addAll(find(kind));
        }

        return findAssetInfo(infos, uid);
    }

    @Override
    public Kind[] findCategory() {
        return categorys;
    }

    @Override
    public List<? extends AssetGroup> findDIYCategory() {
        // No custom categories are kept; all three DIY queries return null, so callers must check
        // for it.
        return null;
    }

    @Override
    public List<? extends AssetGroup> findDIYCategory(int kind) {
        return null;
    }

    @Override
    public List<? extends AssetInfo> findDIYCategoryContent(int Did) {
        return null;
    }

    /**
     * Serves as the Jackson target for one JSON entry; it relies on the implicit no-argument
     * constructor and on public fields.
     */
    public static final class AssetItem {
        public int id;
        public String name;
        public String resourceUrl;
    }

}
