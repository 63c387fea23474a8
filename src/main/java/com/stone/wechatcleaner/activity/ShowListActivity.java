/*
 * Shows the files of one cleaning category as a flat list under collapsible sticky headers, lets
 * the user pick files to delete and opens a tapped file in an outside viewer. initData takes the
 * ListEntity posted as a sticky EventBus event and keeps its section flags, headers and media
 * list. initViews hands those lists to ListAdapter and wires the title checkbox and the bottom
 * button, so all of them share one state. Adapter check changes return as EventWrapper events that
 * keep selectedSum and the title box in step, and the bottom button passes the entity to
 * CleanTasks.cleanList.
 */
package com.stone.wechatcleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.adapter.ListAdapter;
import com.stone.wechatcleaner.util.CleanTasks;
import com.stone.wechatcleaner.util.FileUtils;
import com.stone.wechatcleaner.util.SimpleAnimExecutor;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.EventWrapper;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.ListEntity;
import com.stone.wechatcleaner.entity.MediaEntity;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/*
 * ListView页面
 */
public class ShowListActivity extends BaseActivity {

    @BindView(R.id.sticky_listview)
    ExpandableStickyListHeadersListView mListView;
    @BindView(R.id.btn_bottom_clean)
    Button mButtonClean;
    @BindView(R.id.rl_root_back)
    RelativeLayout mRlRootBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.checkbox_title)
    CheckBox mCheckBoxTitle;


    Context context;
    ListAdapter adapter;
    /**
     * Its selectedSum holds the byte total of the checked items and drives the bottom button's
     * text and state.
     */
    private ListEntity listEntity;
    List<HeaderEntity> headerEntities;
    List<MediaEntity> mediaEntities;
    private List<Integer> sectionFlags;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_showlist);

        // Binding must follow setContentView, since it looks up the annotated views in the layout
        // just set.
        ButterKnife.bind(this);

        context = this;

        // A sticky ListEntity must be posted before this activity opens; otherwise this is null
        // and the lines below fail.
        listEntity = EventBus.getDefault().getStickyEvent(ListEntity.class);
        sectionFlags = listEntity.sectionFlag;
        headerEntities = listEntity.headerEntityList;
        mediaEntities = listEntity.mediaEntityList;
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
        updateBottomButton();

        //标题
        mTvTitle.setText(listEntity.title);
        mCheckBoxTitle.setChecked(listEntity.isChecked);
        mCheckBoxTitle.setOnClickListener(new View.OnClickListener() { //第一级
            @Override
            public void onClick(final View v) {
                // The box has already toggled when onClick runs, so this is the state to push down
                // to every header and item.
                boolean checked = mCheckBoxTitle.isChecked();
                listEntity.isChecked = checked;
                for (HeaderEntity headerEntity : headerEntities) {
                    headerEntity.isHeaderChecked = checked;
                }
                for (MediaEntity mediaEntity : mediaEntities) {
                    // Only items whose state changes adjust selectedSum. With items of 100 and 300
                    // bytes where the first is checked (sum 100), checking all adds 300 for 400,
                    // and unchecking all then subtracts both for 0.
                    if (mediaEntity.isChecked != checked) {
                        mediaEntity.isChecked = checked;
                        updateSelectedSize(mediaEntity);
                    }
                }

                updateBottomButton();
                // Redraws the rows so every item checkbox shows the new state.
                adapter.notifyDataSetChanged();
            }

        });

        //返回
        mRlRootBack.setOnClickListener(this);
        //ListView
        adapter = new ListAdapter(sectionFlags, headerEntities, mediaEntities);
        mListView.setAdapter(adapter);
        mListView.setAnimExecutor(new SimpleAnimExecutor());
        mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView view = (ImageView) header.findViewById(R.id.header_arrow);
                // headerId is used as an index into headerEntities, so the adapter must give each
                // header its position in that list as its id.
                HeaderEntity headerEntity = headerEntities.get((int) headerId);
                if (mListView.isHeaderCollapsed(headerId)) {
                    mListView.expand(headerId);
                    headerEntity.isExpanded = true;
                } else {
                    mListView.collapse(headerId);
                    headerEntity.isExpanded = false;
                }
                view.setSelected(headerEntity.isExpanded);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mediaEntities directly, so the adapter's rows must follow that
                // list's order.
                MediaEntity mediaEntity = mediaEntities.get(position);
                File file = new File(mediaEntity.path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The type is derived from the file by FileUtils rather than fixed, so the viewer
                // matches whatever kind of file the row holds.
                String mime = FileUtils.getMimeType(file);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(context, "com.stone.wechatcleaner.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//临时授权
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intent.setDataAndType(fileUri, mime);
                startActivity(intent);
            }
        });
    }

    /*
     * 点击底部“清空”按钮
     */
    private void startClean() {
        CleanTasks.cleanList(listEntity, new ListCleanCallback(this));
    }

    /*
     * 更新底部按钮文本和状态
     */
    final void updateBottomButton() {
        mButtonClean.setText(String.format(getString(R.string.btn_bottom_confirm_text),
                FileUtils.formatSize(listEntity.selectedSum)));

        // Zero selected bytes disables clicks and shows the disabled background; any other total
        // enables the button.
        if (listEntity.selectedSum == 0) {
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
        // Reads isChecked as the new state: checked adds the length and unchecked subtracts it.
        // For example, 1000 plus a 512-byte item becoming checked gives 1512.
        if (mediaEntity.isChecked) {
            listEntity.selectedSum += mediaEntity.length;
        } else {
            listEntity.selectedSum -= mediaEntity.length;
        }
    }

    final void onCleanFinished() {}

    /*===========================EventBus===========================*/

    /**
     * 接收EventBus事件
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBoxClick(EventWrapper wrapper) {
        // Runs on the main thread because it changes views. The two item-level events carry the
        // MediaEntity whose box changed. The header-status event carries a Boolean copied to the
        // title box and isChecked; setChecked does not fire the click listener above, so it does
        // not cascade to the items.
        if (wrapper.eventType == EventType.SECOND_HEADER_CHECKBOX) {
            updateSelectedSize((MediaEntity) wrapper.obj);
            updateBottomButton();
        } else if (wrapper.eventType == EventType.HEADER_CHECKBOX_CHECK_STATUS) {
            Boolean allChecked = (Boolean) wrapper.obj;
            mCheckBoxTitle.setChecked(allChecked);
            listEntity.isChecked = allChecked;
        } else if (wrapper.eventType == EventType.LIST_ITEM_CHECKBOX) {
            updateSelectedSize((MediaEntity) wrapper.obj);
            updateBottomButton();
        }
    }
}
