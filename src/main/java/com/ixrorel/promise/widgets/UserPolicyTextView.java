/*
 * Text view that, whenever text is set, colours the first occurrence of each title in policyTexts
 * and makes it clickable. Tapping a title opens WebActivity with a page address in the url extra.
 * setText wraps the incoming text in a SpannableStringBuilder and adds a colour span and a
 * PolicySpan for each matched title. The LinkMovementMethod installed by every constructor is what
 * lets those spans receive taps. If building the spans throws, the plain text is shown instead.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrorel.promise.web.WebActivity;

import app.listener.ClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserPolicyTextView extends AppCompatTextView {

    // 协议列表
    public static String[] policyTexts = {
            "《用户协议》",
            "《隐私协议》",
    };

    /**
     * Returns the shared array itself. Both the setText highlighting and the click routing read
     * it, so changing an entry changes what is matched and which page opens.
     */
    public static String[] getPolicyTexts() {
        return policyTexts;
    }

    public UserPolicyTextView(Context context) {
        super(context);
        initMovementMethod();
    }

    public UserPolicyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovementMethod();
    }

    public UserPolicyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMovementMethod();
    }

    /**
     * Without LinkMovementMethod, touches do not reach ClickableSpan.onClick.
     */
    public final void initMovementMethod() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // A transparent highlight hides the selection colour that would otherwise show while a
            // link is pressed.
            setHighlightColor(getResources().getColor(android.R.color.transparent));

            int color = Color.parseColor("#CDA262");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
            for (int i = 0; i < policyTexts.length; i++) {
                // LITERAL makes the title match as plain text, so no character in it is read as
                // regex syntax. The two flags are distinct bits, so adding them equals OR-ing
                // them.
                Pattern pattern = Pattern.compile(policyTexts[i], Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
                Matcher matcher = pattern.matcher(text);
                // find runs once per title, so only its first occurrence is styled and a repeated
                // title stays plain.
                if (matcher.find()) {
                    stringBuilder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Both spans cover the same range. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                    // inserted at either edge outside the span.
                    stringBuilder.setSpan(new PolicySpan(policyTexts[i]), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            super.setText(stringBuilder, type);
        } catch (Exception e) {
            e.printStackTrace();
            super.setText(text, type);
        }
    }

    /**
     * A non-static inner class, so getContext in its listener resolves to the enclosing text
     * view's context.
     */
    public class PolicySpan extends ClickableSpan {

        public String policyName;

        public PolicySpan(String policyName) {
            this.policyName = policyName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#CDA262"));
            // ClickableSpan's default styling underlines the link; this keeps the colour and
            // removes the underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // Routes the tap through the clickListener field instead of handling it here.
            clickListener.onClick(view);
        }

        public ClickListener clickListener = new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Only a name equal to the first or second title opens a page. An empty or
                // unmatched name does nothing.
                if (TextUtils.isEmpty(policyName)) {
                    return;
                }
                if (policyName.equals(getPolicyTexts()[0])) {
                    // Each branch starts WebActivity with its own page address in the url extra.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", "https://www.app.example/about/privacy-policy.html ");
                    getContext().startActivity(intent);
                }
                if (policyName.equals(policyTexts[1])) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", "https://www.app.example/about/privacy-policy-conceal.html ");
                    getContext().startActivity(intent);
                }
            }
        };
    }
}
