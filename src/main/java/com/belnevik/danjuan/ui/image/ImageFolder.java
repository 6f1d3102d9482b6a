/*
 * Groups media by parent directory for the picker's folder popup: addMedia creates the list on
 * first use and makes the first item added the cover, and equals compares paths ignoring case,
 * which List.contains and indexOf rely on.
 */
package com.belnevik.danjuan.ui.image;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {
    public String name;
    public String path;
    public MediaInfo cover;
    public List<MediaInfo> mediaList;

    public void addMedia(MediaInfo mediaInfo) {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.add(mediaInfo);
        if (mediaList.size() == 1) {
            cover = mediaInfo;
        }
    }

    public int getMediaCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;
        try {
            ImageFolder folder = (ImageFolder) o;
            equals = this.path.equalsIgnoreCase(folder.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Objects that are not folders fall back to identity comparison.
            equals = super.equals(o);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < path.length(); ) {
            int codePoint = path.codePointAt(i);
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(codePoint));
            i += Character.charCount(codePoint);
        }
        return hash;
    }
}
