package metropolis.packname.core;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.StringTokenizer;

public class CuttingTextView {
	/**
	 * Returns description unchanged if it fits in countLine lines of textViewWidth, measured with
	 * newTextView's paint. Otherwise returns the first countLine lines plus "...".
	 */
	public static String getTextCutting(float textViewWidth, int countLine,
			Context context, String description, TextView newTextView) {
		String textResize = "";
		StringTokenizer st = new StringTokenizer(description, " \r\n");
		int count = 0;
		String text = "";
		// collect words line by line until countLine lines are filled
		while (st.hasMoreTokens()) {

			String tmpWord = st.nextToken();
			String tmp = textResize;
			// Hyphenated words may break after a hyphen. The first part keeps its "-", and later
			// parts are padded with spaces.
			String[] s = tmpWord.split("-");
			if (s.length > 1) {
				for (int j = 0; j < s.length; j++) {
					tmp = textResize;
					if (j == 0) {
						textResize += s[j] + "-";
					} else
						textResize += " " + s[j] + " ";
					Paint textPaint = newTextView.getPaint();
					float width = textPaint.measureText(textResize);
					if (textViewWidth < width) {
						text += tmp;
						if (j == 0) {
							textResize = s[j] + "-";
						} else
							textResize = " " + s[j] + " ";
						count++;
						if (count == countLine)
							break;
					}
				}
				if (count == countLine)
					break;
			} else {
				textResize += tmpWord + " ";
				Paint textPaint = newTextView.getPaint();
				float width = textPaint.measureText(textResize);

				if (textViewWidth < width) {
					text += tmp;
					textResize = tmpWord + " ";
					count++;
					if (count == countLine)
						break;
				}
			}

		}
		// the text fills countLine lines: cut it and append an ellipsis. When the first word alone
		// is wider than the view, no whole line was filled and the description stays as it is.
		if (count == countLine && text.length() > 1) {
			// text ends with a space and has at least two characters. Example: "big sale, " ends
			// in ',' so two characters are cut, giving "big sale...". A letter, digit or '%' loses
			// only the space.
			Character lastChar = text.charAt(text.length() - 2);
			if (Character.isLetter(lastChar) || Character.isDigit(lastChar)
					|| lastChar == '%')
				text = text.substring(0, text.length() - 1);
			else
				text = text.substring(0, text.length() - 2);
			text += "...";
			description = text;
		}
		return description;
	}
}
