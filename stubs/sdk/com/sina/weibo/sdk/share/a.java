// Stand-in for the Sina Weibo 4.x SDK's obfuscated share callback com.sina.weibo.sdk.share.a:
// a() = shared, b() = cancelled, c() = failed.
package com.sina.weibo.sdk.share;

public interface a {
    void a();

    void b();

    void c();
}
