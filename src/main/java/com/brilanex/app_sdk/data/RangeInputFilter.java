/*
 * An input filter that accepts an edit only when the resulting text parses as a number between the
 * two bounds, inclusive, whichever order they are given in.
 */
package com.brilanex.app_sdk.data;

import android.text.InputFilter;
import android.text.Spanned;

public final class RangeInputFilter implements InputFilter
{
  public final double min;
  public final double max;

  public RangeInputFilter(int min, int max)
  {
   this.min = min;
   this.max = max;
  }

  @Override
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    // The candidate is the existing text with dstart..dend replaced by the insert. Returning null
    // keeps the edit, and "" drops it.
    String destString = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
    // A lone minus sign is let through so that a negative number can be typed.
    if(destString.equals("-")) return null;
    try {
      double input = Double.parseDouble(destString);
      // With bounds (1, 10), typing "5" after "1" makes "15", which fails the range check and is
      // rejected.
      if(max > min) {
        if(isInRange(min, max, input))
            return null;
      }
      else if(isInRange(max, min, input))
      {
        return  null;
      }

    } catch (NumberFormatException nfe) { }
    // Unparseable text such as "1-", or "" after deleting everything, also ends here and is
    // rejected.
    return "";
  }

  private boolean isInRange(double a, double b, double c)
  {
   return b > a ? c >= a && c <= b : c >= b && c <= a;
  }
}
