/*
 * Lets the user edit a group's announcement and save it to the server. initData keeps the group id
 * and fills the field with the current text. The save button trims the text and sends it, with the
 * id, as two request headers. On success the page returns the text it sent to its caller as
 * RESULT_OK and closes. On failure it shows the server's message and stays open, so the user can
 * save again.
 */
package com.ixrorel.promise.activities.hobby;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;

import app.group.request.UpdateGroupAnnouncementRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import toast.ToastUtil;

/**
 * 设置兴趣组公告: started with the group "id" and its current "bulletin"; on save it answers
 * RESULT_OK with the new text under "bulletin".
 */
public class SetBulletinActivity extends BaseActivity {

    private EditText bulletinInput;

    /**
     * Read once in initData. It is sent back unchanged as the "groupId" header of every save.
     */
    private String groupId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_bulletin;
    }

    @Override
    public String getPageTitle() {
        return "兴趣组公告";
    }

    @Override
    public void initViews() {
        bulletinInput = findViewById(R.id.input_bulletin);
    }

    @Override
    public void initData() {
        groupId = getIntent().getStringExtra("id");
        // getStringExtra gives null when the caller sent no "bulletin", and TextView shows null as
        // empty text.
        bulletinInput.setText(getIntent().getStringExtra("bulletin"));
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // The text is trimmed before sending, so "  hi " is saved and returned as "hi". A
            // field of spaces only is sent as an empty announcement.
            saveBulletin(bulletinInput.getText().toString().trim());
        }
    }

    private void saveBulletin(String bulletin) {
        BaseRequest request = new UpdateGroupAnnouncementRequest(true);
        request.addHeader("groupId", groupId);
        request.addHeader("announcement", bulletin);
        // The request's subscription goes into disposables, which BaseActivity disposes in
        // onDestroy.
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<HobbyBean>() {
                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onSuccess(HobbyBean data) {
                        Intent intent = new Intent();
                        // The result carries the trimmed text this page sent, not anything from
                        // the HobbyBean the server answered with.
                        intent.putExtra("bulletin", bulletin);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Shows only a toast. The page and the typed text stay as they were.
                        ToastUtil.show(context, msg);
                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }
}
