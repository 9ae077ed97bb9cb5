/*
 * Attribute id arrays for styled attributes, plus one index into one of them.
 * DrawerLayout_elevation is 0, the position of the single entry in the DrawerLayout array, and is
 * used to read that attribute from a TypedArray obtained with the array.
 */
package androidx.drawerlayout;

public abstract class R$styleable {
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903086, 2130903662};
    public static final int[] DrawerLayout = {2130903456};
    /**
     * Must stay equal to the entry's position in DrawerLayout, which has one element.
     */
    public static final int DrawerLayout_elevation = 0;
    public static final int[] FontFamily = {2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903553, 2130903563, 2130903564, 2130903565, 2130904269};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
}
