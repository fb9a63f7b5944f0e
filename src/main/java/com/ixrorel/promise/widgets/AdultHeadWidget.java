/*
 * Shows a user's profile header: avatar, name, intro, identity tags, content and fan counts, a
 * follow button and a horizontal list of children. setAuthorBean is the entry point. It stores the
 * bean that follow, unfollow, the click handler and updateFollowState later read, so a non-null
 * bean must be set before the follow button is wired up. Follow and unfollow send a request with
 * the bean's display id, write the returned flag back into the bean, refresh the button and post a
 * NameFlagHolder event. A scroll offset moves the whole header through its Y translation.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.FollowRequest;
import app.account.UnfollowRequest;
import app.adapter.ChildAdapter;
import app.display.NumberFormatter;
import app.dimen.DensityUtils;
import app.event.NameFlagHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.greenrobot.eventbus.EventBus;
import ui.scroll.OffsetListener;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.family.FamilyRequestActivity;
import com.ixrorel.promise.beans.AdultBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

public class AdultHeadWidget extends FrameLayout implements OffsetListener {

    /**
     * Read by follow, unfollow, onFollowClick and updateFollowState; while it is null, follow and
     * unfollow return early.
     */
    public AdultBean authorBean; // 作者实体类
    public SimpleDraweeView avatarView; // 头像
    public TextView authorNameView; // 名字
    public SubmitButton followButton; // 关注
    public TextView articleCountView; // 内容数量
    public TextView fansCountView; // 粉丝数量
    public TextView authorDescView; // 简介
    public RecyclerView childRecyclerView; // 孩子列表
    /**
     * Rebuilt on every setChildList call.
     */
    public ChildAdapter childAdapter; // 孩子适配器
    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise repeated
     * setChildList calls would stack the spacing.
     */
    public EdgeSpacingDecoration itemDecoration; // 间距
    public LinearLayout childLayout; //孩子
    public LinearLayout titleTagLayout; //身份标签
    public LinearLayout teacherLayout; //老师
    public TextView groupNameView;//组名

    public AdultHeadWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AdultHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout with this view as its parent and attaches it, then caches the child
     * views that every other method uses.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_author_head, this, true);
        avatarView = findViewById(R.id.iv_avatar);
        authorNameView = findViewById(R.id.tv_author_name);
        followButton = findViewById(R.id.btn_follow);
        authorDescView = findViewById(R.id.tv_author_desc);
        articleCountView = findViewById(R.id.tv_article_number);
        fansCountView = findViewById(R.id.tv_fans_number);
        childRecyclerView = findViewById(R.id.recycler_view);
        childLayout = findViewById(R.id.layout_child);
        titleTagLayout=findViewById(R.id.layout_title_tag);
        teacherLayout=findViewById(R.id.layout_teacher);
        groupNameView=findViewById(R.id.tv_group_name);



    }

    /**
     * Fills every section from the bean. A null bean is still stored, but the method then returns
     * with the views unchanged, which also leaves follow and unfollow inert.
     */
    public void setAuthorBean(AdultBean authorBean) {
        this.authorBean = authorBean;

        /**如果是空，就退出**/
        if (authorBean == null) {//空对象
            return;
        }

        //头像的URL
        if (authorBean.getAvatar() != null) {
            avatarView.setImageURI(authorBean.getAvatar().getUrl());
        }
        //名字
        if (!TextUtils.isEmpty(authorBean.getDisplayName())){
            authorNameView.setText(authorBean.getDisplayName());
        }else {
            authorNameView.setText(authorBean.getName());
        }


        //简介
        if (TextUtils.isEmpty(authorBean.getContent())) {
            authorDescView.setVisibility(GONE);
        } else {
            authorDescView.setVisibility(VISIBLE);
            authorDescView.setText(String.format(Locale.CHINA, "%s", authorBean.getContent()));
        }



        //身份标签
        // Old tags are removed first so that repeated calls do not stack duplicate tags.
        titleTagLayout.removeAllViews();
        teacherLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(authorBean.getUserType())){
            setTitleTag(authorBean.getUserType());
        }

        // All three views are made visible again before the type check, so a previous call that
        // hid them for another user type is undone.
        followButton.setVisibility(VISIBLE);
        articleCountView.setVisibility(VISIBLE);
        fansCountView.setVisibility(VISIBLE);

        // The type string is tested with contains, so a list such as "4,5" takes this branch;
        // because "4" is tested before "6", a string holding both shows the lecturer layout.
        if (!TextUtils.isEmpty(authorBean.getUserType())&&authorBean.getUserType().contains("4")){//type = 4   讲师

            //文章
            SpannableString articleCountText = new SpannableString(NumberFormatter.formatCompact(authorBean.getContentCount()) + " 文章");
            // The suffix is a space plus two characters, so the last three characters get the grey
            // colour and 13dp size; e.g. "12 文章" has length 5 and the spans cover positions 2 to
            // 5, leaving the number in the view's own style.
            articleCountText.setSpan(new ForegroundColorSpan(Color.parseColor("#80334054")), articleCountText.length() - 3, articleCountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleCountText.setSpan(new AbsoluteSizeSpan(13, true), articleCountText.length() - 3, articleCountText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            articleCountView.setText(articleCountText);

            //粉丝
            SpannableString fansCountText = new SpannableString(NumberFormatter.formatCompact(authorBean.getFansCount()) + " 粉丝");
            fansCountText.setSpan(new ForegroundColorSpan(Color.parseColor("#80334054")), fansCountText.length() - 3, fansCountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fansCountText.setSpan(new AbsoluteSizeSpan(13, true), fansCountText.length() - 3, fansCountText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            fansCountView.setText(fansCountText);
            /**更新关注**/
            updateFollowState();
        }else if (!TextUtils.isEmpty(authorBean.getUserType())&&authorBean.getUserType().contains("6")){//type = 6   老师

            //课程
            SpannableString articleCountText = new SpannableString(NumberFormatter.formatCompact(authorBean.getCourseCount()) + " 课程");
            // Here the course count takes the first slot, with the same three-character suffix
            // styling.
            articleCountText.setSpan(new ForegroundColorSpan(Color.parseColor("#80334054")), articleCountText.length() - 3, articleCountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleCountText.setSpan(new AbsoluteSizeSpan(13, true), articleCountText.length() - 3, articleCountText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            articleCountView.setText(articleCountText);

            //粉丝
            SpannableString fansCountText = new SpannableString(NumberFormatter.formatCompact(authorBean.getFansCount()) + " 粉丝");
            fansCountText.setSpan(new ForegroundColorSpan(Color.parseColor("#80334054")), fansCountText.length() - 3, fansCountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fansCountText.setSpan(new AbsoluteSizeSpan(13, true), fansCountText.length() - 3, fansCountText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            fansCountView.setText(fansCountText);
            /**更新关注**/
            updateFollowState();
        } else {//其他类型
            // Users that are neither lecturers nor teachers get no follow button and no counts,
            // and updateFollowState is not called for them.
            followButton.setVisibility(GONE);
            articleCountView.setVisibility(GONE);
            fansCountView.setVisibility(GONE);
        }


        // A null or empty list leaves the child section as it was; only a non-empty list makes it
        // visible.
        if (authorBean.getChildList()!=null && authorBean.getChildList().size() > 0){//有数据
            setChildList(authorBean.getChildList());
        }


    }

    /**
     * Marks the button selected and shows loading before the request, then sends a follow request
     * with the author's display id as the displayFollowId header. On success the server's flag is
     * stored and the button refreshed; on failure only the selected state is rolled back.
     */
    public void follow() {
        if (authorBean == null) {
            return;
        }
        followButton.setSelected(true);
        followButton.startLoading();
        BaseRequest followRequest = new FollowRequest(true);
        followRequest.addHeader("displayFollowId", authorBean.getDisplayId());
        HttpTool.requestWithCallback(followRequest, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int totalFile) {
                followButton.stopLoading();
            }


            @Override
            public void onSuccess(Boolean result) {
                // The returned Boolean becomes the follow flag, so a false result leaves the
                // button in its not-followed state.
                authorBean.setHasFlow(result);
                updateFollowState();
                // Other subscribers learn that this display id is now followed.
                EventBus.getDefault()
                        .post(new NameFlagHolder(authorBean.getDisplayId(), true));
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(int code, String msg) {
                followButton.setSelected(false);
            }
        });
    }

    /**
     * Derives the button's selected state and label from the bean's follow flag and reattaches the
     * click handler. It reads authorBean without a null check and is only reached once a bean has
     * been stored.
     */
    public final void updateFollowState() {
        followButton.setSelected(authorBean.isHasFlow());
        if (authorBean.isHasFlow()) {
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }
        followButton.setOnClickListener(this::onFollowClick);
    }

    /**
     * Mirrors follow with the unfollow request, but leaves the selected state alone up front and
     * changes nothing on failure; success posts a false flag for this display id.
     */
    public void unfollow() {
        if (authorBean == null) {
            return;
        }
        followButton.startLoading();
        BaseRequest unfollowRequest = new UnfollowRequest(true);
        unfollowRequest.addHeader("displayFollowId", authorBean.getDisplayId());
        HttpTool.requestWithCallback(unfollowRequest, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int totalFile) {
                followButton.stopLoading();
            }


            @Override
            public void onSuccess(Boolean result) {
                authorBean.setHasFlow(result);
                updateFollowState();
                EventBus.getDefault()
                        .post(new NameFlagHolder(authorBean.getDisplayId(), false));
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 点击了关注
     *
     * @param view 被点击的view
     */
    private void onFollowClick(View view) {
        // The current flag picks the action, so each tap toggles: a followed author is unfollowed
        // and vice versa.
        if (authorBean.isHasFlow()) {
            unfollow();
        } else {
            follow();
        }
    }

    /**
     * Each call builds a fresh adapter and decoration, so the list shows only the given items
     * rather than adding to an earlier list.
     */
    private void setChildList(List<ChildDetailBean> dataList) {//孩子列表数据
        childLayout.setVisibility(VISIBLE);

        childAdapter = new ChildAdapter();
        childRecyclerView.setAdapter(childAdapter);
        childRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        childRecyclerView.setNestedScrollingEnabled(false);
        if (itemDecoration != null) {
            childRecyclerView.removeItemDecoration(itemDecoration);
        }
        // The 6dp values are converted to pixels, so they scale with screen density.
        itemDecoration = new EdgeSpacingDecoration(
                0
                , DensityUtils.dpToPxInt(getContext(), 6)
                , DensityUtils.dpToPxInt(getContext(), 6));
        childRecyclerView.addItemDecoration(itemDecoration);
        // Replaces the manager set above with one that refuses vertical scrolling, so vertical
        // drags are left to the parent.
        childRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        childAdapter.addAllItems(dataList);
        // A full refresh is needed because the items were added after the adapter was attached.
        childAdapter.notifyDataSetChanged();

        childAdapter.setOnItemClickListener(childRecyclerView, this::onChildClick);

    }


    /**
     * Ignores positions with no item. The guard button opens the family request screen, and any
     * other click in a row opens the child's dynamic screen; both pass the item under the "bean"
     * extra.
     */
    private void onChildClick(int type, View view, int position) {
        if (childAdapter.getItem(position) == null) {
            return;
        }
        if (view.getId() == R.id.btn_guard) {
            Intent intent = new Intent(getContext(), FamilyRequestActivity.class);
            intent.putExtra("bean", childAdapter.getItem(position));
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), ChildDynamicActivity.class);
            intent.putExtra("bean", childAdapter.getItem(position));
            getContext().startActivity(intent);
        }

    }

    @Override
    public void onOffsetChanged(int y) {
        // The header slides up by the scroll offset; e.g. y = 120 gives a translation of -120.
        setTranslationY(-y);
    }

    @Override
    public void onOffsetReset(int y) {
        // Unlike onOffsetChanged, this sets a positive translation of y, so a reset with 0 puts
        // the header back in place.
        setTranslationY(y);
    }

    /**
     * A type string containing "6" gets only the teacher tag plus the organization row. Otherwise
     * the string is split on commas and "3", "4" and "5" each add a tag; e.g. "3,5" adds 老师 then
     * 家长, and other values add nothing.
     */
    private void setTitleTag(String typeStr){//老师标签
        if (typeStr.contains("6")){
            addTag("老师");
            teacherLayout.setVisibility(View.VISIBLE);
            groupNameView.setText(authorBean.getOrganizationName());
        }else {
            for (String str:typeStr.split(",")){
                switch (str){
                    case "3":
                        addTag("老师");
                        break;
                    case "4":
                        addTag("讲师");
                        break;
                    case "5":
                        addTag("家长");
                        break;
                }
            }
        }
    }

    /**
     * Builds one tag with a fixed 44 by 18 dp size, 13sp grey centred text and a 4dp right margin,
     * and appends it after any tags already in the row.
     */
    public final void addTag(String text){
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setBackgroundResource(R.drawable.shape_stroke_334054_a10_r4);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#80334054"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setWidth(DensityUtils.dpToPxInt(getContext(), 44));
        view.setHeight(DensityUtils.dpToPxInt(getContext(), 18));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.rightMargin = DensityUtils.dpToPxInt(getContext(), 4);
        titleTagLayout.addView(view, layoutParams);
    }

}
