/*
 * Three possible outcomes of an operation: success, error and failure.
 */
package org.telsafen.telsafen.constant;

public enum Result {
    SUCCESS,
    ERROR,
    FAILURE
}
