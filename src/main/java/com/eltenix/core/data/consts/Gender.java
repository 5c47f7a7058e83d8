/*
 * The gender values the SDK can record, Unknown among them.
 */
package com.eltenix.core.data.consts;

public enum Gender {
    Unknown, Male, Female
}
