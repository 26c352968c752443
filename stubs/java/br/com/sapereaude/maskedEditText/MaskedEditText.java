/*
 * Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText, an outside library that no
 * registry here serves. An EditText whose app:mask attribute shapes what it shows: '#' is a digit
 * slot, any other mask character is shown as is. getRawText() gives only the slot characters.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText implements TextWatcher {
    private final String mask;
    private final int slots;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        String given = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        mask = given == null ? "" : given;
        slots = mask.replaceAll("[^#]", "").length();
        addTextChangedListener(this);
    }

    /**
     * The digits in the text, leaving out the mask characters that stand where the mask puts
     * them, and no more than the mask has slots.
     */
    public String getRawText() {
        CharSequence text = getText();
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < text.length() && raw.length() < slots; i++) {
            char c = text.charAt(i);
            boolean maskChar = i < mask.length() && mask.charAt(i) != '#' && mask.charAt(i) == c;
            if (!maskChar && Character.isDigit(c)) {
                raw.append(c);
            }
        }
        return raw.toString();
    }

    /**
     * Shows the raw digits through the mask, up to the last filled slot.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String raw = getRawText();
        StringBuilder shown = new StringBuilder();
        for (int i = 0, next = 0; i < mask.length() && next < raw.length(); i++) {
            shown.append(mask.charAt(i) == '#' ? raw.charAt(next++) : mask.charAt(i));
        }
        if (!shown.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), shown);
            formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
