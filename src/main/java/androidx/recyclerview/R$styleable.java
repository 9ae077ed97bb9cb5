/*
 * Attribute id arrays for styled attributes, with RecyclerView_* constants giving positions in the
 * RecyclerView array. A TypedArray obtained with that array is read at these indices, so each
 * index must match its entry's position in the array.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903086, 2130903662};
    public static final int[] FontFamily = {2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903553, 2130903563, 2130903564, 2130903565, 2130904269};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    /**
     * The indices are not listed in numeric order; android_orientation is 0 and so matches the
     * first array entry, with clipToPadding and descendantFocusability following at 1 and 2.
     */
    public static final int RecyclerView_android_clipToPadding = 0x00000001;
    public static final int RecyclerView_android_descendantFocusability = 0x00000002;
    public static final int RecyclerView_android_orientation = 0x00000000;
    /**
     * Indices 3 to 7 cover the fast-scroll flag and its four drawables, in the order they appear
     * in the array.
     */
    public static final int RecyclerView_fastScrollEnabled = 0x00000003;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;
    public static final int RecyclerView_layoutManager = 0x00000008;
    public static final int RecyclerView_reverseLayout = 0x00000009;
    /**
     * 0x0a is index 10, the eleventh entry of the RecyclerView array; the array has 12 entries, so
     * the valid indices run from 0 to 11.
     */
    public static final int RecyclerView_spanCount = 0x0000000a;
    public static final int RecyclerView_stackFromEnd = 0x0000000b;
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903672, 2130903975, 2130904038, 2130904049};
}
