package com.crittercism.internal;

import java.util.Date;

/**
 * Source of dates.
 */
public interface DateSource {

    /**
     * Obtain the current date.
     *
     * @return the current date.
     */
    Date getDate();

}
