/*
 * Exports views to a multi-page PDF by cycling on main-thread timers. startPagination fills
 * sourceLayout from pageOffset, trimOverflow cuts the views that did not fit and advances
 * pageOffset, and writePage draws pageView as the next page and rewrites the file. The cycle
 * repeats until a page needs no cut, then finishExport hands the views back to targetLayout,
 * closes the document and shows a toast. Each timer joins the caller's CompositeDisposable, so
 * disposing it stops the cycle.
 */
package app.util;

import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import app.share.MessageLoadingDialog;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PdfExporter {

    public final File outputFile;
    public LinearLayout targetLayout;
    public View pageView;
    public LinearLayout sourceLayout;
    public PdfDocument pdfDocument = new PdfDocument();
    public List<View> views;
    public MessageLoadingDialog loadingDialog;
    public int pageNumber = 1;
    public boolean fitsOnePage;
    public CompositeDisposable disposable;
    public int pageOffset = 0;

    /**
     * The file name embeds both names and the current time in milliseconds, so each export gets a
     * new file in the 小约定 folder under external storage.
     */
    public PdfExporter(String leftName, String rightName, MessageLoadingDialog loadingDialog, LinearLayout targetLayout, View pageView, LinearLayout sourceLayout, List<View> views, CompositeDisposable disposable) {
        this.targetLayout = targetLayout;
        this.pageView = pageView;
        this.sourceLayout = sourceLayout;
        this.views = views;
        this.loadingDialog = loadingDialog;
        this.disposable = disposable;

        String fileName = String.format(Locale.CHINA, "%s和%s的小约定%d.pdf", leftName, rightName, System.currentTimeMillis());
        File parentDir = new File(Environment.getExternalStorageDirectory(), "小约定");
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        outputFile = new File(parentDir, fileName);

    }

    // 从当前页的起始位置重新填充视图，等待布局后裁剪超出页面的部分
    public void startPagination() {
        sourceLayout.removeAllViews();
        // Views before pageOffset were written on earlier pages. Each view added here must have no
        // parent, because addView rejects a child that already has one.
        for (int i = pageOffset; i < views.size(); i++) {
            sourceLayout.addView(views.get(i));
        }
        // The one-second delay lets the new children be measured and laid out before trimOverflow
        // checks them.
        disposable.add(Observable
                .timer(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        trimOverflow();
                    }
                }, Throwable::printStackTrace)
        );
    }

    // 移除从第一个不可见视图的前一个开始的所有视图，写入当前页后继续下一页或结束导出
    public final void trimOverflow() {
        fitsOnePage = true;
        for (int i = 0; i < sourceLayout.getChildCount(); i++) {
            View item = sourceLayout.getChildAt(i);
            if (!isFullyVisible(item)) {
                // The child before the first unseen one also moves to the next page, unless it is
                // the first child. For example,
                // with offset 0 and the first unseen child at i = 5, children 0 to 3 stay and the
                // next page starts at view 4.
                pageOffset = pageOffset + Math.max(1, i - 1);
                // At least one view is always kept, so pageOffset grows every round: if child 0 or
                // child 1 is the first unseen one, only child 0 stays and the offset rises by 1.
                while (sourceLayout.getChildCount() > Math.max(1, i - 1)) {
                    sourceLayout.removeViewAt(Math.max(1, i - 1));
                }
                fitsOnePage = false;
                break;
            }
        }

        // The two-second wait lets the trimmed layout redraw before pageView is captured.
        disposable.add(Observable.timer(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    writePage();

                    if (!fitsOnePage) {
                        startPagination();
                    } else {
                        finishExport("成功保存到 小约定 文件中");
                    }
                }, throwable -> {
                    // An IOException in writePage surfaces as a RuntimeException, which RxJava
                    // routes to this handler, so the export ends with the failure toast.
                    throwable.printStackTrace();
                    finishExport("保存失败");
                }));
    }

    // 导出结束（成功或失败）：视图放回原页面，关闭文档并提示
    private void finishExport(String message) {
        // Clearing sourceLayout first detaches the views so targetLayout can take them back in
        // list order.
        sourceLayout.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            targetLayout.addView(views.get(i));
        }
        pageView.setVisibility(View.GONE);
        pdfDocument.close();
        ToastUtil.show(pageView.getContext(), message);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    // 将当前页面视图绘制为一页并写入文件
    public final void writePage() {
        // The page size equals pageView's current size in pixels, and the page number comes from
        // pageNumber, which starts at 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageView.getWidth(), pageView.getHeight(), pageNumber)
                .create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        pageView.draw(page.getCanvas());
        pdfDocument.finishPage(page);

        // writeTo writes every page finished so far, so each call rewrites the whole file and the
        // last call leaves the full document.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            pdfDocument.writeTo(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        pageNumber++;
    }

    /**
     * Returns getGlobalVisibleRect's result: true when any part of the view is visible on screen;
     * the rectangle itself is discarded.
     */
    public final boolean isFullyVisible(View view) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect);
    }
}
