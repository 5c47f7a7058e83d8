/*
 * The social networks a post or connect metric records by name.
 */
package com.eltenix.core.data.consts;

public enum SocialNetwork {
    Facebook
}
