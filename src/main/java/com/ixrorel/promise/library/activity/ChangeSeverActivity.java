/*
 * Lists three server scheme prefixes (production, test and dev) and marks the one that matches
 * ApiConstants.serverScheme. When one is tapped, it stores the chosen scheme and the host in
 * ApiConstants and AppStore, then restarts the app and closes. BaseActivity drives the setup:
 * shouldInitData builds and marks the adapter, initViews finds the list, initData attaches the
 * layout manager and adapter, and initListeners routes item taps to onServerSelected. Both the
 * toolbar's up arrow and the back button only close the page.
 */
package com.ixrorel.promise.library.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.AppRestarter;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.R;
import com.ixrorel.promise.library.ServerListAdapter;

import java.util.List;

import app.contact.ContactInfo;
import app.http3.ApiConstants;
import app.store.AppStore;

import androidx.annotation.Nullable;

public class ChangeSeverActivity extends BaseActivity {

    public static final String httpsScheme = "https://";

    public static final String httpsTestScheme = "https://test-";

    public static final String httpDevScheme = "http://dev-";



    public RecyclerView recyclerView;

    public ServerListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_sever;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(android.R.id.list);
    }

    @Override
    public boolean shouldInitData() {
        // Entries are added in the order production, test, dev, so list positions 0, 1 and 2 map
        // to those schemes when onServerSelected looks them up.
        adapter = new ServerListAdapter();
        adapter.addItem(new ContactInfo("正式", httpsScheme));
        adapter.addItem(new ContactInfo("test", httpsTestScheme));
        adapter.addItem(new ContactInfo("dev", httpDevScheme));

        // Marks the entry whose address equals the current ApiConstants.serverScheme. Matching is exact,
        // so an unknown scheme leaves every entry unmarked.
        List<ContactInfo> data = adapter.getItems();
        for (ContactInfo info : data)
            info.setVerified(info.getAddress().equals(ApiConstants.serverScheme));



        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        adapter.attachTo(recyclerView, this::onServerSelected);
    }

    /**
     * Reads the scheme from the tapped entry by position; the view id and the view are not used.
     * Scheme and host are written to ApiConstants and persisted in AppStore before the restart is
     * requested and finish() is called.
     */
    private void onServerSelected(int viewID, View view, int position) {
        ContactInfo contactInfo = adapter.getItem(position);
        String scheme = contactInfo.getAddress();
        ApiConstants.serverScheme = scheme;
        AppStore.getInstance().putString("app_info_server_scheme", scheme);
        scheme.equals(httpsTestScheme);
        // The host is the same for every entry; only the scheme prefix differs between choices.
        String host ;
            host = "api.service.example";
        ApiConstants.serverHost = host;
        AppStore.getInstance().putString("app_info_server_host", host);
        if ("https://".equals(ApiConstants.serverScheme))
            AppRestarter.restartWithMode(0);
        else
            AppRestarter.restartWithMode(1);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back)
            finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Cleared before setupToolbar runs, so the action bar shows no page title text.
        setTitle(null);
        // 设置对应的toolbar
        setupToolbar(toolbar);
    }


    /**
     * The page's toolbar as its action bar, with the back arrow.
     */
    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar; it closes the page and
        // consumes the event, while other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
