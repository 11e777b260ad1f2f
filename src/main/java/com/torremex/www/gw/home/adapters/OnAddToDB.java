package com.torremex.www.gw.home.adapters;

/**
 * Told by a product adapter once it has written the stored basket.
 */
public interface OnAddToDB {
    void refreshDB();
}
