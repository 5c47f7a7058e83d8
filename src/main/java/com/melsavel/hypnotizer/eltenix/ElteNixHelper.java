package com.melsavel.hypnotizer.eltenix;

import com.eltenix.core.ElteNix;

/**
 * Static pass-throughs to the ElteNix session start and end calls. This class holds no state.
 */
public class ElteNixHelper {

    public static void startSession(){
        ElteNix.startSession();
    }

    public static void endSession(){
        ElteNix.endSession();
    }

}
