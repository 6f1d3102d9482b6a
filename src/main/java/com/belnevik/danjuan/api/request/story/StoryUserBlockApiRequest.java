/*
 * Sends a setting about another user, ruid, to the StoryUserSetting endpoint that the query and
 * update requests also use. The block type and the add-or-delete operation are held in two nested
 * enums. Each enum stores a numeric code and a label, maps codes back to constants, and prints as
 * its code.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class StoryUserBlockApiRequest extends ApiRequest<DataResponse> {

    public Long ruid;

    public BlockType type;

    public OpsType ops;

    /**
     * There is no getHttpMethod override, so this uses the base class default, whereas the update
     * request on the same URL sets POST.
     */
    @Override
    public String getUrl() {
        return ApiUrl.StoryUserSetting.getAbsoluteUrl();
    }

    /**
     * 状态类型
     */
    public enum BlockType {
        NONE(0, "未知"),
        BLOCK_ME(1, "不看谁的"),
        BLOCK_HE(2, "不给谁看");

        int mCode;
        String mName;

        BlockType(int code, String name) {
            mCode = code;
            mName = name;
        }

        /**
         * This is an instance method, so it is called through any constant. For example,
         * NONE.getBlockTypeByCode(2) gives BLOCK_HE; 0 and any code other than 1 or 2 give NONE.
         */
        public BlockType getBlockTypeByCode(int code) {
            BlockType blockType;
            switch (code) {
                case 1:
                    blockType = BLOCK_ME;
                    break;
                case 2:
                    blockType = BLOCK_HE;
                    break;
                default:
                    blockType = NONE;
                    break;
            }
            return blockType;
        }

        @Override
        public String toString() {
            // Prints the numeric code, so BLOCK_ME becomes "1" rather than its constant name.
            return "" + mCode;
        }
    }

    /**
     * 操作类型
     */
    public enum OpsType {
        NONE(0, "未知"),
        OPS_ADD(1, "添加"),
        OPS_DELETE(2, "删除");

        int mCode;
        String mName;

        OpsType(int code, String name) {
            mCode = code;
            mName = name;
        }

        /**
         * Uses the same mapping as BlockType: 1 gives OPS_ADD, 2 gives OPS_DELETE, and anything
         * else gives NONE.
         */
        public OpsType getOpsTypeByCode(int code) {
            OpsType opsType;
            switch (code) {
                case 1:
                    opsType = OPS_ADD;
                    break;
                case 2:
                    opsType = OPS_DELETE;
                    break;
                default:
                    opsType = NONE;
                    break;
            }
            return opsType;
        }

        @Override
        public String toString() {
            // Prints the code, so OPS_DELETE becomes "2".
            return "" + mCode;
        }
    }
}
