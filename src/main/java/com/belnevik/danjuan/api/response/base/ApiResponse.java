/*
 * Generic envelope pairing an integer status and a message with a typed data payload, and it is
 * serializable along with that payload. isSuccess checks the status against the nested Code table,
 * where only 200 counts as success. Code.byCode maps a raw status back to an enum constant.
 */
package com.belnevik.danjuan.api.response.base;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {
    private static final long serialVersionUID = -2330233909993942424L;
    private int status;
    private String msg;
    private T data;

    public ApiResponse() {
    }

    /**
     * Sets only the status and the message, so data stays null and isDataPresent returns false.
     */
    public ApiResponse(int code, String msg) {
        this.status = code;
        this.msg = msg;
    }

    public boolean isDataPresent() {
        return null != data;
    }

    /**
     * Only an exact 200 is success, so a status of 201 makes this false.
     */
    public boolean isSuccess() {
        return this.status == Code._200.getCode();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public enum Code {
        _TIME_OUT(0, "连接服务器超时"),

        _DATA_ERROR(1, "数据返回错误"),

//        #Success
        _200(200, "请求处理成功"),
        _201(201, "用户首次登录成功"),
//      # Post Data Error
        _300(300, "请求处理失败"),
        _301(301, "请求传递的参数错误"),
        _302(302, "程序运行错误"),
        _303(303, "验证码错误"),
        _304(304, "参数转换错误"),
        _305(305, "该评论已删除"),
//      #Client Error
        _400(400, "用户操作错误"),
        _401(401, "没有用户登录"),
        _404(404, "找不到用户"),
        _405(405, "用户被禁止"),
        _406(406, "用户设备被禁止"),
        _407(407, "请求不合法"),
        _408(408, "请求超过时限"),
        _409(409, "用户学校被删除"),
//        #Server Error
        _499(499, "网络连接错误"),
        _500(500, "Internal Server Error "),
        _501(501, "Not Implemented "),
        _502(502, "Bad Gateway"),
        _503(503, "Service Unavailable "),
        _504(504, "Gateway Timeout"),
        _505(505, "Http Version Not Supported");

        private int code;
        private String msg;

        Code(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        /**
         * Linear scan over all constants that returns the first match. A status with no match,
         * such as 600, falls back to _TIME_OUT (code 0) instead of null, so callers always get a
         * constant.
         */
        public static Code byCode(int code) {

            for (Code c : Code.values()) {
                if (c.code == code) {
                    return c;
                }
            }

            //UNKNOWN:链接服务器超时
            return _TIME_OUT;
        }

        /**
         * Only 499 qualifies, and it compares the raw int without going through byCode.
         */
        public static boolean isNetworkErrorCode(int code) {
            return code == _499.getCode();
        }
    }
}
