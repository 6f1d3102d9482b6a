// Stand-in for the Qupai SDK's StageHost: the bitmap sources the native renderer draws from.
package com.duanqu.qupai.stage.android;

import java.util.ArrayList;
import java.util.List;

public class StageHost {

    public interface BitmapResolver {
    }

    private final List<BitmapResolver> resolvers;

    private StageHost(List<BitmapResolver> resolvers) {
        this.resolvers = resolvers;
    }

    public static class Builder {
        private final List<BitmapResolver> resolvers = new ArrayList<>();

        public Builder addBitmapResolver(BitmapResolver resolver) {
            resolvers.add(resolver);
            return this;
        }

        public StageHost get() {
            return new StageHost(resolvers);
        }
    }
}
