/*
 * Limits the chat input to widget.maxTextLength bytes, counted in GBK rather than in characters.
 * It measures the text that is kept and the text being inserted. Input that fits is accepted by
 * returning null. Input that would overflow is cut to fit and cleaned with the widget's tag
 * helpers.
 */
package com.taldatec.yueta.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.taldatec.yueta.util.Util;

import java.io.UnsupportedEncodingException;

class ByteLengthInputFilter implements InputFilter {
final ChatBtnWidget widget;

ByteLengthInputFilter(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public CharSequence filter(CharSequence source, int start, int end,
        Spanned dest, int dstart, int dend) {
    // Returning null tells Android to accept the edit unchanged.
    if (dest == null || source == null)
        return null;
    
    // The range being replaced is removed first, so replaced text does not count against the
    // limit.
    String destText = new StringBuilder(dest).delete(dstart, dend).toString();
    String sourceText = source.toString();
    if (destText == null || sourceText == null) {
        Util.logError("", "str != null");
        return null;
    }

    // The byte budget works out to maxTextLength minus destLength. For example, with a limit of
    // 20, 16 kept bytes and a 6-byte insert, the total of 22 is over the limit, and 6 - (22 - 20)
    // = 4 bytes of the insert are allowed.
    try {
        // 得到字符串的字节数
        int destLength = destText
                .getBytes("GBK").length;

        // 得到字符串的字节数
        int sourceLength = sourceText
                .getBytes("GBK").length;

        // 编辑框的长度大于最大长度
        if (destLength + sourceLength > widget.maxTextLength) {
            // 取得源字符串可以输入部分的字节长度
            int maxByteCount = sourceLength -
                    (destLength + sourceLength
                            - widget.maxTextLength);

            // 取得实际能输入部分的字符串
            int maxLength = maxByteCount;
            String partial = Util.truncateToBytes(
                    sourceText, maxLength);
            // The cut can fall inside markup, so stripOpenTag runs on the shortened text.
            partial = widget.stripOpenTag(partial);

            // 保证函数对称调用，防止最后输入的字符串不是有效字符串
            if (widget.hasOpenTag(sourceText) && partial.endsWith("[")) {
                partial = partial.substring(0, partial.length() - 1);
            }

            // A non-null return replaces the inserted text with this shorter string.
            return partial;
        }
    } catch (UnsupportedEncodingException e) {
        // If GBK cannot be used, the method falls through and returns null, so the edit is
        // accepted with no length check.
        e.printStackTrace();
    }
    return null;
}
}
