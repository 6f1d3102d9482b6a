// Stand-in for the Hiido statistics SDK's com.yy.hiidostatis.api.OnStatisListener: who the current user is.
package com.yy.hiidostatis.api;

public interface OnStatisListener {
    long getCurrentUid();
}
