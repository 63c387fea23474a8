/*
 * Scans the WeChat storage folder for cache files, shows the results in a list, deletes what the
 * user selects, and then shows a pie chart that can be shared as an image. `setState` is the
 * single switch between the scanning, result and share screens, and it reads and writes the
 * `state` field that `onResume` later checks. Six loader `Flowable`s run on io threads and each
 * stores one `CacheEntity` field. `onScanFinished` then gathers those fields, in a fixed order,
 * into `cacheList`. Every later index-based loop, the list adapter and the cleanup depend on that
 * order. The running `selectedTotal` is kept in step by EventBus events, `onResume` recalculations
 * and `updateCleanButton`.
 */
package com.stone.wechatcleaner.activity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.sdsmdg.tastytoast.TastyToast;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.task.OtherCacheLoader;
import com.stone.wechatcleaner.task.PackageScanner;
import com.stone.wechatcleaner.task.ProgressListener;
import com.stone.wechatcleaner.task.VersionChecker;
import com.stone.wechatcleaner.task.VideoCacheLoader;
import com.stone.wechatcleaner.task.FileCacheLoader;
import com.stone.wechatcleaner.task.VoiceCacheLoader;
import com.stone.wechatcleaner.task.FriendsCacheLoader;
import com.stone.wechatcleaner.task.ImageCacheLoader;
import com.stone.wechatcleaner.application.WeChatCleaner;
import com.stone.wechatcleaner.adapter.ResultAdapter;
import com.stone.wechatcleaner.util.BitmapUtils;
import com.stone.wechatcleaner.util.CacheUtils;
import com.stone.wechatcleaner.util.CleanTasks;
import com.stone.wechatcleaner.util.DisplayUtils;
import com.stone.wechatcleaner.util.FileUtils;
import com.stone.wechatcleaner.util.NetworkUtils;
import com.stone.wechatcleaner.util.PermissionUtils;
import com.stone.wechatcleaner.util.ServiceUtils;
import com.stone.wechatcleaner.util.SimpleAnimExecutor;
import com.stone.wechatcleaner.entity.CacheEntity;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.EventWrapper;
import com.stone.wechatcleaner.entity.FormatterInfo;
import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.ListEntity;
import com.stone.wechatcleaner.entity.MediaEntity;
import com.stone.wechatcleaner.entity.RecommendEntity;
import com.stone.wechatcleaner.entity.VersionResultEntity;
import com.stone.wechatcleaner.service.CleanerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Passes itself as the `ProgressListener` and `Context` to the loaders. `onProgress` can therefore
 * be called while a scan is running, and it adds bytes to `totalSize`.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ProgressListener {
    /**
     * Screen states stored in `state` and dispatched by `setState`; `onResume` skips its
     * recalculation while in `SCANNING` or `NOTHING_FOUND`.
     */
    private static final int SCANNING = 0;
	private static final int RESULT = 1;
	private static final int CLEANING = 2;
	private static final int NO_WECHAT = 3;
	private static final int NOTHING_FOUND = 4;
	/**
	 * Number of back presses that are swallowed with a toast before a back press is allowed
	 * through to exit.
	 */
	private static final int MIN_EXIT_COUNT = 1;
	/**
	 * Used for two separate things, both in milliseconds: the window after a back press before the
	 * counter resets, and the minimum time the scanning screen stays visible.
	 */
	private static final int DELAY_TIME = 3000;
	/**
	 * Request code passed to `PermissionUtils.requestPermissions` together with the storage and
	 * phone-state permissions.
	 */
	private static final int REQ_CODE_PERMISSION = 1;
	// children types
	private static final int PIC_TYPE = 4;
	/**
	 * These are compared with `childrenType`. `cleanSelected` casts the picture and video types to
	 * `GridEntity` and the voice and file types to `ListEntity`, so entities with these codes must
	 * have those classes.
	 */
	private static final int VOICE_TYPE = 5;
	private static final int VIDEO_TYPE = 6;
	private static final int FILE_TYPE = 7;
	// root rl
	@BindView(R.id.root_rl_scanning)
	RelativeLayout mRootRlScanning;
	@BindView(R.id.root_rl_result)
	RelativeLayout mRootRlResult;
	/**
	 * Its measured height sets the height of the chart part of the screenshot in
	 * `captureScreenshot`.
	 */
	@BindView(R.id.rl_root_chart)
	RelativeLayout mRootRlChart;
	/**
	 * Visible only in the `CLEANING` state, where it holds the chart and the share button.
	 */
	@BindView(R.id.rl_root_share)
	RelativeLayout mRootRlShare;
	// anim
	@BindView(R.id.sv_image_needle)
	ImageView mSvImageNeedle;
	@BindView(R.id.sv_image_5)
	ImageView mSvImage5;
	@BindView(R.id.sv_image_4)
	ImageView mSvImage4;
	@BindView(R.id.sv_image_3)
	ImageView mSvImage3;
	@BindView(R.id.sv_image_2)
	ImageView mSvImage2;
	@BindView(R.id.sv_image_1)
	ImageView mSvImage1;

	// result
	@BindView(R.id.rl_cache_size)
	RelativeLayout mRlCacheSize;
	@BindView(R.id.tv_cache_size)
	TextView mTvCacheSize;
	@BindView(R.id.tv_cache_size_suffix)
	TextView mTvCacheSizeSuffix;
	@BindView(R.id.tv_cache_size_end)
	TextView mTvCacheSizeEnd;
	@BindView(R.id.btn_check_version)
	Button mBtnCheckVersion;
	@BindView(R.id.btn_bottom_clean)
	Button mBtnBottomClean;
	@BindView(R.id.lv_result)
	ExpandableStickyListHeadersListView mLvResult;
	// scanning
	@BindView(R.id.scanning_text)
	TextView mTvScanning;

	// for scan time
	private long scanStartTime; // 扫描开始时间
	// for back pressed
	private int backPressCount; // 连续按返回键的次数

	// 为 true 时在 onResume 中重新检查权限
	boolean pendingResume;

	/**
	 * Built by `buildHeaders` with exactly two entries. `onHeaderClick` uses the header id
	 * directly as an index, and `onResume` updates the check-all flag of index 1.
	 */
	private List<HeaderEntity> headers;
	private ResultAdapter resultAdapter;
	/**
	 * The last value passed to `setState`, including the toast-only states `NOTHING_FOUND` and
	 * `NO_WECHAT`.
	 */
	private int state;
	/**
	 * Set in `startScan`; when it is null or does not exist, no scan runs and `onResume` skips
	 * recalculating the selected total.
	 */
	private File wechatDir;
	private long totalSize; // 所有缓存文件大小
	private long selectedTotal; // 被选中的文件大小，在界面切换时计算，激活或者禁用BottomButton
	/**
	 * `onScanFinished` fixes the order as 0 friends, 1 image, 2 file, 3 voice, 4 video, 5 other.
	 * The loops over indices 0–1 and 2–5 and the row positions in `onItemClick` all rely on it.
	 */
	private List<CacheEntity> cacheList; // 清理的表单的依据
	/**
	 * Counts manual checks still waiting for a result. Each one allows one "no update" toast, so
	 * automatic checks at startup stay silent.
	 */
	private int updateCheckCount; // 用来判断是否点击更新检测按钮

	/**
	 * Each field is written by its `load*` method on an io thread; `onScanFinished` reads all six
	 * and adds them to `cacheList`.
	 */
	private CacheEntity friendsCache;
	private CacheEntity imageCache;
	private CacheEntity voiceCache;
	private CacheEntity videoCache;
	private CacheEntity fileCache;
	private CacheEntity otherCache;

	/**
	 * Static and reloaded from resources on every `startScan`; `onItemClick` routes a row by
	 * comparing its title with entries 2–5.
	 */
	protected static String[] childTitles; // 用来判断点击了哪个item
	/**
	 * Kept as a field so `onShareCancel` can cancel the dialog most recently created by
	 * `showShareDialog`.
	 */
	private AlertDialog shareDialog;
	Context context;
	/**
	 * Created when the activity is constructed, so it posts to the main thread. `onProgress`
	 * relies on this to update the scanning text from a background caller.
	 */
	Handler handler = new Handler();
	/**
	 * A new `Timer` is created each time `startScanAnimation` runs; `stopScanAnimation` and
	 * `onDestroy` cancel it.
	 */
	private Timer timer;

	/**
	 * Runs on every switch to `RESULT`. It rebuilds the headers and the adapter from the current
	 * `cacheList`, so expand and check flags on headers start fresh each time.
	 */
	private void setupResultView() {
		// init
		mBtnCheckVersion.setOnClickListener(this);
		mBtnBottomClean.setOnClickListener(this);
		// Updates the text and button state before the list is attached, using the `totalSize` and
		// `selectedTotal` left by the scan.
		updateCacheSizeText();
		updateCleanButton();

		headers = buildHeaders();
		resultAdapter = new ResultAdapter(headers, cacheList);
		mLvResult.setAdapter(resultAdapter);

		// `SimpleAnimExecutor` drives the expand and collapse animation that `onHeaderClick`
		// triggers.
		mLvResult.setAnimExecutor(new SimpleAnimExecutor());
		mLvResult.setOnHeaderClickListener(this::onHeaderClick);
		mLvResult.setOnItemClickListener(this::onItemClick);
	}

	/**
	 * Takes the first two strings of the `header_string` array. The two headers differ only in
	 * their second constructor flag, which is true for the first header and false for the second.
	 */
	private List<HeaderEntity> buildHeaders() {
		String[] headersStringArray = getResources().getStringArray(R.array.header_string);

		List<HeaderEntity> headers = new ArrayList<>();
		HeaderEntity headerFirst = new HeaderEntity(headersStringArray[0], true, true);
		headers.add(headerFirst);
		HeaderEntity headerSecond = new HeaderEntity(headersStringArray[1], false, true);
		headers.add(headerSecond);
		return headers;
	}

	@BindView(R.id.piechart)
	PieChart mPieChart;

	/**
	 * Adds up what is selected, per kind, for the chart and labels. `groupType` 0 entries add
	 * their whole `sum` when checked. Other entries set, rather than add, the `selectedSum` for
	 * their `childrenType`, so each of the four types counts one entity. Example: two checked
	 * `groupType` 0 entries of 4 MB and 6 MB give `cacheSize` 10 MB.
	 */
	private void refreshChart() {
		long picSize = 0;
		long fileSize = 0;
		long voiceSize = 0;
		long videoSize = 0;
		long cacheSize = 0;
		for (CacheEntity cacheEntity : cacheList) {
			if (cacheEntity.groupType == 0) {
				if (cacheEntity.isChecked) {
					cacheSize += cacheEntity.sum;
				}
			} else {
				if (cacheEntity.childrenType == PIC_TYPE) {
					picSize = cacheEntity.selectedSum;
				} else if (cacheEntity.childrenType == VOICE_TYPE) {
					voiceSize = cacheEntity.selectedSum;
				} else if (cacheEntity.childrenType == VIDEO_TYPE) {
					videoSize = cacheEntity.selectedSum;
				} else if (cacheEntity.childrenType == FILE_TYPE) {
					fileSize = cacheEntity.selectedSum;
				}
			}

		}
		// The slice order (picture, file, voice, video, cache) must match the colour order passed
		// to `setColors` below. The second argument is each entry's data tag.
		List<PieEntry> entries = new ArrayList<>();
		entries.add(new PieEntry(picSize, 1));
		entries.add(new PieEntry(fileSize, 2));
		entries.add(new PieEntry(voiceSize, 3));
		entries.add(new PieEntry(videoSize, 4));
		entries.add(new PieEntry(cacheSize, 5));

		PieDataSet dataSet = new PieDataSet(entries, getString(R.string.app_name));
		dataSet.setSliceSpace(0);
		dataSet.setColors(getResources().getColor(R.color.pic_color),
				getResources().getColor(R.color.file_color),
				getResources().getColor(R.color.voice_color),
				getResources().getColor(R.color.video_color),
				getResources().getColor(R.color.friends_color));
		// Values, description, hole and legend are all switched off, so the sizes appear only in
		// the text views set below.
		dataSet.setDrawValues(false);
		PieData data = new PieData(dataSet);
		mPieChart.setData(data);
		mPieChart.getDescription().setEnabled(false);
		mPieChart.setDrawHoleEnabled(false);
		mPieChart.getLegend().setEnabled(false);
		// Animates both axes over 2000 ms each time the share screen opens.
		mPieChart.animateXY(2000, 2000);
		// share
		mShareButton.setOnClickListener(this);
		mTvImageSize.setText(String.format(getString(R.string.image), FileUtils.formatSize(picSize)));
		mTvFileSize.setText(String.format(getString(R.string.file), FileUtils.formatSize(fileSize)));
		mTvVoiceSize.setText(String.format(getString(R.string.voice), FileUtils.formatSize(voiceSize)));
		mTvVideoSize.setText(String.format(getString(R.string.video), FileUtils.formatSize(videoSize)));
		mTvFriendsSize.setText(String.format(getString(R.string.friends), FileUtils.formatSize(cacheSize)));

		// Both strings format the same `selectedTotal`, so `garbageSize.length()` equals the
		// length of the size inside `shareString`. The coloured 34 dp span runs from index 7 over
		// that length; for example, a 6-character size gives the range [7, 13).
		String shareString =  (String.format(getString(R.string.share_garbage_size), FileUtils.formatSize(selectedTotal)));
		String garbageSize = FileUtils.formatSize(selectedTotal);
		SpannableStringBuilder builder = new SpannableStringBuilder(shareString);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.bottom_button_normal));
		int start = 7;
		int end = start + garbageSize.length();
		builder.setSpan(foregroundColorSpan, start, end,
				SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.dp(34));
		builder.setSpan(sizeSpan, start, end, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		mTvShareGarbageSize.setText(builder);


		String shareBeyondString = getString(R.string.share_beyond);
		// The `%s` index is taken before formatting. It stays correct after formatting only while
		// no other format specifier comes before `%s`. The span then covers exactly the number
		// that replaced it.
		int beyondStart = shareBeyondString.indexOf("%s");
		String beyondSize = DisplayUtils.formatSizeNoUnit(selectedTotal);
		shareBeyondString = String.format(shareBeyondString, beyondSize);
		SpannableStringBuilder beyondBuilder = new SpannableStringBuilder(shareBeyondString);
		ForegroundColorSpan beyondForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.bottom_button_normal));
		int beyondEnd = beyondStart + beyondSize.length();
		beyondBuilder.setSpan(beyondForegroundColorSpan, beyondStart, beyondEnd,
				SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		AbsoluteSizeSpan beyondSpan = new AbsoluteSizeSpan(DisplayUtils.dp(27));
		beyondBuilder.setSpan(beyondSpan, beyondStart, beyondEnd, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		mTvShareBeyond.setText(beyondBuilder);
	}

	@BindView(R.id.share_button)
	AppCompatButton mShareButton;
	@BindView(R.id.tv_share_garbage_size)
	TextView mTvShareGarbageSize;
	@BindView(R.id.tv_share_beyond)
	TextView mTvShareBeyond;
	@BindView(R.id.tv_pic_size)
	TextView mTvImageSize;
	@BindView(R.id.tv_file_size)
	TextView mTvFileSize;
	@BindView(R.id.tv_voice_size)
	TextView mTvVoiceSize;
	@BindView(R.id.tv_video_size)
	TextView mTvVideoSize;
	@BindView(R.id.tv_friends_size)
	TextView mTvFriendsSize;

	/**
	 * Builds the image to share at display width. It makes a drawing cache of the whole decor view
	 * and creates a bitmap as tall as the chart area, which is handed with the cache to
	 * `BitmapUtils.draw`. That bitmap is placed on a canvas of display height minus status bar,
	 * with the QR code drawn right below it. Example: a 1080×1920 display, a 63 px status bar and
	 * a 1400 px chart give a 1080×1857 image with the QR code starting at y = 1400.
	 */
	private Bitmap captureScreenshot() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		View view = getWindow().getDecorView();
		Rect rectangle = new Rect();
		view.getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top;
		// The drawing cache has to be enabled and built before `getDrawingCache` returns the
		// rendered view.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap rootBitmap = view.getDrawingCache();
		int rootHeight = mRootRlChart.getMeasuredHeight();
		int resultViewHeight = rootHeight;
		Bitmap resultBitmap = Bitmap.createBitmap(displayWidth, resultViewHeight, rootBitmap.getConfig());
		BitmapUtils.draw(resultBitmap, rootBitmap);

		// 软件区域加底部的二维码一起截屏
		Bitmap bitmap = Bitmap.createBitmap(displayWidth,
				(displayHeight - statusBarHeight), rootBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(resultBitmap, 0, 0, paint);
		Bitmap bitmapQrCode = BitmapFactory.decodeResource(getResources(), R.mipmap.qr_code);
		canvas.drawBitmap(bitmapQrCode, 0, resultViewHeight, paint);

		return bitmap;
	}



	/* =============================== Result end ===================== */

	private void updateCleanButton() {
		// Shows the formatted selected size. When the size is 0 the button is made unclickable and
		// given the disabled background, so a cleanup cannot start with nothing selected.
		mBtnBottomClean.setText(String.format(getString(R.string.btn_bottom_clean_text),
				FileUtils.getFormattedSize(context, selectedTotal).result));
		if (selectedTotal == 0) {
			mBtnBottomClean.setClickable(false);
			mBtnBottomClean.setBackgroundResource(R.drawable.common_button_background_disable);
		} else {
			mBtnBottomClean.setClickable(true);
			mBtnBottomClean.setBackgroundResource(R.drawable.selector_home_bottom_button_bg);
		}
	}

	private void updateCacheSizeText() {
		// Splits the formatted total into a number view and a unit view.
		FormatterInfo formatterInfo = FileUtils.getFormattedSize(context, totalSize);
		mTvCacheSize.setText(formatterInfo.value);
		mTvCacheSizeSuffix.setText(formatterInfo.suffix);
	}

	/**
	 * The larger 34 dp span starts at fixed index 3 and covers only `formatterInfo.value`, so the
	 * unit suffix keeps the normal size. Example: the value "12.5" gives the range [3, 7).
	 */
	private synchronized void updateScanningText(FormatterInfo formatterInfo) {
		String scanningString = String.format(getString(R.string.scanning_text), formatterInfo.value + formatterInfo.suffix);
		SpannableStringBuilder builder = new SpannableStringBuilder(scanningString);
		int fontSize = DisplayUtils.dp(34);
		int start = 3;
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(fontSize);
		builder.setSpan(span, start, start + formatterInfo.value.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

		mTvScanning.setText(builder);
	}

	/**
	 * Each loader runs in its own `Flowable` on the io scheduler, and signals are delivered on the
	 * main thread. `mergeWith` subscribes to all six at once. The loaders emit no items, only
	 * completion or an error. The merged stream therefore reaches `CacheSubscriber` as a single
	 * completion after all six finish, or as the first error.
	 */
	private void startRxScan() {
		Flowable<Object> otherCacheFlowable = Flowable
			.create(this::loadOtherCache, BackpressureStrategy.BUFFER)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());

		Flowable<Object> videoCacheFlowable = Flowable
				.create(this::loadVideoCache, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		Flowable<Object> fileCacheFlowable = Flowable
				.create(this::loadFileCache, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		Flowable<Object> voiceCacheFlowable = Flowable
				.create(this::loadVoiceCache, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		Flowable<Object> friendsCacheFlowable = Flowable
				.create(this::loadFriendsCache, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		Flowable<Object> imageCacheFlowable = Flowable
				.create(this::loadImageCache, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		otherCacheFlowable
				.mergeWith(videoCacheFlowable)
				.mergeWith(fileCacheFlowable)
				.mergeWith(friendsCacheFlowable)
				.mergeWith(voiceCacheFlowable)
				.mergeWith(imageCacheFlowable)
				.subscribe(new CacheSubscriber(this));

	}

	/**
	 * Stores the loader result in its field, then completes. An exception thrown by the loader is
	 * turned by `Flowable.create` into an error on this stream. The five load methods below follow
	 * the same pattern.
	 */
	void loadOtherCache(FlowableEmitter<Object> flowableEmitter) throws Exception {
		otherCache = OtherCacheLoader.load(this);
		flowableEmitter.onComplete();
	}

	void loadVideoCache(FlowableEmitter<Object> flowableEmitter) throws Exception {
		videoCache = VideoCacheLoader.load(this);
        flowableEmitter.onComplete();
	}

	void loadFileCache(FlowableEmitter<Object> flowableEmitter) throws Exception {
		fileCache = FileCacheLoader.load(this);
		flowableEmitter.onComplete();
	}

	void loadVoiceCache(FlowableEmitter<Object> flowableEmitter) throws Exception {
		voiceCache = VoiceCacheLoader.load(this);
		flowableEmitter.onComplete();
	}

	void loadFriendsCache(FlowableEmitter<Object> flowableEmitter) throws Exception {
		friendsCache = FriendsCacheLoader.load(this);
		flowableEmitter.onComplete();
	}

	void loadImageCache(FlowableEmitter<Object> flowableEmitter) throws Exception {
		imageCache = ImageCacheLoader.load(this);
		flowableEmitter.onComplete();
	}

	/* =============================== Scanning  end ================== */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_check_version:
				// Stays null if the package lookup fails; the popup text is still built from it.
				String versionName = null;
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// 弹出一个popupWindow，点击可以检测
				View contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_window, null);
				// The popup is focusable and sized 143×35 dp. It opens just below the version
				// button, shifted 6 dp left and 8 dp down.
				PopupWindow popupWindow = new PopupWindow(contentView, DisplayUtils.dp(143), DisplayUtils.dp(35), true);
				TextView popupText = (TextView) contentView.findViewById(R.id.tv_popup_check_version);
				popupText.setText(getString(R.string.check_version) + " " + versionName);
				// Clicking anywhere in the popup runs a version check, or shows the no-Wi-Fi
				// toast; the popup is dismissed either way.
				contentView.setOnClickListener(clicked -> onCheckVersionClick(popupWindow, clicked));
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// 显示
				popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
				popupWindow.showAsDropDown(mBtnCheckVersion, DisplayUtils.dp(-6), DisplayUtils.dp(8));
				break;

			// Without a callback CleanTasks leaves the totals, so the chart shows what was
			// selected.
			case R.id.btn_bottom_clean:
				// The cleanup is only subscribed here and runs on the computation scheduler.
				// `setState(CLEANING)` then builds the chart at once from `cacheList` and
				// `selectedTotal`, without waiting for deletion to finish.
				startCleanup();
				setState(CLEANING);
				break;

			case R.id.share_button:
				// The screenshot is taken on the main thread at click time, and that same bitmap
				// is used for both share targets in the dialog.
				showShareDialog(captureScreenshot());
				break;
		}
	}

	private void startCleanup() {
		// `subscribe()` is called without consumers; only the side effects of `cleanSelected`
		// matter.
		Flowable<Object> flowable = Flowable.create(this::cleanSelected, BackpressureStrategy.BUFFER);
		flowable.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe();
	}

	/**
	 * Each case switches the status bar colour and which root layout is visible. `SCANNING` also
	 * records `scanStartTime`, which `onScanFinished` uses to keep the scan screen up long enough.
	 * `RESULT` stops the animation, which needs the `Timer` created by an earlier `SCANNING`.
	 * `NOTHING_FOUND` and `NO_WECHAT` only show a toast and leave the current views as they are.
	 */
	public void setState(int state) {
		this.state = state;
		switch (state) {
			case SCANNING:
				DisplayUtils.setStatusBarColor(this, R.color.scanning_background);
				mRootRlScanning.setVisibility(View.VISIBLE);
				mRootRlResult.setVisibility(View.GONE);
				mRootRlShare.setVisibility(View.GONE);
				startScanAnimation();
				scanStartTime = System.currentTimeMillis();
				break;
			case RESULT:
				DisplayUtils.setStatusBarColor(this, R.color.all_background);
				stopScanAnimation();
				mRootRlResult.setVisibility(View.VISIBLE);
				mRootRlScanning.setVisibility(View.GONE);
				mRootRlShare.setVisibility(View.GONE);
				setupResultView();
				break;
			case CLEANING:
				DisplayUtils.setStatusBarColor(this, R.color.scanning_background);
				mRootRlResult.setVisibility(View.GONE);
				mRootRlScanning.setVisibility(View.GONE);
				mRootRlShare.setVisibility(View.VISIBLE);
				refreshChart();
				break;
			case NOTHING_FOUND:
				DisplayUtils.showToast(this,getString(R.string.nothing_to_clean));
				break;
			case NO_WECHAT:
				DisplayUtils.showToast(this,getString(R.string.wechat_uninstalled));
				break;

		}
	}

	/**
	 * The needle turns 3600° every 10 s with a linear interpolator, which is a steady 360° per
	 * second, repeated forever. Each of the five alpha animators fades its image from 0 up to 1
	 * and back to 0 over 300 ms. They are passed in order 5 to 1 to `AnimationTask`, which the
	 * `Timer` runs first after 300 ms and then every 1000 ms.
	 */
	private void startScanAnimation() {
		/* 旋转的指针动画 */
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 3600f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(10000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);

		/* 抬眼镜头的闪烁动画 */
		List<Animator> animators = new ArrayList<>();
		ValueAnimator animator5 = ObjectAnimator.ofFloat(mSvImage5,"alpha",
				0f,0.5f,0.6f,0.7f,0.8f,0.9f,1f,0.9f,0.8f,0.7f,0.6f,0.5f,0f);
		animator5.setDuration(300);
		ValueAnimator animator4 = ObjectAnimator.ofFloat(mSvImage4,"alpha",
				0f,0.5f,0.6f,0.7f,0.8f,0.9f,1f,0.9f,0.8f,0.7f,0.6f,0.5f,0f);
		animator4.setDuration(300);
		ValueAnimator animator3 = ObjectAnimator.ofFloat(mSvImage3,"alpha",
				0f,0.5f,0.6f,0.7f,0.8f,0.9f,1f,0.9f,0.8f,0.7f,0.6f,0.5f,0f);
		animator3.setDuration(300);
		ValueAnimator animator2 = ObjectAnimator.ofFloat(mSvImage2,"alpha",
				0f,0.5f,0.6f,0.7f,0.8f,0.9f,1f,0.9f,0.8f,0.7f,0.6f,0.5f,0f);
		animator2.setDuration(300);
		ValueAnimator animator1 = ObjectAnimator.ofFloat(mSvImage1,"alpha",
				0f,0.5f,0.6f,0.7f,0.8f,0.9f,1f,0.9f,0.8f,0.7f,0.6f,0.5f,0f);
		animator1.setDuration(300);
		animators.add(animator5);
		animators.add(animator4);
		animators.add(animator3);
		animators.add(animator2);
		animators.add(animator1);
		TimerTask task = new AnimationTask(this,animators);
		timer = new Timer();
		mSvImageNeedle.startAnimation(rotateAnimation);
		timer.schedule(task,300,1000);
	}

	/**
	 * Requires an earlier `startScanAnimation`, because `timer` is only assigned there.
	 */
	private void stopScanAnimation() {
		mSvImageNeedle.clearAnimation();
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/* =============================== Share =========================== */

	public void shareToMoments(Bitmap bitmap) {
		// Shares the bitmap as image data to WeChat Moments through ShareSDK.
		// `MomentsShareListener` receives the platform callbacks.
		Platform.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
		sp.setImageData(bitmap);
		Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
		moments.setPlatformActionListener(new MomentsShareListener(this));
		moments.share(sp);
	}

	public void shareToWechat(Bitmap bitmap) {
		// Does the same as `shareToMoments`, but for a WeChat chat, with `WechatShareListener`
		// receiving the callbacks.
		Platform.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImageData(bitmap);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new WechatShareListener(this));
		wechat.share(sp);
	}

	/* =============================== Share end =========================== */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHomeItemCheckBoxClick(EventWrapper eventWrapper) {
		if (eventWrapper.eventType == EventType.HOME_ITEM_CHECKBOX_CLICK_DOWN) {
			MediaEntity mediaEntity = (MediaEntity) eventWrapper.obj;
			if (mediaEntity.isChecked) {
				selectedTotal += mediaEntity.length;
			} else {
				selectedTotal -= mediaEntity.length;
			}
		} else if (eventWrapper.eventType == EventType.RE_CALCULATE_SIZE_HOME_BUTTON) {
			selectedTotal = 0;
			for (int i = 0; i < 2; i++) {
				CacheEntity cacheEntity = cacheList.get(i);
				if (cacheEntity.isChecked) {
					selectedTotal += cacheEntity.sum;
				}
			}
			for (int j = 2; j < 6; j++) {
				CacheEntity cacheEntity = cacheList.get(j);
				selectedTotal += cacheEntity.selectedSum;
			}
		}
		updateCleanButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before `setState`, because `setState` touches them. The scanning screen
		// and animation start even while the permission dialog is showing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		context = this;

		ButterKnife.bind(this);

        // Registered before any scan starts, so checkbox and recalculate events can reach
        // `onHomeItemCheckBoxClick`.
        EventBus.getDefault().register(this);
		setState(SCANNING);

		if (PermissionUtils.isPermissionRequired() && !PermissionUtils.hasPermissions(context)) {
			// Has no permission and permission request is required
			showPermissionDialog();
		} else {
			ShareSDK.initSDK(this);
			startScan();
		}
	}

	private void showPermissionDialog() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_permission_dialog, null);
		// The dialog cannot be cancelled, so the user must either exit through `onExitClick` or
		// grant through `onGrantClick`.
		AlertDialog dialog = new AlertDialog.Builder(context, R.style.wrapper_dialog).setView(contentView).setCancelable(false).create();

		contentView.findViewById(R.id.permission_dialog_cancel).setOnClickListener(this::onExitClick);
		contentView.findViewById(R.id.permission_dialog_grant).setOnClickListener(clicked -> onGrantClick(dialog, clicked));
		dialog.show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void requestPermissions() {
		// Asks for read-external-storage and read-phone-state together. The outcome goes to
		// `PermissionCallback`.
		PermissionUtils.requestPermissions(this, REQ_CODE_PERMISSION,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},
				new PermissionCallback(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only shows a toast and schedules a reset after 3000 ms. A second
		// press before that reset reaches `super` and exits. Example: presses at 0 s and 2 s exit;
		// presses at 0 s and 4 s show the toast twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && backPressCount < MIN_EXIT_COUNT) {
			backPressCount++;
			Toast.makeText(context, R.string.on_key_back_pressed_toast, Toast.LENGTH_SHORT).show();
			handler.postDelayed(this::resetBackPressCount, DELAY_TIME);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void resetBackPressCount() {
		backPressCount = 0;
	}

	@Override
	public void onProgress(long bytesFound) {
		// Locking on the activity makes the read-modify-write of `totalSize` atomic across
		// concurrent callers. The text refresh is posted to the main thread and reads whatever
		// total is current when it runs.
		synchronized (this) {
			totalSize += bytesFound;
			handler.post(this::refreshScanningText);
		}
	}

	void refreshScanningText() {
		updateScanningText(FileUtils.getFormattedSize(context, totalSize));
	}

	@Override
	public void onResume() {
		super.onResume();
		// When `pendingResume` is set, permissions are checked again on return. If they are
		// granted the SDK starts and the scan begins; otherwise the activity finishes. The flag is
		// cleared so this happens only once.
		if (pendingResume) {
			if (PermissionUtils.hasPermissions(context)) {
				ShareSDK.initSDK(context);
				startScan();
			} else {
				finish();
			}
			pendingResume = false;
		} else if (wechatDir != null && wechatDir.exists() && state != SCANNING && state != NOTHING_FOUND) {
			// 有文件夹且不在扫描界面时重新计算选中大小
			this.selectedTotal = 0;
			for (int i = 0; i < 2; i++) {
				CacheEntity cacheEntity = cacheList.get(i);
				if (cacheEntity.isChecked) {
					selectedTotal += cacheEntity.sum;
				}
			}
			int unCheckedCount = 0;
			for (int j = 2; j < 6; j++) {
				CacheEntity cacheEntity = cacheList.get(j);
				selectedTotal += cacheEntity.selectedSum;
				// 全选检测
				if (!cacheEntity.isChecked) {
					unCheckedCount++;
				}
			}
			// The second header shows all-checked only when every entry from 2 to 5 is checked.
			// Example: one unchecked entry gives `unCheckedCount` 1, so the flag is false.
			headers.get(1).isHeaderChecked = unCheckedCount == 0;
			updateCleanButton();
			if (this.resultAdapter != null) {
				this.resultAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Target of the delayed post in `onScanFinished`.
	 */
	void onScanDone() {
		setState(RESULT);
	}

	void onHeaderClick(StickyListHeadersListView listView, View headerView, int position, long headerId, boolean currentlySticky) {
		// toggle expand and collapse
		ImageView imageView = (ImageView) headerView.findViewById(R.id.header_arrow);
		// The header id is used as an index into `headers`, so only the two ids from
		// `buildHeaders` are valid.
		HeaderEntity headerEntity = headers.get((int) headerId);
		if (mLvResult.isHeaderCollapsed(headerId)) {
			mLvResult.expand(headerId);
			headerEntity.isExpanded = true;
		} else {
			mLvResult.collapse(headerId);
			headerEntity.isExpanded = false;
		}
		// The arrow's selected state follows `isExpanded`, so the drawable can show the expanded
		// or collapsed arrow.
		imageView.setSelected(headerEntity.isExpanded);
	}

	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows 0 and 1 have no detail screen. Their checkbox is clicked programmatically, so its
		// own handler and events run exactly as they would for a direct tap.
		if (position < 2) {
			View checkBox = view.findViewById(R.id.children_checkbox);
			checkBox.performClick();
		} else {
			// The row position is used directly as the `cacheList` index, so list rows must stay
			// in the order `onScanFinished` builds.
			CacheEntity cacheEntity = cacheList.get(position);
			if (cacheEntity == null) {
				return;
			}
			Intent intent = null;
			String title = cacheEntity.title;
			// Titles equal to entries 3 or 5 are cast to `ListEntity` and opened in
			// `ShowListActivity`. Entries 2 or 4 are cast to `GridEntity` and opened in
			// `ShowGridActivity`. An empty entity only shows a toast. Any other title leaves
			// `intent` null, and nothing opens.
			if (TextUtils.equals(childTitles[3], title) ||
					TextUtils.equals(childTitles[5], title)) {
				ListEntity listEntity = (ListEntity) cacheEntity;
				if (listEntity.headerEntityList.size() == 0) {
					TastyToast.makeText(context, getString(R.string.item_already_clean), TastyToast.LENGTH_SHORT, TastyToast.CONFUSING).show();
					return;
				}
				intent = new Intent(context, ShowListActivity.class);
				// Posted sticky so the activity about to start can still receive the entity after
				// it registers with EventBus.
				EventBus.getDefault().postSticky(cacheEntity);
			} else if (TextUtils.equals(childTitles[2], title) ||
					TextUtils.equals(childTitles[4], title)) {
				GridEntity gridEntity = (GridEntity) cacheEntity;
				int size = gridEntity.headerEntityList.size();
				if (size == 0) {
					TastyToast.makeText(context, getString(R.string.item_already_clean), TastyToast.LENGTH_SHORT, TastyToast.CONFUSING).show();
					return;
				}
				intent = new Intent(context, ShowGridActivity.class);
				EventBus.getDefault().postSticky(cacheEntity);
			}
			if (intent != null) {
				startActivity(intent);
				// 动画切换
				overridePendingTransition(R.anim.next_in, R.anim.next_out);
			}
		}
	}

	/**
	 * Starts `CleanerService` and replaces `cacheList` with an empty list before any loader runs,
	 * so `onScanFinished` fills a fresh list. Without a WeChat folder it switches straight to
	 * `NO_WECHAT`.
	 */
	final void startScan() {
		startService(new Intent(this, CleanerService.class));
		this.cacheList = new ArrayList<>();
		childTitles = WeChatCleaner.getAppContext().getResources().getStringArray(R.array.childern_title);
		wechatDir = FileUtils.getWechatDir();
		if(wechatDir != null && wechatDir.exists()) {
			startRxScan();
		} else {
			setState(NO_WECHAT);
		}


		// The version check and the package scan depend only on Wi-Fi, whether or not a WeChat
		// folder was found.
		if (NetworkUtils.isWifiConnected(this)) {
			requestVersion();
			scanPackages();
		}
	}

	private void scanPackages() {
		PackageScanner scanner = new PackageScanner();
		// 不处理返回结果
		scanner.setCallback((boolean hasRecommend, RecommendEntity recommendEntity) -> { });
		scanner.start();
	}

	void onCheckVersionClick(PopupWindow popupWindow, View contentView) {
		if (NetworkUtils.isWifiConnected(context)) {
			// Counts this manual request before sending it, so `onVersionResult` knows a "no
			// update" toast is wanted.
			updateCheckCount++;
			requestVersion();
		} else {
			TastyToast.makeText(context, getString(R.string.wifi_enabled_false), TastyToast.LENGTH_SHORT, TastyToast.ERROR).show();
		}
		popupWindow.dismiss();
	}

	private void requestVersion() {
		// A new checker is made for every request, and its result is delivered to
		// `onVersionResult`.
		VersionChecker checker = new VersionChecker();
		checker.setListener(this::onVersionResult);
		checker.check();
	}

	void onVersionResult(boolean hasUpdate, VersionResultEntity entity) {
		if (hasUpdate) {
			showUpdateDialog(entity);
		} else {
			// An update dialog is shown for every result that has an update. The "no update" toast
			// uses up one pending manual request; with a count of 2, two such results give two
			// toasts.
			if (updateCheckCount > 0) {
				// 有用户点击了按钮才提示
				TastyToast.makeText(context, getString(R.string.no_need_to_update), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS).show();
				updateCheckCount--;
			}
		}
	}

	private void showUpdateDialog(VersionResultEntity entity) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_update_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(this,R.style.transparent_dialog_style)
				.setView(contentView)
				.create();
		TextView titleTextView = (TextView)contentView.findViewById(R.id.update_dialog_title);
		TextView descTextView = (TextView)contentView.findViewById(R.id.update_dialog_desc);

		// The title is formatted with the new version name, and the description text comes
		// straight from the result entity.
		titleTextView.setText(String.format(getString(R.string.update_dialog_title),entity.data.versionName));
		descTextView.setText(entity.data.text);

		contentView.findViewById(R.id.update_dialog_button_confirm).setOnClickListener(clicked -> onDownloadConfirm(entity, dialog, clicked));
		contentView.findViewById(R.id.update_dialog_button_cancel).setOnClickListener(clicked -> dialog.cancel());
		dialog.show();
	}

	void onDownloadConfirm(VersionResultEntity entity, AlertDialog dialog, View view) {

		// The service is started if it is not already running. startService is asynchronous, so
		// it may not be up yet; it still gets the download because the event is posted sticky.
		if (!ServiceUtils.isServiceRunning(CleanerService.class)) {
			startService(new Intent(context, CleanerService.class));
		}
		// 下载
		EventBus.getDefault().postSticky(new EventWrapper(entity, EventType.DOWNLOAD));
		// The dialog closes only after the download event has been posted.
		dialog.dismiss();
	}

	void onShareCancel(View view) {
		shareDialog.cancel();
	}

	/**
	 * The toast appears before the share call and is not tied to whether the share succeeds.
	 */
	void onShareWechatClick(Bitmap bitmap, View view) {
		TastyToast.makeText(context, getString(R.string.share_to_wechat), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS).show();
		shareToWechat(bitmap);
	}

	void onShareMomentsClick(Bitmap bitmap, View view) {
		TastyToast.makeText(context, getString(R.string.share_to_wechat_friends), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS).show();
		shareToMoments(bitmap);
	}

	/**
	 * Each call inflates a new dialog and replaces `shareDialog`. Both share buttons keep the same
	 * bitmap through their lambdas.
	 */
	private void showShareDialog(Bitmap bitmap) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_share_dialog, null);

		contentView.findViewById(R.id.share_button_cancel).setOnClickListener(this::onShareCancel);
		contentView.findViewById(R.id.rl_root_share_wechat).setOnClickListener(clicked -> onShareWechatClick(bitmap, clicked));
		contentView.findViewById(R.id.rl_root_share_wechat_friends).setOnClickListener(clicked -> onShareMomentsClick(bitmap, clicked));
		shareDialog = new AlertDialog.Builder(context, R.style.wrapper_dialog).setView(contentView).create();
		shareDialog.show();
	}

	void onExitClick(View view) {
		finish();
	}

	void onGrantClick(AlertDialog dialog, View view) {

		// The request is sent before the dialog closes, and the result arrives through
		// `PermissionCallback`.
		requestPermissions();
		dialog.dismiss();
	}

	/**
	 * Adds the six entities in the fixed order the index loops rely on. `selectedTotal` starts
	 * from the friends and image `selectedSum` values only. If something was found, it saves the
	 * list and then waits until at least `DELAY_TIME` has passed since scanning began. Example: a
	 * 1200 ms scan posts `onScanDone` after 1800 ms, while a 4000 ms scan switches to `RESULT` at
	 * once.
	 */
	final void onScanFinished() {
		cacheList.add(friendsCache);
		selectedTotal += friendsCache.selectedSum;

		cacheList.add(imageCache);
		selectedTotal += imageCache.selectedSum;
		cacheList.add(fileCache);
		cacheList.add(voiceCache);
		cacheList.add(videoCache);
		cacheList.add(otherCache);
		
		// With nothing found, only the toast from NOTHING_FOUND is shown, the scanning screen
		// stays up and the list is not saved.
		if (totalSize == 0) {
			setState(NOTHING_FOUND);
			return;
		}
		CacheUtils.save(cacheList);
		
		long current = System.currentTimeMillis();
		long delta = current - scanStartTime;
		if (delta > DELAY_TIME) {
			setState(RESULT);
		} else {
			long delay = DELAY_TIME - delta;
			handler.postDelayed(this::onScanDone, delay);
		}
	}

	/**
	 * Runs on the computation scheduler. Entities that have a `fileList` delete each existing
	 * file, but only when the entity is checked. Entities without one are passed to `CleanTasks`
	 * by `childrenType`: picture and video as grids, voice and file as lists, each with a null
	 * callback. Any other type is skipped.
	 */
	void cleanSelected(FlowableEmitter<Object> flowableEmitter) throws Exception {
		for (CacheEntity cacheEntity : cacheList) {
			// 按勾选状态删除其文件
			if (cacheEntity.fileList != null) {
				if (cacheEntity.isChecked) {
					for (File file : cacheEntity.fileList) {
						if (file.exists()) {
							// 快速清理文件
							file.delete();
						}
					}
				}
			} else {
				if (cacheEntity.childrenType == PIC_TYPE || cacheEntity.childrenType == VIDEO_TYPE) {
					CleanTasks.cleanGrid((GridEntity) cacheEntity,null);
				} else if (cacheEntity.childrenType == VOICE_TYPE
						|| cacheEntity.childrenType == FILE_TYPE){
					CleanTasks.cleanList((ListEntity) cacheEntity,null);
				}
			}

			flowableEmitter.onComplete();
		}
	}

}
