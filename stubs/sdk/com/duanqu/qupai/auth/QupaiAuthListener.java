// Stand-in for the Qupai SDK's auth listener.
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int code, String message);
}
