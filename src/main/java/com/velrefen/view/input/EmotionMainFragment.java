/*
 * A fragment that pairs a text input bar with an emoji panel. When its view is created it reads
 * two flags from args, sets up the bar's views, and builds an EmotionKeyboard that links the
 * panel, a content view, an EditText and the emoji button. Emoji taps go through
 * GlobalOnItemClickManagerUtils into either the bar's own EditText or the bound content view,
 * depending on BIND_TO_EDIT. Callers must call bindToContentView, bindEditTextWatcher and
 * bindSendEvent before the view is created, because onCreateView reads the values they store.
 * Pages in the ViewPager and the tab strip below it are built from the same fragments list, and
 * the selected tab index is mirrored in SharedPreferences.
 */
package com.velrefen.view.input;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.fragment.BaseFragment;
import com.velrefen.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情主界面Fragment
 */
public class EmotionMainFragment extends BaseFragment {

    /**
     * SharedPreferences key holding the index of the selected tab, read back to find which tab to
     * clear when another is tapped.
     */
    private static final String CURRENT_POSITION_FLAG = "CURRENT_POSITION_FLAG";
    public static final String HIDE_BAR_EDIT_AND_BTN = "hide bar's editText and btn";
    public static final String BIND_TO_EDIT = "bind_to_edit";

    private Button bar_btn_send;

    private EditText bar_edit_text;
    private ImageView bar_image_add_btn;
    private LinearLayout rl_editbar_bg;

    private EmotionKeyboard mEmotionKeyboard;
    private RecyclerView recyclerViewHorizontal;
    private NoHorizontalScrollerViewPager viewPager;
    private HorizontalRecyclerViewAdapter horizontalRecyclerViewAdapter;

    private int currentPosition = 0;
    private TextWatcher textWatcher = null;

    private OnSend onsend = null;

    /**
     * Set from the BIND_TO_EDIT argument; when false, the content view takes emoji input and must
     * be an EditText.
     */
    private boolean isBindToBarEditText = true;

    private boolean isHidenBarEditTextAndBtn = false;

    private View contentView;

    /**
     * Steps run in a fixed order. initView must run before the keyboard is built and before
     * initListener, which use the views it finds. The content view must already be bound; when
     * BIND_TO_EDIT is false it is cast to EditText, so any other kind of view throws
     * ClassCastException. In that case the content view is also passed to bindToEditText a second
     * time after the keyboard is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_emotion, container, false);
        isHidenBarEditTextAndBtn = args.getBoolean(HIDE_BAR_EDIT_AND_BTN);
        isBindToBarEditText = args.getBoolean(BIND_TO_EDIT);
        initView(view);
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(view.findViewById(R.id.ll_emotion_layout))//绑定表情面板
                .bindToContent(contentView)//绑定内容view
                .bindToEditText(isBindToBarEditText ? (EditText) view.findViewById(R.id.bar_edit_text) : (EditText) contentView)//判断绑定那种EditView
                .bindToEmotionButton(view.findViewById(R.id.emotion_button))//绑定表情按钮
                .build();

        initListener();
        initDatas();
        GlobalOnItemClickManagerUtils globalOnItemClickManager = GlobalOnItemClickManagerUtils.getInstance(getActivity());
        if (isBindToBarEditText) {
            globalOnItemClickManager.attachToEditText(bar_edit_text);
        } else {
            globalOnItemClickManager.attachToEditText((EditText) contentView);
            mEmotionKeyboard.bindToEditText((EditText) contentView);
        }

        return view;
    }

    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * The hidden mode hides the edit box, the add button and the send button and paints the bar
     * black. The visible mode shows only the edit box and the send button and leaves the add
     * button as the layout defines it.
     */
    protected void initView(View view) {
        viewPager = view.findViewById(R.id.vp_emotionview_layout);
        recyclerViewHorizontal = view.findViewById(R.id.recyclerview_horizontal);
        bar_edit_text = view.findViewById(R.id.bar_edit_text);
        bar_image_add_btn = view.findViewById(R.id.bar_image_add_btn);
        bar_btn_send = view.findViewById(R.id.bar_btn_send);
        rl_editbar_bg = view.findViewById(R.id.rl_editbar_bg);

        if (isHidenBarEditTextAndBtn) {
            bar_edit_text.setVisibility(View.GONE);
            bar_image_add_btn.setVisibility(View.GONE);
            bar_btn_send.setVisibility(View.GONE);
            rl_editbar_bg.setBackgroundColor(0xFF000000);
        } else {
            bar_edit_text.setVisibility(View.VISIBLE);
            bar_btn_send.setVisibility(View.VISIBLE);
            rl_editbar_bg.setBackgroundResource(R.drawable.edit_input);
        }
    }

