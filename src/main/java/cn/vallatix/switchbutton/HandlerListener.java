/*
 * Single-method callback interface with a no-argument, no-result onChange() hook.
 */
package cn.vallatix.switchbutton;

public interface HandlerListener {
    public void onChange();
}
