/*
 * Static colour helper; the private constructor keeps the class from being instantiated.
 */
package com.wellevex.bokexia.view.scroll;

/**
 * 滚动效果用到的小工具。
 */
public class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * 把颜色的透明度换成alpha(0..1，超出按边界算)，RGB不变。
     * 例如 alpha 0.5、颜色 #1E88E5 得到 #7F1E88E5。
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        // The product is truncated to an int before clamping, so alpha 1.2 gives 306 and is held
        // at 255 (0xFF), and any negative alpha gives 0.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        // The shifted alpha and the masked RGB share no bits, so the sum equals a bitwise OR; with
        // alpha 255 the result is a negative int, the usual packed ARGB form.
        return a + rgb;
    }
}
