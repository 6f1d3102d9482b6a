// Stand-in for the Qupai mini SDK's RecorderCallback. Durations are in milliseconds.
package com.duanqu.qupai.minisdk;

public interface RecorderCallback {
    void onPartCompletion(long duration);

    void onProgress(long duration);

    void OnCompletion();

    void onError(RecorderInterface.ReturnCode returnCode);

    void poorCpu();
}
