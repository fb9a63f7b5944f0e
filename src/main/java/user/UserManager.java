package user;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.ChildHolder;
import app.settings.AbTestWrapper;
import app.settings.AppSettings;
import app.settings.GatewayConfig;
import app.store.UserStore;
import app.util.GsonUtils;

/**
 * The logged-in user and the children of the account, kept in memory and in {@link UserStore}, so
 * they survive a restart. One current child is selected at a time; it leads the list, so that with
 * two children index 1 is the other one.
 */
public class UserManager {
    public static final String KEY_USER = "user_info";
    public static final String KEY_CHILDREN = "user_children";
    public static final String KEY_CURRENT_CHILD = "user_current_child";
    public static final String KEY_APP_KEY = "user_app_key";
    public static final String KEY_APP_KEY_TIME = "user_app_key_time";
    public static final String KEY_APP_SETTINGS = "user_app_settings";
    public static final String KEY_CONFIG = "user_local_config";

    public static volatile UserManager instance;

    public MemberBean user;
    public List<ChildDetailBean> children;
    public String currentChildId;
    public AbTestWrapper abTest;
    public GatewayConfig config;

    public final ChildManager childManager = new ChildManager(this);
    public final AccountManager accountManager = new AccountManager(this);

    static {
        EventBus.getDefault().register(new ChildEvents());
    }

    /**
     * The screens that switch or leave a child only post it: a switched-to child (type 0) becomes
     * current, a child left (type 2) leaves the list, before the screens hear of it.
     */
    public static class ChildEvents {
        @Subscribe(priority = 1)
        public void onChild(ChildHolder holder) {
            if (holder.getChild() == null) {
                return;
            }
            if (holder.getType() == ChildHolder.TYPE_0) {
                getInstance().setCurrentChild(holder.getChild());
            } else if (holder.getType() == ChildHolder.TYPE_2) {
                getInstance().removeChild(holder.getChild().getChildId());
            }
        }
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public ChildManager getChildManager() {
        return childManager;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public synchronized MemberBean getUser() {
        if (user == null) {
            String json = UserStore.getInstance().getString(KEY_USER, "");
            if (!TextUtils.isEmpty(json)) {
                user = GsonUtils.gson.fromJson(json, MemberBean.class);
            }
        }
        return user;
    }

    public MemberBean getCurrentUser() {
        return getUser();
    }

    public synchronized void setUser(MemberBean user) {
        this.user = user;
        UserStore.getInstance().putString(KEY_USER, user == null ? "" : GsonUtils.gson.toJson(user));
    }

    /**
     * The user's A/B test settings, as the server last sent them (kept in memory only).
     */
    public AbTestWrapper getAbTest() {
        return abTest;
    }

    public void setAbTest(AbTestWrapper abTest) {
        this.abTest = abTest;
    }

    public boolean isLoggedIn() {
        MemberBean member = getUser();
        return member != null && !TextUtils.isEmpty(member.getAccessToken());
    }

    /**
     * The children of the account; an empty list when there are none.
     */
    public synchronized List<ChildDetailBean> getChildren() {
        if (children == null) {
            String json = UserStore.getInstance().getString(KEY_CHILDREN, "");
            if (!TextUtils.isEmpty(json)) {
                children = GsonUtils.gson.fromJson(json, new TypeToken<List<ChildDetailBean>>() {
                }.getType());
            }
            if (children == null) {
                children = new ArrayList<>();
            }
        }
        return children;
    }

    /**
     * Replaces the children. The current child stays selected when it is still among them,
     * otherwise the first child becomes current.
     */
    public synchronized void setChildren(List<ChildDetailBean> list) {
        children = list == null ? new ArrayList<>() : new ArrayList<>(list);
        saveChildren();
        ChildDetailBean current = getChild(currentChildId());
        setCurrentChild(current != null ? current : children.isEmpty() ? null : children.get(0));
    }

    public synchronized ChildDetailBean getChild(String childId) {
        if (childId == null) {
            return null;
        }
        for (ChildDetailBean child : getChildren()) {
            if (childId.equals(child.getChildId())) {
                return child;
            }
        }
        return null;
    }

    /**
     * The selected child; the first child when none was selected; null when there are no children.
     */
    public synchronized ChildDetailBean getCurrentChild() {
        ChildDetailBean child = getChild(currentChildId());
        if (child == null && !getChildren().isEmpty()) {
            child = getChildren().get(0);
        }
        return child;
    }

    public synchronized void setCurrentChild(ChildDetailBean child) {
        currentChildId = child == null ? "" : child.getChildId();
        UserStore.getInstance().putString(KEY_CURRENT_CHILD, currentChildId);
        if (child != null) {
            ChildDetailBean known = getChild(child.getChildId());
            getChildren().remove(known);
            getChildren().add(0, known != null ? known : child);
            saveChildren();
        }
    }

    /**
     * Replaces the child with the same id by this one, or adds it when the account has no such
     * child yet.
     */
    public synchronized void updateChild(ChildDetailBean child) {
        if (child == null) {
            return;
        }
        List<ChildDetailBean> list = getChildren();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getChildId() != null && list.get(i).getChildId().equals(child.getChildId())) {
                list.set(i, child);
                saveChildren();
                return;
            }
        }
        list.add(child);
        saveChildren();
    }

