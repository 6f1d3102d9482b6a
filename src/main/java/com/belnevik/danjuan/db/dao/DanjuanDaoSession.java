/*
 * Builds one DAO per entity for a single unit of work on the shared Database. It takes the
 * master's per-table DaoConfig map and copies each entry. Each copy gets an identity scope of the
 * requested type, the six DAOs are built on those copies, and each DAO is then registered under
 * its entity class. Callers reach tables either through the typed getters or through the base
 * session's entity-class methods, which rely on that registration.
 */
package com.belnevik.danjuan.db.dao;

import com.belnevik.danjuan.db.entity.BusinessMessage;
import com.belnevik.danjuan.db.entity.CommonRecord;
import com.belnevik.danjuan.db.entity.DJAccount;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.db.entity.UserRelation;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding one DAO instance per entity of the schema.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DanjuanDaoSession extends AbstractDaoSession {

    /**
     * These are session-private copies of the master's configs. Each carries this session's
     * identity scope, so entity caches are not shared between sessions.
     */
    private final DaoConfig commonRecordDaoConfig;
    private final DaoConfig djAccountDaoConfig;
    private final DaoConfig userRelationDaoConfig;
    private final DaoConfig systemMessageDaoConfig;
    private final DaoConfig friendRequestMessageDaoConfig;
    private final DaoConfig businessMessageDaoConfig;

    private final CommonRecordDao commonRecordDao;
    private final DJAccountDao djAccountDao;
    private final UserRelationDao userRelationDao;
    private final SystemMessageDao systemMessageDao;
    private final FriendRequestMessageDao friendRequestMessageDao;
    private final BusinessMessageDao businessMessageDao;

    public DanjuanDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the master did not register, and clone would then throw
        // NullPointerException; the master registers all six. Cloning before initIdentityScope
        // keeps the scope off the master's shared config, which every later session clones again.
        commonRecordDaoConfig = daoConfigMap.get(CommonRecordDao.class).clone();
        commonRecordDaoConfig.initIdentityScope(type);

        djAccountDaoConfig = daoConfigMap.get(DJAccountDao.class).clone();
        djAccountDaoConfig.initIdentityScope(type);

        userRelationDaoConfig = daoConfigMap.get(UserRelationDao.class).clone();
        userRelationDaoConfig.initIdentityScope(type);

        systemMessageDaoConfig = daoConfigMap.get(SystemMessageDao.class).clone();
        systemMessageDaoConfig.initIdentityScope(type);

        friendRequestMessageDaoConfig = daoConfigMap.get(FriendRequestMessageDao.class).clone();
        friendRequestMessageDaoConfig.initIdentityScope(type);

        businessMessageDaoConfig = daoConfigMap.get(BusinessMessageDao.class).clone();
        businessMessageDaoConfig.initIdentityScope(type);

        // The configs must be fully prepared before this point because each DAO keeps the config
        // it is given, including its identity scope.
        commonRecordDao = new CommonRecordDao(commonRecordDaoConfig, this);
        djAccountDao = new DJAccountDao(djAccountDaoConfig, this);
        userRelationDao = new UserRelationDao(userRelationDaoConfig, this);
        systemMessageDao = new SystemMessageDao(systemMessageDaoConfig, this);
        friendRequestMessageDao = new FriendRequestMessageDao(friendRequestMessageDaoConfig, this);
        businessMessageDao = new BusinessMessageDao(businessMessageDaoConfig, this);

        // Maps each entity class to its DAO so that generic session calls such as insert(entity)
        // or load(Class, key) can find the right table. An entity type left out here fails in
        // those calls even though its typed getter still works.
        registerDao(CommonRecord.class, commonRecordDao);
        registerDao(DJAccount.class, djAccountDao);
        registerDao(UserRelation.class, userRelationDao);
        registerDao(SystemMessage.class, systemMessageDao);
        registerDao(FriendRequestMessage.class, friendRequestMessageDao);
        registerDao(BusinessMessage.class, businessMessageDao);
    }

    /**
     * Each getter returns the same DAO instance for the life of this session.
     */
    public CommonRecordDao getCommonRecordDao() {
        return commonRecordDao;
    }

    public DJAccountDao getDJAccountDao() {
        return djAccountDao;
    }

    public UserRelationDao getUserRelationDao() {
        return userRelationDao;
    }

    public SystemMessageDao getSystemMessageDao() {
        return systemMessageDao;
    }

    public FriendRequestMessageDao getFriendRequestMessageDao() {
        return friendRequestMessageDao;
    }

    public BusinessMessageDao getBusinessMessageDao() {
        return businessMessageDao;
    }
}
