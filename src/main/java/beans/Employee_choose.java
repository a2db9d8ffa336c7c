/*
 * Employee entry for choosing, with id, department id, level, face image URL text, department name
 * and real name, all set through the constructor in that order.
 */
package beans;

public class Employee_choose {
    public int id;
    public int dept_id;
    public String departLevel;
    public String face_url;
    public String dept_name;
    public String realname;

    public Employee_choose(int id, int dept_id, String departLevel, String face_url, String dept_name, String realname) {
        this.id = id;
        this.dept_id = dept_id;
        this.departLevel = departLevel;
        this.face_url = face_url;
        this.dept_name = dept_name;
        this.realname = realname;
    }
}
