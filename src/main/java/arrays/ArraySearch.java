/*
 * Binary searches over the first size elements of an ascending int or long array, plus shared
 * empty arrays.
 */
package arrays;

public abstract class ArraySearch {
   public static final int[] EMPTY_INT_ARRAY = new int[0];
   public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

   /**
    * Returns the index of value, or ~insertion point when absent. Example: {2,5,9}, size 3, value
    * 6: mid 1 (5<6) makes low 2, mid 2 (9>6) makes high 1, so the result is ~2 = -3.
    */
   public static final int binarySearchInt(int size, int value, int[] array) {
      int high = size - 1;
      int low = 0;

      while(low <= high) {
         // The sum is shifted unsigned, so an int overflow of low + high still yields the right
         // midpoint.
         int mid = low + high >>> 1;
         int midValue = array[mid];
         int greater = 1;
         int less;
         if (midValue < value) {
            less = 1;
         } else {
            less = 0;
         }

         if (midValue <= value) {
            greater = 0;
         }

         if (less != 0) {
            low = mid + 1;
         } else {
            if (greater == 0) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return ~low;
   }

   /**
    * Same result rules as binarySearchInt; note the different parameter order.
    */
   public static final int binarySearchLong(long[] array, int size, long value) {
      int high = size - 1;
      int low = 0;

      while(low <= high) {
         int mid = low + high >>> 1;
         long midValue = array[mid];
         boolean less;
         if (midValue < value) {
            less = true;
         } else {
            less = false;
         }

         if (less) {
            low = mid + 1;
         } else {
            if (midValue <= value) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return ~low;
   }
}
