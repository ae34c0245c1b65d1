/*
 * Runs the shortcut menu panel: it lists suggested shortcuts and turns a tapped one into a user
 * dictionary entry. On first use (empty provider and no "shortcut_active" flag), initData seeds
 * the provider from the bundled shortcut.ini asset and then sets the flag, so seeding happens
 * once. Tapping a row adds it to the system user dictionary and removes it from both the list and
 * the provider. The compose button opens the system user dictionary settings.
 */
package com.zalvilor.android.keyboard.settingmenu.shortcut;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.FileUtils;
import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.utils.AnalyticsUtils;
import com.zalvilor.android.keyboard.utils.SharedPreferencesUtils;
import com.zalvilor.android.keyboard.utils.TLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShortCutController extends BaseController implements View.OnClickListener,ShortCutAdapter.OnItemClickListener {

    public static final String USER_DICTIONARY_SETTING_ACTION = "android.settings.USER_DICTIONARY_SETTINGS";

    private static final String FILE_SHORTCUT_PATH = "shortcut.ini";

    private ShortCutAdapter mShortcutAdapter;

    private ListView mListView;

    private View mMoreView;

    private ImageView mMoreImageView;

    private String TAG = ShortCutController.class.getSimpleName();

    private TextView mMoreTextView;

    /**
     * 激活
     */
    private boolean mIsActive;

    public ShortCutController(Context context) {
        super(context);
    }

    @Override
    public void initData(Context context) {
        List<ShortCutBean> shortCuts;
        shortCuts = ShortCutProvider.queryAll(context);
        mIsActive = (boolean) SharedPreferencesUtils.get("shortcut_active", false);
        // Seeding needs both conditions. Once the flag is set, removing every shortcut leaves the
        // list empty instead of reseeding it.
        if (shortCuts.size() == 0 && !mIsActive) {
            String[] shortCutsArray = copyAssetAndLoad(context);
            shortCuts = ShortCutProvider.resolver(shortCutsArray);
            ShortCutProvider.insertAll(context,shortCuts);
            SharedPreferencesUtils.put("shortcut_active", true);
        }
        mShortcutAdapter = new ShortCutAdapter(context);
        mShortcutAdapter.setListener(this);
        // On first use the list shows the parsed beans directly rather than a fresh provider
        // query.
        mShortcutAdapter.setDataSource(shortCuts);
        mListView.setAdapter(mShortcutAdapter);
        mMoreImageView.setImageResource(R.drawable.ic_compose);
        mMoreTextView.setText(mContext.getResources().getString(R.string.common_menu_shortcut_item));
    }

    @Override
    public void onItemClick(int position) {
        // The bean is fetched before removeData so the position still points at it.
        ShortCutBean shortCutBean = mShortcutAdapter.getItem(position);
        AnalyticsUtils.getInstance(KeyboardSwitcher.getInstance().getLatinIME()).
                standardClickEvent("resource_event", "add_shortcut_" + shortCutBean.getShortCut());
        // Both values are trimmed. The word becomes the dictionary entry with the shortcut
        // attached to it.
        ShortCutManager.getsInstance().addWord(mContext, shortCutBean.getShortCut().trim(),
                shortCutBean.getWord().trim());
        // The row leaves the list and the provider even when the manager skipped the add because
        // the word was already in the dictionary.
        mShortcutAdapter.removeData(position);
        ShortCutProvider.delete(mContext,shortCutBean);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_more:
                TLogUtils.getInstance(mContext).addEvent("menu_event", "shortcut_compose_click", "click");
                AnalyticsUtils.getInstance(mContext).standardClickEvent("menu_event", "shortcut_compose_click");
                Intent intent = new Intent(USER_DICTIONARY_SETTING_ACTION);
                // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void initEvent() {
        mMoreView.setOnClickListener(this);
    }

    private String[] copyAssetAndLoad(Context context) {
        String[] result = null;
        try {
            // The asset is copied to a temporary file so FileUtils.readByLine can read it by path;
            // the file is deleted once read.
            File fileName = new File(context.getFilesDir().toString() + FILE_SHORTCUT_PATH);
            FileOutputStream fos = new FileOutputStream(fileName);
            FileUtils.copyFile(context.getAssets().open(FILE_SHORTCUT_PATH), fos);
            result = FileUtils.readByLine(fileName.getAbsolutePath()).toArray(new String[0]);
            FileUtils.deleteRecursively(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.listView_shortcut);
        mMoreView = rootView.findViewById(R.id.menu_more);
        mMoreImageView = (ImageView) rootView.findViewById(R.id.menu_more_image);
        mMoreTextView  = (TextView) rootView.findViewById(R.id.menu_more_text);
    }

    @Override
    public View getView(Context context) {
        return LayoutInflater.from(context)
                .inflate(R.layout.common_menu_shortcut_layout, null);
    }

}
