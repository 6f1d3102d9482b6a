/*
 * Describes one transcoded stream: URL, format, duration, size, dimensions and a definition code.
 * Definition maps these code strings to enum constants.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class HuyaVideoTranscode implements Serializable {

    private static final long serialVersionUID = -4773796419428267124L;

    public String url;
    public String format;
    public String definition;
    public Double duration;
    public Integer size;
    public Integer width;
    public Integer height;

    /**
     * Each constant pairs an index with the code string that is compared against a transcode's
     * definition field.
     */
    public enum Definition {
        Original(0, "yuanhua"),
        High(1, "1300"),
        Middle(2, "1000"),
        Low(3, "350");

        private int index;
        private String definition;

        Definition(int index, String definition) {
            this.index = index;
            this.definition = definition;
        }

        public int getIndex() {
            return index;
        }

        public String getDefinition() {
            return definition;
        }

        /**
         * Returns the constant whose code equals d, or Low when none matches, e.g. "1000" gives
         * Middle and "720" gives Low; d must not be null.
         */
        public static Definition toDefinition(String d) {
            for (Definition definition : Definition.values()) {
                if (d.equals(definition.definition)) {
                    return definition;
                }
            }
            return Low;
        }
    }

}
