/*
 * Plain enum with no fields or methods; STOP is declared first, so its ordinal is 0.
 */
package com.wellevex.bokexia.view.scroll;

/**
 * 滚动方向：UP为内容向上滚(scrollY增大)，DOWN为向下，STOP为没有滚动。
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
