/*
 * Constant list only, with no fields or methods. The reading method is chosen by the code that
 * switches on these names.
 */
package utils.view;

/**
 * 资源类型，ResLoader 按此选择读取方法
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize, Drawable, Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
