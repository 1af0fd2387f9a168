package com.selroren.raksaclaim2.storage;

/**
 * Entity mapped to table "EXPIRED_POLICY_STORAGE". The id is the policy's POLIS_ID, so a policy
 * is deleted by deleteByKey(policyId).
 */
public class ExpiredPolicyStorage {

    private Long id;
    private String policyNumber;

    public ExpiredPolicyStorage(Long id, String policyNumber) {
        this.id = id;
        this.policyNumber = policyNumber;
    }

    public ExpiredPolicyStorage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }
}
