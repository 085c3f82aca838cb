/*
 * Hands out increasing long ids, starting at 0, from one synchronized static counter.
 */
package com.mirolin.mindeye.message.protocal.util;

public class StringUtils
{
	private static long id=0;
    public static synchronized long nextID()
    {
        return id++;
    }
	
}
