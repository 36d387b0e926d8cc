/*
 * Fragment that shows up to a fixed number of information messages, optionally limited to one
 * category, as clickable rows. onCreate reads the arguments set by newInstance. onViewCreated
 * caches the views and starts an asynchronous message update while a progress bar shows. Whether
 * the update completes or fails, the callback switches to the UI thread, hides the progress bar
 * and lists the locally stored messages, or shows the empty layout if there are none. Tapping a
 * row opens that message's view by id.
 */
package jp.quavalor.appbox.marketing.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtilsAsync;
import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;

/**
 * インフォメーション画面 Fragment
 */
public class AppboxInfoSectionFragment extends Fragment implements AppboxAsyncCallback<Boolean> {

    /** 表示件数キー */
    private final static String KEY_ITEM_COUNT  = "KEY_ITEM_COUNT";
    /** カテゴリキー */
    private final static String KEY_CATEGORY_NAME  = "KEY_CATEGORY_NAME";

    /** インフレータ */
    private LayoutInflater inflater;
    /** 対象View */
    private View rootView;
    /** プログレスバー */
    private ProgressBar progressBar;
    /** [なし] View */
    private View emptyLayout;
    /** アイテム件数 */
    private int itemCount;
    /**categoryName */
    private String categoryName;

    /**
     * クリック
     * @param message メッセージ
     */
    public static void onMessageClick(final AppboxInfoSectionFragment fragment, final AppboxMessage message, final View v) {
        // The fragment must be attached here, because requireContext throws otherwise.
        AppboxMarketingUiUtils.showMessageView(fragment.requireContext(), message.id);
    }

    /**
     * アイテムビューの生成
     * @param message メッセージ
     * @return アイテムView
     */
    private View createItemView(final ViewGroup parent, final AppboxMessage message) {
        // Each row is inflated with the container as its parent for layout parameters but is not
        // attached, and showInfoList adds it.
        final View view = inflater.inflate(R.layout.appbox_marketing_info_list_row_telretor, parent, false);
        ((TextView)view.findViewById(R.id.appbox_info_list_title)).setText(message.title);
        ((TextView)view.findViewById(R.id.appbox_info_list_time)).setText(AppboxMarketingUtils.getFriendlyTime(requireContext(), message.sentTime));
        view.setOnClickListener(v -> onMessageClick(this, message, v));
        return view;
    }

    /**
     * インスタンスの生成
     */
    public static AppboxInfoSectionFragment newInstance(final int itemCount, final String categoryName) {
        // Both values travel as arguments, so they survive re-creation, and onCreate rejects a
        // missing bundle or a count of 0.
        final Bundle args = new Bundle();
        args.putInt(KEY_ITEM_COUNT, itemCount);
        args.putString(KEY_CATEGORY_NAME, categoryName);
        final AppboxInfoSectionFragment fragment = new AppboxInfoSectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * インフォメーションの表示
     * 項目数分有れば制限する
     * カテゴリーの指定
     */
    private void showInfoList(){
        final ViewGroup container = rootView.findViewById(R.id.appbox_section_message_container);
        final List<AppboxMessage> lst;
        // A null category uses the overload that takes no category argument.
        if (categoryName == null){
            lst = AppboxMarketingUtils.getAppboxAllMessages(requireContext());
        } else {
            lst = AppboxMarketingUtils.getAppboxAllMessages(requireContext(),categoryName);
        }
        if(lst.isEmpty()){
            //アイテムがない場合
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        for (int i = 0;i<lst.size();i++){
            final AppboxMessage message = lst.get(i);
            container.addView(createItemView(container, message));
            // The loop stops after itemCount rows. For example, with itemCount 3 and 10 messages,
            // rows for indices 0, 1 and 2 are added, and if there are fewer messages than
            // itemCount, all of them are added.
            if(i == itemCount-1){
                break;
            }
        }
    }

    /**
     * リクエストを投げる
     */
    private void triggerRequest(){
        // The progress bar shows and the empty layout is hidden while the update runs, and both
        // callbacks then hide the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        AppboxMarketingUtilsAsync.updateMessages(requireContext(), this);
    }

    @Override
    public void onComplete(final Boolean aBoolean) {
        // The callback may arrive off the UI thread, so the view work is posted to it.
        AppboxCoreUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A detached fragment has no context, and returning here keeps requireContext from
                // throwing inside showInfoList.
                if(getContext() == null){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                showInfoList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if(bundle == null){
            throw new IllegalArgumentException("アイテム数を指定してください");
        }
        // A missing count defaults to 0, which the check below rejects.
        itemCount = bundle.getInt(KEY_ITEM_COUNT, 0);
        categoryName = bundle.getString(KEY_CATEGORY_NAME);

        if(itemCount == 0){
            throw new IllegalArgumentException("アイテム数に０以上を指定してください");
        }
        // The inflater is taken from the context here because createItemView uses it later,
        // outside onCreateView.
        inflater = LayoutInflater.from(requireContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appbox_marketing_info_section_fragment, container, false);
    }


    @Override
    public void onError(AppboxError appboxError) {
        // A failed update still shows whatever messages are stored locally.
        AppboxCoreUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getContext() == null){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                showInfoList();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be cached before triggerRequest, which uses progressBar and emptyLayout,
        // and before either callback runs.
        this.rootView = view;
        this.progressBar = view.findViewById(R.id.appbox_marketing_progressbar);
        this.emptyLayout = rootView.findViewById(R.id.appbox_marketing_info_section_empty_layout);
        triggerRequest();
    }
}
