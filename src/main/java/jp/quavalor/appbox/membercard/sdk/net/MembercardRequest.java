/*
 * Fetches the current member card using the stored application token and maps the JSON reply onto
 * an AppboxMembercard. onExecute posts params as a JSON object, or an empty object when params is
 * null. onParseJson then builds the card and places it in an AppboxMembercardResponse.
 */
package jp.quavalor.appbox.membercard.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercard;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class MembercardRequest extends BaseApiRequest {

    // ===== その他のプロパティ =========================================================================================
    /**
     * 会員証情報取得APIのパラメータ
     */
    public final Map<String, String> params;

    public MembercardRequest(Context context, final Map<String, String> params) {
        super(context, AppboxCoreUtil.getApplicationToken(context));
        mUrl = "https://membercard.{appbox-api-domain}/capi/v1/membercard";
        this.params = params;
    }

    @Override
    public final String onExecute() throws IOException {
        JSONObject jsonObject = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // 予期しない例外なので特になし
        }
        return postJson(jsonObject);
    }

    @Override
    public final Object onParseJson(Context context, String json) throws JSONException {
        AppboxMembercardResponse response = new AppboxMembercardResponse();

        JSONObject jsonObject = new JSONObject(json);
        // カード関連処理
        AppboxMembercard card = new AppboxMembercard();
        // code and rank are required: getString throws JSONException if either is missing, and
        // that fails the whole parse.
        card.code = jsonObject.getString("code");
        card.rank = jsonObject.getString("rank");
        // isNull is true both for an absent key and for JSON null, so either case leaves nextStage
        // as null rather than the text "null".
        card.nextStage = jsonObject.isNull("next_stage")? null : jsonObject.getString("next_stage");
        // optInt yields 0 when the key is absent or not numeric, which matches the field's
        // documented default.
        card.nextStagePoint = jsonObject.optInt("next_stage_point");
        card.point = jsonObject.optInt("point");
        card.expire = jsonObject.isNull("expire")? null : jsonObject.getString("expire");

        // 追加の項目はJSONObjectとして保持
        card.info = jsonObject.optJSONObject("info");

        // expirePoint likewise falls back to 0 when the key is missing.
        card.expirePoint = jsonObject.optInt("expire_point");

        response.membercard = card;

        return response;
    }
}
