/*
 * Base for dialogs that sit at the bottom of the screen and span its full width. Construction runs
 * the subclass hooks in a fixed order: setContentLayout, then window setup, then initData.
 * initView waits for onCreate, which the platform calls on the first show. show only goes ahead
 * when the context is an Activity that is neither finishing nor destroyed, so a dialog built on
 * any other context is never shown.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{
    public Context context;
    public io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();

    public BaseDialog(Context context, int themeResId) {
        super(context,themeResId);
        // init runs from this constructor, before any subclass field initializers run. Subclass
        // fields read inside setContentLayout or initData are therefore still null or zero.
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        setContentLayout();
        setupWindow();
        initData();
    }
    public abstract void initView();

    public abstract void initData();

    public abstract void setContentLayout();

    public int getScreenWidth(Context context){
        WindowManager windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * 设置弹窗属性
     */
    public final void setupWindow(){
        Window window = getWindow();
        if(window!=null){
            WindowManager.LayoutParams params = window.getAttributes();
            // dpToPx of 0 gives (int)(0 * scale + 0.5) = 0, so the dialog sits flush on the bottom
            // edge.
            params.y = dpToPx(context,0f);
            params.width = getScreenWidth(context);
            window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            window.setAttributes(params);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    public void show(){
        if(context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return;
            }
            if(((Activity) context).isDestroyed()){
                return;
            }
            super.show();
        }
    }
    public int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel for positive input: at density 2.75, 15dp gives 41.25 + 0.5
        // = 41.75, truncated to 41.
        return (int) (dipValue * scale + 0.5f);
    }
}
