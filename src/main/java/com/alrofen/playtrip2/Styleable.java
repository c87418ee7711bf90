/*
 * Groups integer arrays with index constants. Each constant named Array_attr gives a position in
 * the array with the same prefix; for example, CircleImageView_border_color = 1 selects the second
 * entry of CircleImageView.
 */
package com.alrofen.playtrip2;

public final class Styleable {
        public static final int[] ButtonBarContainerTheme = { 2130771971, 2130771972 };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int[] CircleImageView = { 2130771968, 2130771969 };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] PullRefreshLayout = { 2130771973, 2130771974 };
        public static final int PullRefreshLayout_colors = 1;
        public static final int PullRefreshLayout_type = 0;
        /**
         * A one-entry array, so its only valid index is 0.
         */
        public static final int[] SharpCornersImageView = { 2130771970 };
        public static final int SharpCornersImageView_sharpCornersLeft = 0;
}
