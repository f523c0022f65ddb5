// Stand-in for the emoji library's EmojiParser: turns each <img>NAME</img> face code in a text into an
// ImageSpan of the face picture NAME, and web addresses into URLSpans.
package emoji.core.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	private static final Pattern FACE = Pattern.compile("<img>(\\w+)</img>");
	private final EmojiResources resources;

	public EmojiParser(EmojiResources resources) {
		this.resources = resources;
	}

	public Spannable parse(String text) {
		SpannableString result = new SpannableString(text);
		Linkify.addLinks(result, Linkify.WEB_URLS);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			result.setSpan(new ImageSpan(resources.getDrawable(m.group(1))), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}
}
