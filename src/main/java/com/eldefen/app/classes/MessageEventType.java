/*
 * Five constants: start and stop for two syncs, plus one forced sync.
 */
package com.eldefen.app.classes;

public enum MessageEventType {

    START_SYNC_TIMBRATURE,
    STOP_SYNC_TIMBRATURE,
    START_SYNC_APPROVAZIONI,
    STOP_SYNC_APPROVAZIONI,
    FORCE_SYNC_APPROVAZIONI

}
