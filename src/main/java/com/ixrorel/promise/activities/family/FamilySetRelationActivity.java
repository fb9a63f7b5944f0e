/*
 * Shows the relationships a user can have to a child and returns the one the user taps. The
 * adapter is created with the member's current relationship, and the list is loaded from the
 * server after initialisation. A tap sends the chosen id and name back as relateId and relate,
 * then finishes.
 */
package com.ixrorel.promise.activities.family;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.BaseActivity;

import app.family.api.ChildRelationListRequest;

import app.bean.RelationInfo;

import java.util.List;

import family.FamilyRelateAdapter;

import toast.ToastUtil;

import app.params.BaseRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

/**
 * 选择关系
 *
 */
public class FamilySetRelationActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public FamilyRelateAdapter adapter;

    public FamilyMemberBean member;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_set_relate;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        member = getIntent().getParcelableExtra("bean");
        return member != null;
    }

    @Override
    public void onDelayedInit() {
        loadRelations();
    }

    @Override
    public void initData() {
        // The member's current relationship name is handed to the adapter, and loadRelations later
        // adds the server list to it.
        adapter = new FamilyRelateAdapter(member.getFamilyRelation());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    public void initListeners() {
        adapter.setOnItemClickListener(recyclerView, (itemType, view, position) -> onRelationClick(itemType, view, position));
    }

    @Override
    public void onClick(View view) {
        // Any click routed here, not just back, closes the screen without setting a result.
        finish();
    }

    private void onRelationClick(int itemType, View view, int position) {
        Intent intent = new Intent();
        // Each row's relation code is used as an index into that row's own child relation list, so
        // code 2 picks the third entry. That entry's id, as a string, and its name form the
        // result.
        int relateIndex = adapter.getItem(position).getRelationCode();
        intent.putExtra("relateId", String.valueOf(adapter.getItem(position).getChildRelationList().get(relateIndex).getRelationId()));
        intent.putExtra("relate", adapter.getItem(position).getChildRelationList().get(relateIndex).getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取关系
     */
    public final void loadRelations() {
        // 网络请求
        BaseRequest baseRequest = new ChildRelationListRequest(true);
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<List<RelationInfo>>() {
            @Override
            public void onSuccess(List<RelationInfo> relationInfos) {
                // The server list is appended to the adapter and the whole list is redrawn; a
                // failure only shows a toast and leaves the list unchanged.
                adapter.addAllItems(relationInfos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.show(activity, message);
            }
        }));

    }

    @Override
    public String getPageName() {
        return "选择关系";
    }
}
