/*
 * Holds a task id and a loadAll number, both set by the constructor. The two constants, 1 and 2,
 * are declared alongside, but the constructor stores any int without checking it.
 */
package net;

/**
 * 公共类
 * 请求用的参数
 *
 */
public class Req_GroupMessageList {
    public static final int message_all = 1;
    public static final int message_last3 = 2;

    public Req_GroupMessageList(int taskId, int loadAll) {
        super();
        this.taskId = taskId;
        this.loadAll = loadAll;
    }

					private int taskId;
    private int loadAll;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getLoadAll() {
        return loadAll;
    }

    public void setLoadAll(int loadAll) {
        this.loadAll = loadAll;
    }
}
