/*
 * An Android InputFilter. For type 1 it rejects an edit by returning an empty string when the edit
 * would exceed maxlength as measured by CommonFunction.calculateLength, or when it contains a CJK
 * ideograph. Any other type passes the source through unchanged.
 */
package com.galrazo.library.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CInputFilter implements InputFilter {

    int type;// 过滤类型，1为限制长度并禁止输入中文
    long maxlength;

    public CInputFilter(int type, long maxlength) {
        this.type = type;
        this.maxlength = maxlength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            switch (type) {
                case 1:
                    // destLen measures the whole existing text, including any span being replaced,
                    // so a replacement is checked as if appended. maxlength 0 or below disables
                    // the check. An overflow drops the entire insertion rather than trimming it.
                    long destLen = CommonFunction.calculateLength(dest);
                    long sourceLen = CommonFunction.calculateLength(source);
                    if (maxlength > 0 && destLen + sourceLen > maxlength) {
                        return "";
                    }
                    // A deletion returns "" so it proceeds.
                    if ((source.length() < 1) && (dend - dstart >= 1)) {
                        return "";
                    }
                    // U+4E00 to U+9FA5 covers the common CJK ideographs; one such character
                    // anywhere in the inserted text rejects all of it.
                    Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                    Matcher m = p.matcher(source);
                    if (m.find()) {
                        return "";
                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return source;
    }
}
