/*
 * Two-valued enum, INIT_DIRECTLY or INIT_BY_SDK, with no behavior of its own.
 */
package com.dorrolin.game;

public enum GameAppInitType {
    INIT_DIRECTLY,
    INIT_BY_SDK,
}
