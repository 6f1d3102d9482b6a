// Stand-in for the Qupai SDK's service for effects the licence does not allow: nothing is applied
// and no effect is ever active.
package com.duanqu.qupai.effect;

class UnsupportEffectService extends SimpleEffectService {

    UnsupportEffectService() {
        super(null);
    }
}
