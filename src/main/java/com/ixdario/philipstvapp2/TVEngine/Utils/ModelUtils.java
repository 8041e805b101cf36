/*
 * Holds a UTF-8 charset constant and a random-integer helper.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import java.nio.charset.Charset;
import java.util.Random;

public class ModelUtils
{
	private static final String TAG = ModelUtils.class.getSimpleName();
	public static final String UTF8 = "UTF-8";
	public static final Charset UTF_8 = Charset.forName( UTF8 );


	public static int getRand(int min, int max)
	{
		Random rand = new Random();
		// The result lies in [min, max): for example, min 3 and max 7 gives 3 to 6. Random.nextInt
		// throws IllegalArgumentException when max - min is not positive.
		return rand.nextInt( ( max - min ) ) + min;
	}
}
