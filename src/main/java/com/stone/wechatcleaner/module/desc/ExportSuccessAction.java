/*
 * Adapts a DescContract.View to an RxJava Action. The constructor is private, so create is the
 * only way to build one, and each run forwards to the view.
 */
package com.stone.wechatcleaner.module.desc;

import io.reactivex.functions.Action;

//执行时调用视图的onExportSuccess()
final class ExportSuccessAction implements Action {
    private final DescContract.View view;

    private ExportSuccessAction(DescContract.View view) {
        this.view = view;
    }

    static Action create(DescContract.View view) {
        return new ExportSuccessAction(view);
    }

    @Override
    public void run() {
        view.onExportSuccess();
    }
}
