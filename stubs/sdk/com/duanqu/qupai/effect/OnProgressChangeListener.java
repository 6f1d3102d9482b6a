// Stand-in for the Qupai SDK's player progress listener (ms).
package com.duanqu.qupai.effect;

public interface OnProgressChangeListener {
    void onProgressChanged(long progress);
}
