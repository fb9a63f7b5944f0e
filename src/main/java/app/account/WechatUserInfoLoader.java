/*
 * Loads a WeChat user's profile and turns it into a MemberBean. fetchUserInfo builds the
 * access_token and openid query items and runs loadUserInfo on the shared pool; loadUserInfo
 * fetches the profile JSON, fills member with avatar, nickname and sex, then posts to the handler
 * so onMemberLoaded runs on the thread that created the loader.
 */
package app.account;

import android.os.Handler;
import android.os.Message;

import app.dimen.ThreadPoolManager;
import app.http2.PagedItem;

import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class WechatUserInfoLoader extends SyncApiClient {
    public MemberBean member;
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onMemberLoaded(member);
            return false;
        }
    });

    public abstract void onMemberLoaded(MemberBean member);

    /**
     * Runs synchronously. If the body is empty or not JSON, member keeps its previous value (null
     * the first time) and onMemberLoaded is still called; missing keys give empty strings or 0
     * through optString and optInt.
     */
    public final void loadUserInfo(List<PagedItem> params) {
        try {
            String body = requestBody("https://api.weixin.qq.com/sns/userinfo", params);
            JSONObject profile = new JSONObject(body);
            member = new MemberBean();

            CoverBean cover = new CoverBean(profile.optString("headimgurl"));
            member.setAvatar(cover);
            member.setDisplayName(profile.optString("nickname"));
            member.setSex(profile.optInt("sex"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0); // 同步转异步通知主线程
    }

    public void fetchUserInfo(String token, String openid) {
        List<PagedItem> params = new ArrayList<>();
        params.add(new PagedItem("access_token", token));
        params.add(new PagedItem("openid", openid));

        ThreadPoolManager.getSharedLargePool().submit(() -> loadUserInfo(params));
    }
}
