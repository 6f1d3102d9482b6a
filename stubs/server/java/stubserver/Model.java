// Part of the stand-in for the app's backend server (used by the tests and the start command).
// Entity shapes sent to the app: field names are the app's JSON keys (model/entity/**).
// Fields marked transient are internal and never sent.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

final class Model {
    private Model() {
    }

    abstract static class Entity implements Cloneable {
        @SuppressWarnings("unchecked")
        <T> T copy() {
            try {
                return (T) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class User extends Entity {
        Long id;
        String nickname;
        String remask;
        String avatar;
        Integer sex;
        Integer age;
        Long birthday;
        String school;
        Long schoolId;
        /** Always sent, the app reads it as a number: 0 (none) until the user has a school. */
        Integer schoolType = 0;
        String grade;
        String uclass;
        String area;
        Long areaId;
        String province;
        Long provinceId;
        String city;
        Long cityId;
        String signature;
        String imei;
        String qqId;
        String weixinOpenId;
        String weiboId;
        String lastLoginIp;
        Long lastLoginAt;
        Long lastLoginDeviceTypeId;
        Integer status;
        Integer role;
        Integer score;
        Long lastUpdateFaceTime;
        Long lastUpdateNickTime;
        Long createAt;
        Long updateAt;
        String tag;
        Integer authType;
        String authMsg;
    }

    static class UserSetting extends Entity {
        Long id;
        Long userId;
        Boolean enablePassProtected = false;
        Boolean enableVideoRequired = false;
        Boolean enableFindMeByNickname = true;
        Boolean enableFindMeByNearby = true;
        Boolean enableNotify = true;
        Boolean enableSoundNotify = true;
        Boolean enableShakeNotify = true;
        Boolean enableImNotify = true;
        Boolean enableStoryNotify = true;
        Long createAt;
        Long updateAt;
    }

    /** One side of a relation: the status as seen by the owner of the key "owner:other". */
    static class Rel {
        int status;
        /** The two were friends when blacklisted (op 3); taking off the blacklist (op 4) restores it. */
        boolean friends;
        String remark;
        String tag;
        long updateAt;
    }

    static class Story extends Entity {
        Long id;
        Long userId;
        Long schoolId;
        Long topicId;
        Integer type;
        Integer subType;
        String videos;
        String videosImg;
        String images;
        String content;
        String linkUrl;
        String schoolName;
        Integer cityId;
        String cityName;
        String address;
        String poi;
        Double lng;
        Double lat;
        Integer commentCount = 0;
        Integer lightCount = 0;
        Integer status = 0;
        Integer anonymous = 0;
        String anonymousName;
        Integer beCmtShow = 0;
        Long lastLightAt;
        Long lastBeCommentAt;
        Long createAt;
        Long updateAt;
        Integer authType = 1;
        transient String authorityValues;
        transient Integer showStatus;
    }

    static class Comment extends Entity {
        Long id;
        Long rid;
        Long pid;
        User user;
        User beUser;
        Integer type;
        String content;
        Long createAt;
        transient Long userId;
        transient Long beUserId;
    }

    static class Light extends Entity {
        Long id;
        Long rid;
        User user;
        Integer type;
        Long createAt;
        transient Long userId;
    }

    static class Topic extends Entity {
        Long id;
        Long userId;
        String title;
        String content;
        Integer verifyStatus = 1;
        Boolean forbidden = false;
        String verifyReason;
        Boolean prePublish = false;
        Integer expireDays;
        Long expireAt;
        Long createAt;
        Long updateAt;
        Boolean recommend = false;
        Boolean validity = true;
        Long publishAt;
    }

    static class Article extends Entity {
        Long id;
        String url;
        User user;
        Integer commentCount = 0;
        List<ArticleComment> comments;
        Integer lightCount = 0;
        Boolean lighted;
        Long createAt;
        Long updateAt;
        Long publishAt;
        Boolean recommend = false;
        Integer status = 1;
        String title;
        String source;
        String mainCategory;
        String subCategory;
        List<String> tags;
        String categoryName;
        String coverImage;
        String brief;
        String content;
        Integer readCount = 0;
        String videos;
    }

    static class ArticleComment extends Entity {
        Long id;
        Long aid;
        Long pid;
        User user;
        User beUser;
        Integer lightCount = 0;
        Integer commentCount = 0;
        Boolean lighted;
        String content;
        Long createAt;
        List<ArticleComment> comments;
    }

    static class School extends Entity {
        Long id;
        String schoolName;
        Integer isMatch;
        Long provinceId;
        Long cityId;
        Long areaId;
        String provinceName;
        String cityName;
        String areaName;
        String addr;
        Double lat;
        Double lng;
        Integer schoolType;
        String baiduName;
        Integer count;
        Boolean isProvinceCity;
        Long creatAt;
        Long updateAt;
        Long totalNums;
        Long currentNums;
        Boolean isVerify = true;
    }

    static class SchoolPage {
        Long totalRow;
        Integer pageIndex;
        Long totalPage;
        Integer pageSize;
        List<School> list;
    }

    static class Province {
        Long id;
        String name;
        List<City> cityList = new ArrayList<>();
    }

    static class City {
        Long id;
        String name;
        String provinceId;
        List<District> areaList = new ArrayList<>();
    }

    static class District {
        Long id;
        String cityId;
        String name;
    }

    static class AdInfo {
        Long id;
        String name;
        String title;
        String description;
        String imgUrl;
        String linkUrl;
        Long category;
        Long startAt;
        Long endAt;
        Long createAt;
        Long updateAt;
    }

    static class Report {
        Long id;
        Long userId;
        Long rid;
        Integer type;
        String reason;
        Integer status = 0;
        Long createAt;
        Long updateAt;
    }

    static class Feedback {
        Long id;
        Long userId;
        Integer type;
        String content;
        String imgUrls;
        String deviceInfo;
        Long createAt;
    }

    static class Introduction extends Entity {
        Long id;
        Long uid;
        String icon;
        String videoUrl;
        Integer type;
        String description;
        Long createAt;
        Long updateAt;
    }

    /** Stored invite code; sent as InvitationCodeModel. */
    static class Invite {
        Long id;
        String code;
        Long userId;
        Long status = 0L;
        Long beUsedId;
        Long createAt;
        Long usedAt;
    }

    static class InvitationCodeModel {
        Long id;
        String code;
        Long userId;
        Long status;
        School school;
        Long beUsedId;
        User beUser;
        Long createAt;
    }

    static class SignRecord {
        Long id;
        Long uid;
        Integer status;
        Long signDay;
        Long createAt;
        Long updateAt;
    }

    static class SignCover {
        Long storyId;
        String image;
        String signature;
        Integer status;
        User holdCoverUser;
    }

    static class SignUser {
        Long id;
        Long uid;
        Integer signCount;
        Integer unSignCount;
        Integer earlyCount;
        Integer lateCount;
        Long lastUserSignTime;
        Long lastUpdateSignTime;
        Integer allRank;
        Integer monthRank;
        Integer weekRank;
        Integer dayRank;
        Integer monthSignCount;
        Integer weekSignCount;
        Long score;
        Long updateAt;
        Long createAt;
    }

    /** A classmate/student-card authentication request. */
    static class AuthApply {
        Long id;
        Long uid;
        int type;
        String values;
        String realName;
        long createAt;
        long expireAt;
        int state; // 0 pending, 1 passed, 2 failed
        Set<Long> invited;
        Set<Long> passed;
        Set<Long> refused;
    }

    static class Message extends Entity {
        Long id;
        Long sendUid;
        String title;
        String content;
        String extra;
        String custom;
        Integer type;
        Integer subType;
        Integer readStatus = 0;
        Integer status = 0;
        Long sendAt;
        Long createAt;
        Long updateAt;
        transient Long toUid;
    }

    static class BuildInfo {
        Long id;
        Long opCount;
        Long myOpCount;
        Long userCount;
        Long onlineCount;
    }

    /** A stored cloud object. */
    static class Blob {
        byte[] data;
        String etag;
        long createAt;
    }

    /** A multipart cloud upload in progress. */
    static class Multipart {
        String bucket;
        String key;
        TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    static class CloudToken {
        String bucket;
        String key;
        Long uid;
    }
}
