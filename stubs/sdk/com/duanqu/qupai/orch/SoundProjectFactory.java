// Stand-in for the Qupai SDK's SoundProjectFactory: options of a preview sound track.
package com.duanqu.qupai.orch;

public class SoundProjectFactory {

    public static class SoundOptions {
    }
}
