/*
 * Search request carrying the same organization query fields as Req_GetPeople, plus a search key.
 */
package beans;

/**
 * 搜索组织
 */
@SuppressWarnings("unused") public class Req_SearchPeople {
    public String companyId;
    public String key;
    public int departId;
    public int employeeId;
    /**
     * This is a boxed Boolean, so it may be null, and unboxing it would then throw
     * NullPointerException; Req_GetPeople uses a String for the same field.
     */
    public Boolean isAttention;
    public int authType;
    public String permissionFlag;

    public Req_SearchPeople(String companyId, String key, int departId, int employeeId, Boolean isAttention, int authType,
            String permissionFlag) {
        this.companyId = companyId;
        this.key = key;
        this.departId = departId;
        this.employeeId = employeeId;
        this.isAttention = isAttention;
        this.authType = authType;
        this.permissionFlag = permissionFlag;
    }
}
