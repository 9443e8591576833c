/*
 * Declares three constants, ALL, ONE and RANDOM, with no fields or methods.
 */
package app.ui;

public enum PlayMode {
    ALL,
    ONE,
    RANDOM
}
