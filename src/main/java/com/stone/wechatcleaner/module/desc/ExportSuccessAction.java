package com.stone.wechatcleaner.module.desc;

import a.a.d.a_2;

//执行时调用视图的onExportSuccess()
final class ExportSuccessAction implements a_2 {
    private final DescContract.View2 view;

    private ExportSuccessAction(DescContract.View2 view) {
        this.view = view;
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    static a_2 create(DescContract.View2 view) {
        return new ExportSuccessAction(view);
    }

    @Override
    public void a() {
        view.onExportSuccess();
    }
}
