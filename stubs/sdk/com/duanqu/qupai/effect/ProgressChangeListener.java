// Stand-in for the Qupai SDK's timeline cursor listener (ms).
package com.duanqu.qupai.effect;

public interface ProgressChangeListener {
    void onProgressChangeListener(Long progress);
}
