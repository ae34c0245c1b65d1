/*
 * Base request handler for sticker searches. It runs only when the parent's check passes and the
 * network is up, adds a default api_key parameter, and turns the response's "data" array into
 * StickerInfo items for the subclass. mResponse must hold the response body before doUpdateSuccess
 * runs. The subclass then gets handSuccess with the parsed list or handError with STICKER_NO_DATA.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

import android.content.Context;

import com.zalvilor.android.keyboard.network.UpdateHandler;
import com.zalvilor.android.keyboard.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StickerHandler extends UpdateHandler {

    protected String mResponse;

    public StickerHandler(Context context) {
        super(context);
    }

    @Override
    public boolean checkUpdate() {
        // The && short-circuits, so connectivity is checked only when the parent allows the
        // update.
        return super.checkUpdate() && NetworkUtils.isNetworkAvailable();
    }

    @Override
    protected void setDefaultParams() {
        setParams("api_key", "YOUR_API_KEY");
    }

    @Override
    public void doUpdateFail() {
        super.doUpdateFail();
    }

    /**
     * Parses the "data" array. Any parse failure, including nulls, is logged and reported through
     * handError.
     */
    @Override
    public void doUpdateSuccess() {
        try {
            List<StickerInfo> infos = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(mResponse);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // Items are appended in array order. One bad item aborts the whole list, so
            // handSuccess gets all items or none.
            for (int i = 0; i < jsonArray.length(); i++) {
                infos.add(loadResource(jsonArray.getJSONObject(i)));
            }
            handSuccess(infos);
        } catch (Exception e) {
            e.printStackTrace();
            handError(StickerCategory.StickerError.STICKER_NO_DATA, "no data found");
        }
    }


    private StickerInfo loadResource(JSONObject jsonObject) {
        StickerInfo info = new StickerInfo();
        // Each field reads the "fixed_width_small" rendition under "images". optString falls back
        // to an empty value for a missing key, while a missing object throws and is caught in
        // doUpdateSuccess.
        info.setMp4Url(jsonObject.optJSONObject("images").optJSONObject("fixed_width_small").optString("mp4"));
        info.setGifUrl(jsonObject.optJSONObject("images").optJSONObject("fixed_width_small").optString("gif"));
        info.setUrl(jsonObject.optJSONObject("images").optJSONObject("fixed_width_small").optString("url"));
        return info;
    }

    public abstract void handError(int errorCode, String iMsg);

    public abstract void handSuccess(List<StickerInfo> infos);

}
