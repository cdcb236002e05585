package com.midadex.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The native calls that the tests' shadows saw, one line each, and the answer they give. */
final class Calls {
  static final List<String> log = Collections.synchronizedList(new ArrayList<>());
  static boolean answer;

  static boolean add(Object... parts) {
    StringBuilder line = new StringBuilder();
    for (Object part : parts) {
      if (line.length() > 0) line.append(' ');
      line.append(part instanceof int[] ? Arrays.toString((int[]) part) : String.valueOf(part));
    }
    log.add(line.toString());
    return answer;
  }

  static void reset() {
    log.clear();
    answer = false;
  }
}
