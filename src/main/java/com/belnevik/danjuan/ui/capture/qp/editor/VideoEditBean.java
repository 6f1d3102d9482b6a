package com.belnevik.danjuan.ui.capture.qp.editor;

import com.duanqu.qupai.asset.AssetInfo;

/**
 * A filter or music entry of the video editor (type 4 filter, 3 music), read from the bundled
 * asset lists. contentUri is the entry's folder; its icon is icon.png in that folder.
 */
public class VideoEditBean extends AssetInfo {

    private final int type;
    private final long id;
    private final String title;
    private final String contentUri;
    private final int fontType;
    private final boolean local;

    public VideoEditBean(int type, long id, String title, String contentUri, int fontType, boolean local) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.contentUri = contentUri;
        this.fontType = fontType;
        this.local = local;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentURIString() {
        return contentUri;
    }

    @Override
    public String getIconURIString() {
        return contentUri + "/icon.png";
    }

    @Override
    public int getFontType() {
        return fontType;
    }
}
