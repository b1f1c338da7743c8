/*
 * Treats the entire text as one token, so a chosen hint replaces everything typed, and returns the
 * completion with a space appended.
 */
package hu.lanroto.edit;

import android.widget.MultiAutoCompleteTextView;

public class MyCategorySearchHintSpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
      /**
       * The token always starts at 0 and ends at the text length, whatever the cursor position.
       */
      public int findTokenStart(CharSequence text, int cursor) {
         return 0;
      }

      public int findTokenEnd(CharSequence text, int cursor) {
         return text.length();
      }

      // Add a separator at the end of the token
      public CharSequence terminateToken(CharSequence text) {
         int i = text.length();

         while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
         }

         if (i > 0 && text.charAt(i - 1) == ' ') {
            return text;
         } else {
            return text + " ";
         }
      }
   }
