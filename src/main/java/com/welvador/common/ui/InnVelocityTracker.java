package com.welvador.common.ui;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class InnVelocityTracker {
}
