/*
 * Shows the media files of one cleaning category as collapsible groups under sticky headers, and
 * lets the user pick which to delete. initData takes the GridEntity posted as a sticky EventBus
 * event and keeps its header list and grouped map. initViews wires the title checkbox, the bottom
 * button and GridAdapter to those same objects, so the adapter, the checkboxes and the subscribers
 * all share one state. Checks made in the adapter come back as EventWrapper events that keep
 * selectedSum and the title box in step, and the bottom button hands the entity to
 * CleanTasks.cleanGrid.
 */
package com.stone.wechatcleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.adapter.GridAdapter;
import com.stone.wechatcleaner.util.CleanTasks;
import com.stone.wechatcleaner.util.FileUtils;
import com.stone.wechatcleaner.util.SimpleAnimExecutor;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.EventWrapper;
import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.MediaEntity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/*
 * GridView页面
 */
public class ShowGridActivity extends BaseActivity {
    @BindView(R.id.rl_root_back)
    RelativeLayout mRlRootBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.sticky_gridview)
    ExpandableStickyListHeadersListView mListView;
    @BindView(R.id.btn_bottom_clean)
    Button mButtonClean;
    @BindView(R.id.checkbox_title)
    CheckBox mCheckBoxTitle;

    Context context;
    /**
     * Its selectedSum holds the byte total of the checked items and drives the bottom button's
     * text and state.
     */
    private GridEntity mGridEntity;
    GridAdapter mGridAdapter;
    List<HeaderEntity> mHeaderEntities;                 //HeaderView的数据源
    /**
     * Items grouped under a Long key; the same map is given to GridAdapter and walked by the title
     * checkbox.
     */
    Map<Long, List<MediaEntity>> mMediaGroups;          //分组map

    @Override
    protected void initData() {
        // The layout must be set before ButterKnife.bind, which looks up the annotated views in
        // it.
        setContentView(R.layout.activity_showgrid);

        context = this;

        ButterKnife.bind(this);

        // A sticky GridEntity must already be posted when this activity starts; without one this
        // returns null and the next line fails.
        mGridEntity = EventBus.getDefault().getStickyEvent(GridEntity.class);
        mMediaGroups = mGridEntity.sortedTreeMap;
        mHeaderEntities = mGridEntity.headerEntityList;
    }

    @Override
    protected void initViews() {
        //底部按钮
        mButtonClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击底部“清空”按钮
                startClean();
            }
        });
        // Run once here so the button shows the initial total and starts disabled when nothing is
        // selected.
        updateBottomButton();

        //标题
        mTvTitle.setText(mGridEntity.title);
        mCheckBoxTitle.setChecked(mGridEntity.isChecked);
        mCheckBoxTitle.setOnClickListener(new View.OnClickListener() { //第一级
            @Override
            public void onClick(final View v) {
                // The box has already toggled when the click listener runs, so this is the new
                // state to push to every header and item.
                boolean checked = mCheckBoxTitle.isChecked();
                mGridEntity.isChecked = checked;
                for (HeaderEntity headerEntity : mHeaderEntities) {
                    headerEntity.isHeaderChecked = checked;
                }
                for (Map.Entry<Long, List<MediaEntity>> entry : mMediaGroups.entrySet()) {
                    List<MediaEntity> list = entry.getValue();
                    for (MediaEntity mediaEntity : list) {
                        // Only items whose state actually changes touch selectedSum, so nothing is
                        // counted twice. With items of 10 and 20 bytes where only the first is
                        // checked (sum 10), checking all adds just 20 and gives 30.
                        if (mediaEntity.isChecked != checked) {
                            mediaEntity.isChecked = checked;
                            updateSelectedSize(mediaEntity);
                        }
                    }
                }
                updateBottomButton();
                mGridAdapter.notifyDataSetChanged();
            }
        });

        //返回
        mRlRootBack.setOnClickListener(this);
        //ListView
        mGridAdapter = new GridAdapter(mHeaderEntities, mMediaGroups);
        mListView.setAdapter(mGridAdapter);
        mListView.setAnimExecutor(new SimpleAnimExecutor());
        mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView view = (ImageView) header.findViewById(R.id.header_arrow);
                // headerId is used as an index into mHeaderEntities, so the adapter's header ids
                // must be the headers' positions in that list.
                HeaderEntity headerEntity = mHeaderEntities.get((int) headerId);
                if (mListView.isHeaderCollapsed(headerId)) {
                    mListView.expand(headerId);
                    headerEntity.isExpanded = true;
                } else {
                    mListView.collapse(headerId);
                    headerEntity.isExpanded = false;
                }
                // The arrow's selected state mirrors isExpanded, keeping the header image in line
                // with the list after each toggle.
                view.setSelected(headerEntity.isExpanded);
            }
        });
    }

    /*
     * 点击底部“清空”按钮
     */
    private void startClean() {
        CleanTasks.cleanGrid(mGridEntity, new GridCleanCallback(this));
    }


    /*
     * 更新底部按钮文本和状态
     */
    final void updateBottomButton() {
        mButtonClean.setText(String.format(getString(R.string.btn_bottom_confirm_text),
                FileUtils.formatSize(mGridEntity.selectedSum)));
        // A total of zero disables clicks and swaps in the disabled background; any other value
        // re-enables the button.
        if (mGridEntity.selectedSum == 0) {
            mButtonClean.setClickable(false);
            mButtonClean.setBackgroundResource(R.drawable.common_button_background_disable);
        } else {
            mButtonClean.setClickable(true);
            mButtonClean.setBackgroundResource(R.drawable.selector_home_bottom_button_bg);
        }
    }

    /*
     * 独立逻辑模块：更新选中的文件大小
     */
    private void updateSelectedSize(MediaEntity mediaEntity){
        // Expects isChecked to hold the new state already: a checked item adds its length and an
        // unchecked one subtracts it. With selectedSum at 5000, a 2048-byte item becoming checked
        // gives 7048.
        if (mediaEntity.isChecked) {
            mGridEntity.selectedSum += mediaEntity.length;
        } else {
            mGridEntity.selectedSum -= mediaEntity.length;
        }
    }

    final void onCleanFinished() {}

    /*===========================EventBus===========================*/

    /**
     * 接收EventBus事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBoxClick(EventWrapper wrapper) {
        // Runs on the main thread because it changes views. Both item-level events carry the
        // MediaEntity whose box just changed. The header-status event carries a Boolean copied to
        // the title box and isChecked; setChecked does not fire the click listener above, so no
        // cascade to the items runs.
        if (wrapper.eventType == EventType.SECOND_HEADER_CHECKBOX) {
            updateSelectedSize((MediaEntity) wrapper.obj);
            updateBottomButton();
        } else if (wrapper.eventType == EventType.HEADER_CHECKBOX_CHECK_STATUS) {
            Boolean allChecked = (Boolean) wrapper.obj;
            mGridEntity.isChecked = allChecked;
            mCheckBoxTitle.setChecked(allChecked);
        } else if (wrapper.eventType == EventType.GRID_ITEM_CHECKBOX) {
            updateSelectedSize((MediaEntity) wrapper.obj);
            updateBottomButton();
        }
    }

    /**
     * 接收OpenNewActivity事件，打开一个activity
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openNewActivity(EventWrapper wrapper) {
        // Both subscribers take EventWrapper, so every wrapper also reaches this method, which
        // handles only OPEN_NEW_ACTIVITY.
        if (wrapper.eventType == EventType.OPEN_NEW_ACTIVITY) {
            MediaEntity mediaEntity = (MediaEntity) wrapper.obj;
            File file = new File(mediaEntity.path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mime = (mediaEntity.mediaType == 4 ? "image/jpeg" : "video/mp4"); //mediaType 4 为图片
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, "com.stone.wechatcleaner.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//临时授权
            } else {
                fileUri = Uri.fromFile(file);
            }
            intent.setDataAndType(fileUri, mime);
            // Lets the viewer start in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
