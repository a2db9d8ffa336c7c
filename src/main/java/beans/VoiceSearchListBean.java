/*
 * Holds the employees returned by voice search; the list is null until set.
 */
package beans;

import java.util.ArrayList;

public class VoiceSearchListBean {

	/*json：{    
	"employeeList": [
        {
        	集合中为符合服务器条件匹配的人员
        }
     ]
	}*/
	
	public ArrayList<People> employeeList;
	
}