    /**
     * The send button hands the current text to the OnSend callback and then clears the box, even
     * when no callback is bound. The text watcher is attached only if it was bound before this
     * runs; a later bindEditTextWatcher call has no effect on this view.
     */
    protected void initListener() {
        bar_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onsend != null) {
                    onsend.send(bar_edit_text.getText().toString());
                }
                bar_edit_text.setText(null);
            }
        });

        if (textWatcher != null) {
            bar_edit_text.addTextChangedListener(textWatcher);
        }
    }

    /**
     * 绑定监听
     */
    public void bindEditTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * 设置发送事件
     */
    public void bindSendEvent(OnSend onsend) {
        this.onsend = onsend;
    }

    List<Fragment> fragments = new ArrayList<>();

    /**
     * One tab model is made per page: the first gets the default icon and starts selected, each
     * later one gets the plus icon. The stored index is reset to 0 here, so it agrees with the tab
     * marked selected.
     */
    protected void initDatas() {
        replaceFragment();
        List<ImageModel> imageModels = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0) {
                ImageModel imageModel = new ImageModel();
                imageModel.icon = getResources().getDrawable(R.drawable.ic_emotion);//为默认图标
                imageModel.flag = "经典笑脸";
                imageModel.isSelected = true;
                imageModels.add(imageModel);
            } else {
                ImageModel imageModel = new ImageModel();
                imageModel.icon = getResources().getDrawable(R.drawable.ic_plus);
                imageModel.flag = "其他笑脸" + i;
                imageModel.isSelected = false;
                imageModels.add(imageModel);
            }

        }
        currentPosition = 0;

        SharedPreferencesUtils.setInteger(getActivity(), CURRENT_POSITION_FLAG, currentPosition);

        horizontalRecyclerViewAdapter = new HorizontalRecyclerViewAdapter(getActivity(), imageModels);

        recyclerViewHorizontal.setHasFixedSize(true);
        recyclerViewHorizontal.setAdapter(horizontalRecyclerViewAdapter);
        recyclerViewHorizontal.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));

        //设置底部单击事件,切换界面
        horizontalRecyclerViewAdapter.setOnClickItemListener(new HorizontalRecyclerViewAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(View view, int position, List<ImageModel> imageModels) {
                int temp = SharedPreferencesUtils.getInteger(getActivity(), CURRENT_POSITION_FLAG, 0);
                imageModels.get(temp).isSelected = false;
                currentPosition = position;
                imageModels.get(currentPosition).isSelected = true;

                SharedPreferencesUtils.setInteger(getActivity(), CURRENT_POSITION_FLAG, currentPosition);
                horizontalRecyclerViewAdapter.notifyItemChanged(temp);
                horizontalRecyclerViewAdapter.notifyItemChanged(currentPosition);

                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onItemLongClick(View view, int position, List<ImageModel> model) {

            }
        });
    }

    /**
     * 替换Fragment
     */
    private void replaceFragment() {
        // The page comes from FragmentFactory's shared singleton, and the adapter uses the
        // activity's fragment manager rather than this fragment's child manager.
        EmotiomComplateFragment fragment = (EmotiomComplateFragment) FragmentFactory.getSingleFactoryInstance().getFragment(EmotionUtils.EMOTION_CLASSIC_TYPE);
        // A recreated view starts its pages afresh instead of appending to the old ones.
        fragments.clear();
        fragments.add(fragment);
        NoHorizontalScrollerVPAdapter adapter = new NoHorizontalScrollerVPAdapter(getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * 拦截回退事件
     */
    public boolean isInterceptBackPress() {
        return mEmotionKeyboard.interceptBackPress();
    }

    /**
     * Always returns the bar's EditText, even when emoji input goes to the content view.
     */
    public EditText getEditText() {
        return bar_edit_text;
    }

    public Button getButtonSend() {
        return bar_btn_send;
    }

    public interface OnSend {
        void send(String value);
    }
}
