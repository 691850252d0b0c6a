/*
 * Declares three priority levels with ordinals HIGH, NORMAL, LOW.
 */
package app.cache;

/**
 * 优先级
 */
public enum Priority {

    HIGH,

    NORMAL,

    LOW
}
