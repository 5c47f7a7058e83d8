/*
 * Holds only a callback interface for a dialog's positive-button action.
 */
package com.melsavel.hypnotizer;

public class DialogHelper {

    public interface ButtonClickAction {
        void positiveButton();
    }


}
