/*
 * Counts whole birthdays passed. Example: born 15 June 2000, today 10 June 2024: 24 years, same
 * month, day 10 before 15, so 23. Born in July instead, the month difference is negative, again
 * 23.
 */
package com.eltenix.core.utils.tasks;

import java.util.Calendar;
import java.util.Date;

/**
 * Full years between a birth date and today.
 */
public class AgeCalculator {
    public int calculateAge(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) age--;
        return age;
    }
}
