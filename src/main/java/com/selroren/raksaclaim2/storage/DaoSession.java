/*
 * Bundles one DAO for each of the seventeen entity types over a single Database, built from the
 * per-class DaoConfigs that DaoMaster registers. The constructor clones each config, gives the
 * clone an identity scope of the requested type, builds the DAO around the clone and this session,
 * and registers the DAO under its entity class. That registration lets the base session's
 * entity-typed methods find the right DAO by the entity's class. clear() empties every cached
 * scope without touching stored rows, and the getters hand out the DAOs built once in the
 * constructor.
 */
package com.selroren.raksaclaim2.storage;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope, which
     * clear() empties.
     */
    private final DaoConfig callMeCallTimeStorageDaoConfig;
    private final DaoConfig callMeQuestionsStorageDaoConfig;
    private final DaoConfig expiredPolicyStorageDaoConfig;
    private final DaoConfig generalTableStorageDaoConfig;
    private final DaoConfig perilStorageDaoConfig;
    private final DaoConfig policyStorageDaoConfig;
    private final DaoConfig provincesStorageDaoConfig;
    private final DaoConfig raksaSetupStorageDaoConfig;
    private final DaoConfig ratingStorageDaoConfig;
    private final DaoConfig regionalStorageDaoConfig;
    private final DaoConfig submitClaimDamageStorageDaoConfig;
    private final DaoConfig submitClaimDocumentStorageDaoConfig;
    private final DaoConfig tplMasterStorageDaoConfig;
    private final DaoConfig vehicleAccidentCauseStorageDaoConfig;
    private final DaoConfig vehicleConditionStorageDaoConfig;
    private final DaoConfig vehicleDamagePanelStorageDaoConfig;
    private final DaoConfig vehicleStorageDaoConfig;

    /**
     * Built once in the constructor and never reassigned, so each getter returns the same instance
     * for the life of the session.
     */
    private final CallMeCallTimeStorageDao callMeCallTimeStorageDao;
    private final CallMeQuestionsStorageDao callMeQuestionsStorageDao;
    private final ExpiredPolicyStorageDao expiredPolicyStorageDao;
    private final GeneralTableStorageDao generalTableStorageDao;
    private final PerilStorageDao perilStorageDao;
    private final PolicyStorageDao policyStorageDao;
    private final ProvincesStorageDao provincesStorageDao;
    private final RaksaSetupStorageDao raksaSetupStorageDao;
    private final RatingStorageDao ratingStorageDao;
    private final RegionalStorageDao regionalStorageDao;
    private final SubmitClaimDamageStorageDao submitClaimDamageStorageDao;
    private final SubmitClaimDocumentStorageDao submitClaimDocumentStorageDao;
    private final TplMasterStorageDao tplMasterStorageDao;
    private final VehicleAccidentCauseStorageDao vehicleAccidentCauseStorageDao;
    private final VehicleConditionStorageDao vehicleConditionStorageDao;
    private final VehicleDamagePanelStorageDao vehicleDamagePanelStorageDao;
    private final VehicleStorageDao vehicleStorageDao;

    /**
     * daoConfigMap must hold an entry for all seventeen DAO classes, keyed by DAO class;
     * DaoMaster's constructor fills it that way.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next belongs
        // only to this session and not to others made from the same master.
        callMeCallTimeStorageDaoConfig = daoConfigMap.get(CallMeCallTimeStorageDao.class).clone();
        // The type decides caching: Session keeps loaded entities by key, None keeps none; the
        // same type is applied to every config below.
        callMeCallTimeStorageDaoConfig.initIdentityScope(type);

        callMeQuestionsStorageDaoConfig = daoConfigMap.get(CallMeQuestionsStorageDao.class).clone();
        callMeQuestionsStorageDaoConfig.initIdentityScope(type);

        expiredPolicyStorageDaoConfig = daoConfigMap.get(ExpiredPolicyStorageDao.class).clone();
        expiredPolicyStorageDaoConfig.initIdentityScope(type);

        generalTableStorageDaoConfig = daoConfigMap.get(GeneralTableStorageDao.class).clone();
        generalTableStorageDaoConfig.initIdentityScope(type);

        perilStorageDaoConfig = daoConfigMap.get(PerilStorageDao.class).clone();
        perilStorageDaoConfig.initIdentityScope(type);

        policyStorageDaoConfig = daoConfigMap.get(PolicyStorageDao.class).clone();
        policyStorageDaoConfig.initIdentityScope(type);

        provincesStorageDaoConfig = daoConfigMap.get(ProvincesStorageDao.class).clone();
        provincesStorageDaoConfig.initIdentityScope(type);

        raksaSetupStorageDaoConfig = daoConfigMap.get(RaksaSetupStorageDao.class).clone();
        raksaSetupStorageDaoConfig.initIdentityScope(type);

        ratingStorageDaoConfig = daoConfigMap.get(RatingStorageDao.class).clone();
        ratingStorageDaoConfig.initIdentityScope(type);

        regionalStorageDaoConfig = daoConfigMap.get(RegionalStorageDao.class).clone();
        regionalStorageDaoConfig.initIdentityScope(type);

        submitClaimDamageStorageDaoConfig = daoConfigMap.get(SubmitClaimDamageStorageDao.class).clone();
        submitClaimDamageStorageDaoConfig.initIdentityScope(type);

        submitClaimDocumentStorageDaoConfig = daoConfigMap.get(SubmitClaimDocumentStorageDao.class).clone();
        submitClaimDocumentStorageDaoConfig.initIdentityScope(type);

        tplMasterStorageDaoConfig = daoConfigMap.get(TplMasterStorageDao.class).clone();
        tplMasterStorageDaoConfig.initIdentityScope(type);

        vehicleAccidentCauseStorageDaoConfig = daoConfigMap.get(VehicleAccidentCauseStorageDao.class).clone();
        vehicleAccidentCauseStorageDaoConfig.initIdentityScope(type);

        vehicleConditionStorageDaoConfig = daoConfigMap.get(VehicleConditionStorageDao.class).clone();
        vehicleConditionStorageDaoConfig.initIdentityScope(type);

        vehicleDamagePanelStorageDaoConfig = daoConfigMap.get(VehicleDamagePanelStorageDao.class).clone();
        vehicleDamagePanelStorageDaoConfig.initIdentityScope(type);

        vehicleStorageDaoConfig = daoConfigMap.get(VehicleStorageDao.class).clone();
        vehicleStorageDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs have their scopes, and each gets this session so
        // it can reach the session and its other DAOs.
        callMeCallTimeStorageDao = new CallMeCallTimeStorageDao(callMeCallTimeStorageDaoConfig, this);
        callMeQuestionsStorageDao = new CallMeQuestionsStorageDao(callMeQuestionsStorageDaoConfig, this);
        expiredPolicyStorageDao = new ExpiredPolicyStorageDao(expiredPolicyStorageDaoConfig, this);
        generalTableStorageDao = new GeneralTableStorageDao(generalTableStorageDaoConfig, this);
        perilStorageDao = new PerilStorageDao(perilStorageDaoConfig, this);
        policyStorageDao = new PolicyStorageDao(policyStorageDaoConfig, this);
        provincesStorageDao = new ProvincesStorageDao(provincesStorageDaoConfig, this);
        raksaSetupStorageDao = new RaksaSetupStorageDao(raksaSetupStorageDaoConfig, this);
        ratingStorageDao = new RatingStorageDao(ratingStorageDaoConfig, this);
        regionalStorageDao = new RegionalStorageDao(regionalStorageDaoConfig, this);
        submitClaimDamageStorageDao = new SubmitClaimDamageStorageDao(submitClaimDamageStorageDaoConfig, this);
        submitClaimDocumentStorageDao = new SubmitClaimDocumentStorageDao(submitClaimDocumentStorageDaoConfig, this);
        tplMasterStorageDao = new TplMasterStorageDao(tplMasterStorageDaoConfig, this);
        vehicleAccidentCauseStorageDao = new VehicleAccidentCauseStorageDao(vehicleAccidentCauseStorageDaoConfig, this);
        vehicleConditionStorageDao = new VehicleConditionStorageDao(vehicleConditionStorageDaoConfig, this);
        vehicleDamagePanelStorageDao = new VehicleDamagePanelStorageDao(vehicleDamagePanelStorageDaoConfig, this);
        vehicleStorageDao = new VehicleStorageDao(vehicleStorageDaoConfig, this);

        // Maps each entity class, not DAO class, to its DAO; the base session's generic methods
        // such as insert or load pick a DAO by the entity's class, so an entity type left out here
        // can't be used through them.
        registerDao(CallMeCallTimeStorage.class, callMeCallTimeStorageDao);
        registerDao(CallMeQuestionsStorage.class, callMeQuestionsStorageDao);
        registerDao(ExpiredPolicyStorage.class, expiredPolicyStorageDao);
        registerDao(GeneralTableStorage.class, generalTableStorageDao);
        registerDao(PerilStorage.class, perilStorageDao);
        registerDao(PolicyStorage.class, policyStorageDao);
        registerDao(ProvincesStorage.class, provincesStorageDao);
        registerDao(RaksaSetupStorage.class, raksaSetupStorageDao);
        registerDao(RatingStorage.class, ratingStorageDao);
        registerDao(RegionalStorage.class, regionalStorageDao);
        registerDao(SubmitClaimDamageStorage.class, submitClaimDamageStorageDao);
        registerDao(SubmitClaimDocumentStorage.class, submitClaimDocumentStorageDao);
        registerDao(TplMasterStorage.class, tplMasterStorageDao);
        registerDao(VehicleAccidentCauseStorage.class, vehicleAccidentCauseStorageDao);
        registerDao(VehicleConditionStorage.class, vehicleConditionStorageDao);
        registerDao(VehicleDamagePanelStorage.class, vehicleDamagePanelStorageDao);
        registerDao(VehicleStorage.class, vehicleStorageDao);
    }
    
    /**
     * Empties the cached entities of all seventeen scopes; database rows stay as they are, and
     * later loads read them again instead of returning earlier objects.
     */
    public void clear() {
        callMeCallTimeStorageDaoConfig.clearIdentityScope();
        callMeQuestionsStorageDaoConfig.clearIdentityScope();
        expiredPolicyStorageDaoConfig.clearIdentityScope();
        generalTableStorageDaoConfig.clearIdentityScope();
        perilStorageDaoConfig.clearIdentityScope();
        policyStorageDaoConfig.clearIdentityScope();
        provincesStorageDaoConfig.clearIdentityScope();
        raksaSetupStorageDaoConfig.clearIdentityScope();
        ratingStorageDaoConfig.clearIdentityScope();
        regionalStorageDaoConfig.clearIdentityScope();
        submitClaimDamageStorageDaoConfig.clearIdentityScope();
        submitClaimDocumentStorageDaoConfig.clearIdentityScope();
        tplMasterStorageDaoConfig.clearIdentityScope();
        vehicleAccidentCauseStorageDaoConfig.clearIdentityScope();
        vehicleConditionStorageDaoConfig.clearIdentityScope();
        vehicleDamagePanelStorageDaoConfig.clearIdentityScope();
        vehicleStorageDaoConfig.clearIdentityScope();
    }

    /**
     * Plain accessors; callers use these to reach typed queries and operations for one table.
     */
    public CallMeCallTimeStorageDao getCallMeCallTimeStorageDao() {
        return callMeCallTimeStorageDao;
    }

    public CallMeQuestionsStorageDao getCallMeQuestionsStorageDao() {
        return callMeQuestionsStorageDao;
    }

    public ExpiredPolicyStorageDao getExpiredPolicyStorageDao() {
        return expiredPolicyStorageDao;
    }

    public GeneralTableStorageDao getGeneralTableStorageDao() {
        return generalTableStorageDao;
    }

    public PerilStorageDao getPerilStorageDao() {
        return perilStorageDao;
    }

    public PolicyStorageDao getPolicyStorageDao() {
        return policyStorageDao;
    }

    public ProvincesStorageDao getProvincesStorageDao() {
        return provincesStorageDao;
    }

    public RaksaSetupStorageDao getRaksaSetupStorageDao() {
        return raksaSetupStorageDao;
    }

    public RatingStorageDao getRatingStorageDao() {
        return ratingStorageDao;
    }

    public RegionalStorageDao getRegionalStorageDao() {
        return regionalStorageDao;
    }

    public SubmitClaimDamageStorageDao getSubmitClaimDamageStorageDao() {
        return submitClaimDamageStorageDao;
    }

    public SubmitClaimDocumentStorageDao getSubmitClaimDocumentStorageDao() {
        return submitClaimDocumentStorageDao;
    }

    public TplMasterStorageDao getTplMasterStorageDao() {
        return tplMasterStorageDao;
    }

    public VehicleAccidentCauseStorageDao getVehicleAccidentCauseStorageDao() {
        return vehicleAccidentCauseStorageDao;
    }

    public VehicleConditionStorageDao getVehicleConditionStorageDao() {
        return vehicleConditionStorageDao;
    }

    public VehicleDamagePanelStorageDao getVehicleDamagePanelStorageDao() {
        return vehicleDamagePanelStorageDao;
    }

    public VehicleStorageDao getVehicleStorageDao() {
        return vehicleStorageDao;
    }

}
