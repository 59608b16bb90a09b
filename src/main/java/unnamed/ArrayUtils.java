/*
 * Wraps Arrays.asList, which returns a fixed-size list backed by the given array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils
{

    public static <T> List<T> asList(T[] array)
    {
        return Arrays.asList(array);
    }

}
