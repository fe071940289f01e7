/*
 * Makes Calendar instantiable; both compute hooks throw AbstractMethodError. TitleTask uses it for
 * the hour and minute.
 */
package com.obsavo.j2me.ebook;

import java.util.Calendar;

public class MyCalendar extends Calendar
{
    protected void computeFields()
    {
        throw new AbstractMethodError();
    }

    protected void computeTime()
    {
        throw new AbstractMethodError();
    }

    public MyCalendar()
    {
    }
}
