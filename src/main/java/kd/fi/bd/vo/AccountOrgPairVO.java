package kd.fi.bd.vo;

/**
 * An account number paired with its organisation, as a check reports it.
 */
public class AccountOrgPairVO {

    private final String number;
    private final Long orgId;
    private String orgName;

    public AccountOrgPairVO(String number, Long orgId) {
        this.number = number;
        this.orgId = orgId;
    }

    public String getNumber() {
        return number;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
