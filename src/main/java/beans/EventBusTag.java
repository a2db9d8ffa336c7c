package beans;

/**
 * EventBus的tag
 */
public class EventBusTag {
    /**
     * 退出
     */
    public static final String EXIT = "exit";

    /**
     * 登录
     */
    public static final String LAND = "land";

    /**
     * 刷新总数据
     */
    public static final String NEAD_REFRESH_MAINDATA = "NEAD_REFRESH_MAINDATA";

    /**
     * 刷新详情页
     */
    public static final String NEAD_REFRESH_DETAIL = "NEAD_REFRESH_DETAIL";

    /**
     * 点击子部门
     */
    public static final String CLICK_CHILD_DEPARTMENT = "click_child_department";

    /**
     * 点击父部门
     */
    public static final String CLICK_PARENT_DEPARTMENT = "click_parent_department";

    /**
     * 确认搜索结果
     */
    public static final String SURE_SEARCH ="SURE_SEARCH";
}
