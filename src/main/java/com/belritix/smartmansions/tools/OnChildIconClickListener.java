/*
 * Receives the group and child positions of a tapped room icon.
 */
package com.belritix.smartmansions.tools;

public interface OnChildIconClickListener {
    void onChildIconClicked(int group, int child);
}
