package com.elbeto.sdk.union.api;

/**
 * Stand-in for the union SDK's exit listener; the plug-in only passes it along.
 */
public interface OnExitListener {
}
