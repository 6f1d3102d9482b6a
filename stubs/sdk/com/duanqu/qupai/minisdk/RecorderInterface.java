// Stand-in for the Qupai mini SDK's RecorderInterface: the camera ids, switches and return codes
// of the recorder. A code at or below WARNING_UNKNOWN means the call succeeded.
package com.duanqu.qupai.minisdk;

public interface RecorderInterface {

    enum CameraId {BACKCAMERA, FRONTCAMERA}

    enum QupaiSwitch {OPEN, CLOSE}

    enum ReturnCode {SUCCESS, WARNING_UNKNOWN, ERROR_STATE, ERROR_PARAM, ERROR_IO}
}
