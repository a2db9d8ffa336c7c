/*
 * Request for an organization's people. companyId and isAttention are Strings, while departId,
 * employeeId and authType are ints, so callers must format the first two as text.
 */
package beans;

/**
 * 获取组织详情
 */
@SuppressWarnings("unused") public class Req_GetPeople {
    public String companyId;
    public int departId;
    public int employeeId;
    public String isAttention;
    public int authType;
    public String permissionFlag;

    public Req_GetPeople(String companyId, int departId, int employeeId, String isAttention, int authType,
            String permissionFlag) {
        this.companyId = companyId;
        this.departId = departId;
        this.employeeId = employeeId;
        this.isAttention = isAttention;
        this.authType = authType;
        this.permissionFlag = permissionFlag;
    }
}
