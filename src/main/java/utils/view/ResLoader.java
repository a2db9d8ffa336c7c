/*
 * Turns a resource id into the loaded resource object for the requested kind, using one switch
 * over ResType that calls the matching Context or Resources getter. The caller gets a plain Object
 * and must cast it to the type that getter returns, such as Boolean, Integer, Float, Drawable or
 * String[].
 */
package utils.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {


    /**
     * The getColor, getColorStateList and getDrawable overloads used below take no theme and are
     * deprecated, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public static Object loadRes(ResType type, Context context, int value) {
        Object ret = null;
        // A null context, or an id of zero or below, returns null without touching resources,
        // because valid resource ids are positive.
        if (context == null || value < 1) return ret;
        // A ResType that has no case here leaves ret null, so the method returns null for it.
        switch (type) {
            case Animation:
                ret = AnimationUtils.loadAnimation(context, value);
                break;
            case Boolean:
                ret = context.getResources().getBoolean(value);
                break;
            case Color:
                ret = context.getResources().getColor(value);
                break;
            case ColorStateList:
                ret = context.getResources().getColorStateList(value);
                break;
            case Dimension:
                ret = context.getResources().getDimension(value);
                break;
            case DimensionPixelOffset:
                ret = context.getResources().getDimensionPixelOffset(value);
                break;
            case DimensionPixelSize:
                ret = context.getResources().getDimensionPixelSize(value);
                break;
            case Drawable:
                ret = context.getResources().getDrawable(value);
                break;
            case Integer:
                ret = context.getResources().getInteger(value);
                break;
            case IntArray:
                ret = context.getResources().getIntArray(value);
                break;
            case Movie:
                ret = context.getResources().getMovie(value);
                break;
            case String:
                ret = context.getResources().getString(value);
                break;
            case StringArray:
                ret = context.getResources().getStringArray(value);
                break;
            case Text:
                ret = context.getResources().getText(value);
                break;
            case TextArray:
                ret = context.getResources().getTextArray(value);
                break;
            case Xml:
                // This returns an XML parser that the caller owns and should close when done.
                ret = context.getResources().getXml(value);
                break;
        }
        return ret;
    }
}
