/*
 * Copies into a new array of newLength, cutting longer input or padding shorter input with nulls;
 * 3 items copied at length 5 leave two null slots.
 */
package com.mirorix.vipre.utils;

import java.util.Arrays;

public class ArrayUtil 
{
	public static String[] copyWithLength(String[] input, int newLength)
	{
		String[] output = new String[newLength];
		
		if (input.length >= newLength)
			System.arraycopy(input, 0, output, 0, newLength);
		else
		{
			Arrays.fill(output, null);
			System.arraycopy(input, 0, output, 0, input.length);
		}
		
		return output;
	}
}
