// Stand-in for the Qupai SDK's OverlayUIConfig: how one overlay (paster or text) is shown. Zero
// values mean "keep the default".
package com.duanqu.qupai.effect;

public class OverlayUIConfig {

    private long overlayId;
    private String overlayResourceUri;
    private boolean textOnly;
    private int textLabelColor;
    private long overlayFont;
    private String overlayText;
    private int overlayTextColor;
    private int overlayTextStrokeColor;
    private int overlayLayout;
    private boolean overlayFullTime;
    private boolean attachTouser;

    public long getOverlayId() {
        return overlayId;
    }

    public String getOverlayResourceUri() {
        return overlayResourceUri;
    }

    public boolean isTextOnly() {
        return textOnly;
    }

    public int getTextLabelColor() {
        return textLabelColor;
    }

    public long getOverlayFont() {
        return overlayFont;
    }

    public String getOverlayText() {
        return overlayText;
    }

    public int getOverlayTextColor() {
        return overlayTextColor;
    }

    public int getOverlayTextStrokeColor() {
        return overlayTextStrokeColor;
    }

    /**
     * Layout resource of the overlay view.
     */
    public int getOverlayLayout() {
        return overlayLayout;
    }

    public boolean isOverlayFullTime() {
        return overlayFullTime;
    }

    public boolean isAttachTouser() {
        return attachTouser;
    }

    public static class OverlayUIConfigBuilder {
        private final OverlayUIConfig config = new OverlayUIConfig();

        public OverlayUIConfigBuilder setOverlayId(long id) {
            config.overlayId = id;
            return this;
        }

        public OverlayUIConfigBuilder setOverlayResourceUri(String uri) {
            config.overlayResourceUri = uri;
            return this;
        }

        public OverlayUIConfigBuilder setTextOnly(boolean textOnly) {
            config.textOnly = textOnly;
            return this;
        }

        public OverlayUIConfigBuilder setTextLabelColor(int color) {
            config.textLabelColor = color;
            return this;
        }

        public OverlayUIConfigBuilder setOverlayFont(long font) {
            config.overlayFont = font;
            return this;
        }

        public OverlayUIConfig get() {
            return config;
        }
    }
}
