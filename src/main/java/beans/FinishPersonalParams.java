/*
 * Request fields with no constructor, so unset ints and longs default to zero and strings to null.
 */
package beans;

public class FinishPersonalParams {
    public int companyId;

    public int teId;

    public long upfileSize;

    public int empId;

    public int isJudege;

    public String empName;

    public String content;
    public String fileids;
    public String upfilesizes;
    public int file_status;
    public String deptName;
}
