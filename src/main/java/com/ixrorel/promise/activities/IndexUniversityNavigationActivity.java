/*
 * Host screen that shows a university sort fragment for a chosen navigation index. Callers launch
 * it through start, which puts the index into an intent extra. shouldInitData reads the index
 * back, and initListeners places the fragment built from it into the container.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import app.university.UniversitySortFragment;

public class IndexUniversityNavigationActivity extends BaseActivity {

    public static final String NAVIGATION_INDEX_KEY = "navigationIndex";
    public int navigationIndex;

    /**
     * Builds the explicit intent with the index under NAVIGATION_INDEX_KEY so that shouldInitData
     * can read it back.
     */
    public static void start(Activity activity, int navigationIndex) {
        Intent intent = new Intent(activity, IndexUniversityNavigationActivity.class);
        intent.putExtra(NAVIGATION_INDEX_KEY, navigationIndex);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_university_navigation;
    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean shouldInitData() {
        // Falls back to 1 when the extra is absent, for example when the activity is launched
        // without going through start.
        this.navigationIndex = getIntent().getIntExtra(NAVIGATION_INDEX_KEY, 1);
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // Uses replace rather than add, so any fragment already in R.id.container is swapped out
        // instead of stacked on top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, UniversitySortFragment.newInstance(navigationIndex))
                .commit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
