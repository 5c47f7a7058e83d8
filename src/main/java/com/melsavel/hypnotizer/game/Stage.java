/*
 * Declares an empty Stage class with no fields or methods.
 */
package com.melsavel.hypnotizer.game;

public class Stage {
}
