/*
 * Image button whose picture reflects a favourite state chosen by setFavorite; it handles no taps
 * itself and cancels anything in its disposables when detached.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.ImageButton;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class UniversityFavoriteButton extends ImageButton {

    public CompositeDisposable disposables = new CompositeDisposable();

    public UniversityFavoriteButton(Context context) {
        this(context, null);
    }

    public UniversityFavoriteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversityFavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A do-nothing listener still makes the view clickable, so taps are consumed here until a
        // caller sets its own listener.
        setOnClickListener(UniversityFavoriteButton::ignoreClick);
    }

    @Override
    public void onDetachedFromWindow() {
        disposables.clear();
        super.onDetachedFromWindow();
    }

    public static void ignoreClick(View v) {

    }

    public void setFavorite(boolean isFavorite) {
        setImageResource(isFavorite ? R.drawable.btn_university_favorite_y : R.drawable.btn_university_favorite_n);
    }
}