    public synchronized void removeChild(String childId) {
        ChildDetailBean child = getChild(childId);
        if (child != null) {
            getChildren().remove(child);
            saveChildren();
        }
    }

    /**
     * Forgets the user and the children (logout, or a session the server no longer accepts).
     */
    public synchronized void clear() {
        user = null;
        children = null;
        currentChildId = null;
        UserStore.getInstance().remove(KEY_USER);
        UserStore.getInstance().remove(KEY_CHILDREN);
        UserStore.getInstance().remove(KEY_CURRENT_CHILD);
    }

    public String currentChildId() {
        if (currentChildId == null) {
            currentChildId = UserStore.getInstance().getString(KEY_CURRENT_CHILD, "");
        }
        return currentChildId;
    }

    /**
     * The local settings of this install (log server address and port, payment sandbox), kept in
     * {@link UserStore}; changes are kept by {@link #save()}.
     */
    public synchronized GatewayConfig getConfig() {
        if (config == null) {
            String json = UserStore.getInstance().getString(KEY_CONFIG, "");
            if (!TextUtils.isEmpty(json)) {
                config = GsonUtils.gson.fromJson(json, GatewayConfig.class);
            }
            if (config == null) {
                config = new GatewayConfig();
            }
        }
        return config;
    }

    public synchronized void save() {
        UserStore.getInstance().putString(KEY_CONFIG, GsonUtils.gson.toJson(getConfig()));
    }

    public void saveChildren() {
        UserStore.getInstance().putString(KEY_CHILDREN, GsonUtils.gson.toJson(children));
    }

    /**
     * Forgets the account's children and the current child (the server has none).
     */
    public synchronized void clearChildren() {
        children = null;
        currentChildId = null;
        UserStore.getInstance().remove(KEY_CHILDREN);
        UserStore.getInstance().remove(KEY_CURRENT_CHILD);
    }

    /**
     * The device's app key from the server (/user/device/updateAccessToken), "" until it came.
     */
    public String getAppKey() {
        return UserStore.getInstance().getString(KEY_APP_KEY, "");
    }

    public void setAppKey(String appKey) {
        UserStore.getInstance().putString(KEY_APP_KEY, appKey);
        UserStore.getInstance().putLong(KEY_APP_KEY_TIME, System.currentTimeMillis());
    }

    /**
     * When the app key was last set (ms); 0 before.
     */
    public long getAppKeyTime() {
        return UserStore.getInstance().getLong(KEY_APP_KEY_TIME, 0L);
    }

    /**
     * The app settings (/app/config/getConfig) as last loaded; null before.
     */
    public AppSettings getAppSettings() {
        String json = UserStore.getInstance().getString(KEY_APP_SETTINGS, "");
        return TextUtils.isEmpty(json) ? null : GsonUtils.gson.fromJson(json, AppSettings.class);
    }

    public void update(AppSettings settings) {
        UserStore.getInstance().putString(KEY_APP_SETTINGS, settings == null ? "" : GsonUtils.gson.toJson(settings));
    }

    /**
     * The child at index in {@link #getChildren()}, or null when there is none there.
     */
    public synchronized ChildDetailBean getChildAt(int index) {
        List<ChildDetailBean> list = getChildren();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
