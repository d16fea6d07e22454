/*
 * EvdeNorMessageViewActivity lays out each constant differently and uses FULLSCREEN when the type
 * is missing.
 */
package com.evdenor.manager.iam;

/**
 * How an in-app message is shown: a dialog, the whole screen, or a strip at the top.
 */
public enum IamType {
    ALERT,
    FULLSCREEN,
    BANNER
}
