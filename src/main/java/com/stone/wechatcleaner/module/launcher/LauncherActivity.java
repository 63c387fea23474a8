/*
 * Shows the launcher screen and decides where the app goes next. initView reads the stored
 * normal_start flag and inflates either the first-start view, with an agree button and a tappable
 * terms link, or the plain splash. initData then checks the required permissions, and once they
 * are held onPermissionsReady starts the presenter's startup work; on a normal start it also jumps
 * on after one second. jumpToHome picks NoJunkActivity or HomeActivity from the last clean time
 * and finishes this activity. Denied permissions loop through an explanation dialog, and
 * cancelling it leaves the final check to onResume.
 */
package com.stone.wechatcleaner.module.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.AppStatus;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.PermissionUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.module.home.DisplayActivity;
import com.stone.wechatcleaner.module.home.HomeActivity;
import com.stone.wechatcleaner.module.home.NoJunkActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Entry point activity that handles splash display, terms agreement, and permission flow.
 */
public class LauncherActivity extends BaseActivity implements LauncherContract.View {

    /**
     * Both must be granted before onPermissionsReady runs after a request; initData and onResume
     * check this same array.
     */
    private final String[] requiredPermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };
    /**
     * Set in initView and used as the source of the intents built in jumpToHome.
     */
    private Context context;
    private CompositeDisposable disposables;
    /**
     * Read once in initView and true only after the user tapped agree on an earlier launch. It
     * picks the splash layout and decides whether onPermissionsReady schedules the automatic jump.
     */
    private boolean normalStart;
    private Window window;
    /**
     * Set when the permission dialog is cancelled. onResume then either continues or finishes the
     * activity and clears the flag, so the check runs once per cancel.
     */
    private boolean needPermissionRecheck;

    /**
     * Reached from initData, the grant callback or onResume once both permissions are held. On a
     * first start no timer is set, so the user leaves only through the agree button, while the
     * presenter's startup work runs in both cases. disposables is created in initData before this
     * can add to it.
     */
    private void onPermissionsReady() {
        if (normalStart) {
            // Delay 1 second before jumping to home
            Disposable timerDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> jumpToHome());
            // Added so that the clear() call in onDestroy also covers the delayed jump.
            disposables.add(timerDisposable);
        }
        new LauncherPresenter(this).onSuccess();
    }

    /**
     * Whitens the window, decor view and status bar behind the first-start layout.
     * setStatusBarColor exists only from Lollipop on, hence the version check.
     */
    private void showFirstStartView() {
        window.setBackgroundDrawableResource(R.color.colorTextWhite);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.WHITE);
        }

        View firstStartView = ((ViewStub) findViewById(R.id.viewstub_first_start)).inflate();
        Button agreeButton = (Button) firstStartView.findViewById(R.id.bt_first_start);
        TextView termsText = (TextView) firstStartView.findViewById(R.id.tv_terms_first_start);

        // finish() inside jumpToHome does not stop this listener, so the flag is still stored.
        // From the next launch normalStart is true and the plain splash is shown.
        agreeButton.setOnClickListener(v -> {
            jumpToHome();
            PrefUtil.putBoolean("normal_start", 0, true);
        });

        String fullText = getString(R.string.agree_to_terms);
        String termsPhrase = getString(R.string.terms_and_privacy);
        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        // The terms phrase must occur inside the full text: if indexOf returns -1, start is -1 and
        // setSpan throws. Example: the phrase at index 12 with length 10 gives the span 12 to 22.
        int start = fullText.indexOf(termsPhrase);
        int end = start + termsPhrase.length();

        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(createTermsLinkSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        termsText.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan. The
        // transparent highlight hides the colored block drawn while the link is pressed.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Uses the primary color for the window, the decor view and, from Lollipop on, the status bar,
     * so the splash shows one color behind it.
     */
    private void showNormalStartView() {
        window.setBackgroundDrawableResource(R.color.colorPrimary);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        ((ViewStub) findViewById(R.id.viewstub_normal_start)).inflate();
    }

    /**
     * Chooses the next screen from the stored last clean time and the manual-finish flag. Example:
     * a clean 90 seconds ago with is_manual_finish false gives 90 < 120 and opens NoJunkActivity.
     * At 150 seconds, or with the flag true, HomeActivity opens and the flag is reset to false.
     * Both paths finish this activity, so Back does not return to the splash.
     */
    private void jumpToHome() {
        long lastScanTime = PrefUtil.getLong2("last_all_clean_time", 0);
        // Integer division truncates, so 119999 ms gives 119 seconds and still counts as under the
        // two-minute limit.
        long elapsedSeconds = (System.currentTimeMillis() - lastScanTime) / 1000;
        boolean isManualFinish = PrefUtil.getBoolean2("is_manual_finish", 0);

        // If cleaned within the last two minutes and not manually finished, show NoJunkActivity
        if (elapsedSeconds < 120 && !isManualFinish) {
            Intent intent = new Intent(context, NoJunkActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            PrefUtil.putBoolean("is_manual_finish", 0, false);
        }
        finish();
    }

    /**
     * Builds the link for the terms phrase. Tapping it opens DisplayActivity with display_type 0,
     * and updateDrawState draws the text in the primary color with an underline.
     */
    private ClickableSpan createTermsLinkSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LauncherActivity.this, DisplayActivity.class);
                intent.putExtra("display_type", 0); // 0 for terms/privacy
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setAntiAlias(true);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
        };
    }

    /**
     * Asks with request code 100. Granting leads to onPermissionsReady and denying leads to the
     * dialog, whose confirm calls this method again, so the loop lasts until the user grants or
     * cancels.
     */
    private void requestPermissions() {
        PermissionUtil.requestPermissions(this, 100, requiredPermissions, new PermissionUtil.PermissionResultCallback() {
            @Override
            public void onGranted() {
                onPermissionsReady();
            }

            @Override
            public void onDenied() {
                showPermissionDialog();
            }
        });
    }

    private void showPermissionDialog() {
        PermissionUtil.requestWithDialog(this, new PermissionUtil.PermissionDialogCallback() {
            @Override
            public void onConfirm() {
                requestPermissions();
            }

            @Override
            public void onCancel() {
                needPermissionRecheck = true;
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_launcher);
        context = this;
        window = getWindow();
        normalStart = PrefUtil.getBoolean2("normal_start", 0);
        if (normalStart) {
            showNormalStartView();
        } else {
            showFirstStartView();
        }
    }

    @Override
    protected void initData() {
        // disposables is created first because onPermissionsReady may add the timer to it right
        // away. When PermissionUtil reports that no runtime request is needed, or both permissions
        // are already held, startup continues without asking.
        disposables = new CompositeDisposable();
        if (!PermissionUtil.needsRuntimePermission() || PermissionUtil.hasPermissions(this, requiredPermissions)) {
            onPermissionsReady();
        } else {
            requestPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app status is set to normal before super.onCreate, so it is already in place for
        // everything the base class does during creation.
        AppStatus.getInstance().setStatus(AppStatus.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionUtil.reset();
        // Clearing disposables disposes the pending one-second timer, so a destroyed launcher does
        // not go on to start the home screen.
        disposables.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of the request made in requestPermissions arrive here and are passed to
        // PermissionUtil before the superclass sees them.
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This acts only after a cancelled dialog: if the permissions are now held, startup
        // continues; otherwise the launcher closes.
        if (needPermissionRecheck) {
            if (PermissionUtil.hasPermissions(this, requiredPermissions)) {
                onPermissionsReady();
            } else {
                finish();
            }
            needPermissionRecheck = false;
        }
    }
}
