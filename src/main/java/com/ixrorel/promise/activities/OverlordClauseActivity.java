/*
 * Shows the agreement notice with two clickable titles that open web pages. Closing it returns
 * RESULT_OK or RESULT_CANCELED depending on which button was tapped. The links only respond
 * because the text view gets a LinkMovementMethod before the spanned text is set.
 */
package com.ixrorel.promise.activities;

import com.ixrorel.promise.web.WebActivity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import androidx.annotation.NonNull;

public class OverlordClauseActivity extends BaseActivity {

    public TextView linkTextView;

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_overlord_clause;
    }

    @Override
    public void initViews() {
        linkTextView = findViewById(R.id.tv_msg);
    }

    @Override
    public void initData() {
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString("感谢您信任并使用小约定，在您使用小约定服务前，请认真阅读《用户协议》与《隐私协议》，以了解用户权利、义务和个人信息处理规则。\n点击“同意”即表示您和您的监护人已阅读并同意全部条款");
        // The ranges 28 to 34 and 35 to 41, end exclusive, cover the two bracketed titles 《用户协议》
        // and 《隐私协议》, counting from the first character. If the text is edited, these offsets must
        // be recounted. Each range gets a gold color and a link span.
        spannableString.setSpan(new ForegroundColorSpan(0xFFCDA262),
                28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFFCDA262),
                35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first title gets link type 1 and the second gets type 2.
        spannableString.setSpan(new PolicyLinkSpan(1),
                28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PolicyLinkSpan(2),
                35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkTextView.setText(spannableString);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Any other clicked view closes the screen without setting a result here.
                setResult(RESULT_CANCELED);
                break;
            case R.id.btn_ok:
                setResult(RESULT_OK);
                break;
        }

        finish();
    }

    // Opens the agreement page matching the clicked link (1 or 2) in a web view.
    public class PolicyLinkSpan extends ClickableSpan {

        public int linkType;

        public PolicyLinkSpan(int linkType) {
            this.linkType = linkType;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Each type opens WebActivity with its own page address in the "url" extra. Any other
            // type does nothing.
            if (this.linkType == 1) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "https://www.company.example/app/about/privacy-policy.html ");
                activity.startActivity(intent);
            } else if (this.linkType == 2) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "https://www.company.example/app/about/privacy-policy-conceal.html ");
                activity.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
