/*
 * Replaces the return-to-caller save with a server request that creates the task. On success it
 * posts a ModeHolder(0) event, sets RESULT_OK without a data intent, and finishes. On failure it
 * toasts the server message and the activity stays open.
 */
package com.ixrorel.promise.activities.task;

import app.event.ModeHolder;
import app.params.BaseRequest;
import app.request.PersonTaskCreateRequest;

import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

public class EditTaskCanSaveActivity extends EditTaskActivity {
    @Override
    public void save() {
        // The task is wrapped in a one-element list and serialized with Gson as the "json"
        // parameter. childId is added only when a current child is selected.
        BaseRequest baseRequest = new PersonTaskCreateRequest(true);
        if (UserManager.getInstance().getCurrentChild() != null) {
            baseRequest.addParam("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        List<DefaultTaskBean> taskBeans = new ArrayList<>();
        taskBeans.add(task);
        baseRequest.addParam("json", new Gson().toJson(taskBeans));
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Void>() {
            @Override
            public void onStart(int requestResultCode) {

            }

            @Override
            public void onSuccess(Void aVoid) {
                EventBus.getDefault().post(new ModeHolder(0));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int failureCode, String message) {
                // The screen stays open with the user's edits, so tapping save again sends a new
                // request.
                ToastUtil.show(activity, message);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }
}
