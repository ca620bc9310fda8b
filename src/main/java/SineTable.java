/**
 * Holds a public table of 91 non-decreasing integers from 0 to 16384, plus two integer helpers:
 * one raises a base to a power and the other counts the decimal digits of a value.
 */
public class SineTable {
    public static int[] sineTable = new int[]{
        0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
        2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334,
        5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943,
        8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311,
        10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365,
        12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044,
        14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296,
        15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083,
        16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382,
        16384
    };

    /**
     * Integer power by repeated multiplication; returns 1 for an exponent of 0 or less and may
     * overflow with no check.
     */
    public static int power(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++)
            result *= base;
        return result;
    }

    public static int digitCount(int value) {
        int count = 0;
        // Divides by 10 until the value reaches zero: 305 passes through 305, 30 and 3, giving 3.
        // Zero and negative values skip the loop and return 1.
        for (int v = value; v > 0; v /= 10)
            count++;
        if (count <= 0)
            count = 1;
        return count;
    }
}
