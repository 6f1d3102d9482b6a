/*
 * Holds a video with its cover and a list of transcoded versions. getTranscodes builds a new list
 * holding only those transcodes whose definition string matches the code of the given Definition.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuyaVideo implements Serializable {

    private static final long serialVersionUID = -7232326272348019240L;

    public Long vid;
    public String cover;
    public Boolean vr;
    public String channel;

    public List<HuyaVideoTranscode> transcodes;

    public List<HuyaVideoTranscode> getTranscodes(HuyaVideoTranscode.Definition definition) {
        String state = definition.getDefinition();
        List<HuyaVideoTranscode> list = new ArrayList<>();
        // transcodes must not be null; if nothing matches, the result is an empty list. Entries
        // with a null definition are simply skipped, since equals is called on the enum's code.
        for (HuyaVideoTranscode huyaVideoTranscodes : transcodes) {
            if (state.equals(huyaVideoTranscodes.definition)) {
                list.add(huyaVideoTranscodes);
            }
        }
        return list;
    }

}
