/*
 * Makes an int id from the clock and a random number, builds a highlight span over text shortened
 * around a match, and checks whether Chinese is the additional language.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import java.util.Locale;
import java.util.Random;

import name.cyvoria.appdialer.settings.Settings;

public class Helper {
  public static int randomId() {
    // The long sum is narrowed to int, which keeps only its low 32 bits.
    return (int) (System.currentTimeMillis() + new Random().nextInt());
  }

  public static SpannableString highlightSpan(String text, int start, int end, int highlightColor) {
    String filteredText = text;
    int originTextLength = text.length();
    if (end == 0)
      return new SpannableString(filteredText);
    // With at least 10 characters from start onward, the text is cut to begin at start: length 30,
    // start 5 gives start 0. Otherwise, if start exceeds offset, offset characters are dropped:
    // length 20, start 15, end 17 gives span 10 to 12.
    int offset = (10 - (originTextLength - start));
    if (offset > 0) {
      int x = start - offset;
      if (x <= 0) x = 0;
      if (x > 0) {
        int removeBefore = start - x;
        filteredText = filteredText.substring(removeBefore);
        start = start - removeBefore;
        end = end - removeBefore;
      }
    } else {
      filteredText = filteredText.substring(start);
      end = end - start;
      start = 0;
    }
    SpannableString result = new SpannableString(filteredText);
    // A highlight that runs past the (possibly cut) text is left out.
    if (end <= filteredText.length())
      result.setSpan(new BackgroundColorSpan(highlightColor), start, end, 0);
    return result;
  }

  public static boolean isChinese(Context context) {
    String additionalLang = Settings.getAdditionalLanguage(context);
    // Locale.CHINESE.getLanguage() is "zh", so the setting must hold exactly that code.
    return Locale.CHINESE.getLanguage().equals(additionalLang);
  }
}
