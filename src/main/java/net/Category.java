package net;

/**
 * 类型参数
 *
 */
public class Category {

    /**工作流的分类类型*/
    public static final int CATEGORY_NEWWORK = 0;

}
