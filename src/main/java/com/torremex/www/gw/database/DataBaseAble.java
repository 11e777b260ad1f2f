package com.torremex.www.gw.database;

/**
 * Answers of DataBaseAdapter, delivered on the main thread with the key, the value (null when
 * absent) and the caller's tag.
 */
public interface DataBaseAble {
    void GetApp_db(String key, String value, int tag);

    void SetApp_db(String key, int tag);

    void GetCache_db(String key, String value, int tag);

    void SetCache_db(String key, int tag);
}
