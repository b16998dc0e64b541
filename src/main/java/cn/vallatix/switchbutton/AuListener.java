/*
 * Single-method callback interface whose allow() returns a yes-or-no answer.
 */
package cn.vallatix.switchbutton;

public interface AuListener {
    public boolean allow();
}
