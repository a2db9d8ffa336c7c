/*
 * Deserialized role record with id, name, score range, resource, delete flag and two long times,
 * printed by toString.
 */
package beans;

/**
 * 反序列化实体
 *
 */
public class Login_Current {

	/**
	 * 'ID'
	 */

	public int id;

	/**
	 * '角色名称'
	 */

	public String name;

	/**
	 * '拥有记分的最低分值'
	 */

	public int min_score;

	/**
	 * '拥有记分的最高分值'
	 */

	public int max_score;

	/**
	 * '人员资源编号'
	 */

	public String resource;

	/**
	 * '是否删除：0为未删除，1为已删除'
	 */

	public int del;

	/**
	 * '创建时间'
	 */

	public long createTime;

	/**
	 * '修改时间'
	 */

	public long updateTime;

	@Override
	public String toString() {
		// Prints all eight fields in declaration order, so a new field appears in logs only once
		// it is added here.
		return "Login_Current [id=" + id + ", name=" + name + ", min_score=" + min_score + ", max_score=" + max_score
				+ ", resource=" + resource + ", del=" + del + ", createTime=" + createTime + ", updateTime="
				+ updateTime + "]";
	}
}
