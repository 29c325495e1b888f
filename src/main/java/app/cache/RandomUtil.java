/*
 * Shared Random; nextInt(n) returns 0 to n-1 and throws for n <= 0.
 */
package app.cache;

import java.util.Random;

public final class RandomUtil {
  public static final Random RANDOM = new Random();

  public static int nextInt(int n) {
    return RANDOM.nextInt(n);
  }
}
