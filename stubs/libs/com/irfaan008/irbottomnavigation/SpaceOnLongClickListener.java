// Stand-in for the IR bottom navigation library (not served by Maven Central): the long-click listener this app implements.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnLongClickListener {
    void onCentreButtonLongClick();

    void onItemLongClick(int itemIndex, String itemName);
}
