// Stand-in for the Qupai SDK's ThumbnailFetcher: thumbnails along the timeline.
package com.duanqu.qupai.effect;

public abstract class ThumbnailFetcher {
}
