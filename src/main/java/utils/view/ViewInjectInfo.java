/*
 * Pairs an injected value with a parent id so that the pair can act as a key in hash-based
 * collections.
 */
package utils.view;

public class ViewInjectInfo {
    public Object value;
    public int parentId;

    /**
     * Two infos are equal when their parentIds match and their values are both null or equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret;
        if (this == o) {
            ret = true;
        } else if (o instanceof ViewInjectInfo) {
            ViewInjectInfo obj = (ViewInjectInfo) o;
            ret = parentId == obj.parentId;
            if (ret) {
                if (value == null) {
                    ret = obj.value == null;
                } else {
                    ret = value.equals(obj.value);
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int code = value == null ? 0 : value.hashCode();
        // Matches equals: a value of Integer 5 with parentId 2 hashes to 5 * 31 + 2 = 157.
        code = code * 31 + parentId;
        return code;
    }
}
