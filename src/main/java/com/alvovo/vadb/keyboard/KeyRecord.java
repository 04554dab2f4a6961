package com.alvovo.vadb.keyboard;

/**
 * each key on the keyboard has an id, a record consists of a soft key. it also
 * has the id indicate which key it is.
 * 
 * 
 */
class KeyRecord {

    /**
     * the soft key which is in the record.
     */
    SoftKey softKey;

    /**
     * the id intended to indicate which key this record is for.
     */
    int keyId;
}
