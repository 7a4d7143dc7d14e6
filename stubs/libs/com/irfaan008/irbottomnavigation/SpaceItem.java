// Stand-in for the IR bottom navigation library (not served by Maven Central): a small working replacement with only the members this app calls.
// One tab of the bar: its name and icon.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    String getItemName() {
        return itemName;
    }

    int getItemIcon() {
        return itemIcon;
    }
}
