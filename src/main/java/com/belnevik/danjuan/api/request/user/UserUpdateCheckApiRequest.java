/*
 * Asks ApiUrl.UserUpdateCheck, via GET, about a set of user attributes. Callers build the set
 * through addAttribute, which feeds the inner AttributeTypeList. That list drops duplicates and
 * renders as the members' numeric codes joined by commas, because each AttributeType's toString
 * gives its code.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserUpdateCheckResponse;

import java.util.ArrayList;

public class UserUpdateCheckApiRequest extends ApiRequest<UserUpdateCheckResponse> {

    /**
     * The list is created up front, so addAttribute never sees a null list. A request with no
     * attributes added renders as an empty string.
     */
    public AttributeTypeList type=new AttributeTypeList();

    public void addAttribute(AttributeType attType){
        type.add(attType);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserUpdateCheck.getAbsoluteUrl();
    }

    public enum AttributeType {
        NONE(0, "none"),
        AVATAR(1, "avatar"),
        NICKNAME(2, "nickname"),
        SIGNATURE(3, "signature"),
        DATEOFBIRTH(4, "dateOfBirth"),
        SEX(5, "sex"),
        AGE(6, "age"),
        SCHOOL(7, "school"),
        GRADE(8, "grade"),
        UCLASS(9, "class"),
        TELEPHONE(10, "tel"),
        ALL(999, "all");

        private int mCode;
        private String mSourceName;

        AttributeType(int code, String sourceName) {
            mCode = code;
            mSourceName = sourceName;
        }

        public int getCode() {
            return mCode;
        }

        public String getSourceName() {
            return mSourceName;
        }

        /**
         * Maps a numeric code back to its constant. Code 999 gives ALL, while 0 and any unlisted
         * code, such as 11 or -1, fall through to NONE.
         */
        public static AttributeType getTypeByCode(int code) {
            switch (code) {
                case 1: return AVATAR;
                case 2: return NICKNAME;
                case 3: return SIGNATURE;
                case 4: return DATEOFBIRTH;
                case 5: return SEX;
                case 6: return AGE;
                case 7: return SCHOOL;
                case 8: return GRADE;
                case 9: return UCLASS;
                case 10: return TELEPHONE;
                case 999: return ALL;
                default: return NONE;
            }
        }

        @Override
        public String toString() {
            return String.valueOf(mCode);
        }
    }

    /**
     * Comma-separated list of distinct attribute codes.
     */
    private class AttributeTypeList{
        private ArrayList<AttributeType> types = new ArrayList<>();
        public AttributeTypeList(){}


        /**
         * contains compares enum constants, so a repeated add is ignored and the order of first
         * insertion is kept.
         */
        public  void add(AttributeType _type){
            if(!types.contains(_type))
                types.add(_type);
        }

        @Override
        public String toString() {
            // For example, adding AVATAR, TELEPHONE, AVATAR leaves [AVATAR, TELEPHONE], which is
            // built as "1", then "1,", then "1,10". The comma is skipped after the last item.
            int length=types.size();
            String returnValue="";
            for(int i=0;i<length;i++){
                returnValue+=types.get(i);
                if(i<length-1){
                    returnValue+=",";
                }
            }
            return returnValue;
        }
    }
}
