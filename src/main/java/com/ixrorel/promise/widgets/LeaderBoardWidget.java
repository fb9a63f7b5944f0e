/*
 * Shows a leaderboard with a horizontal list of user ranks under a podium of the top three group
 * ranks. setLeaderData stores the bean, fills the list or shows an empty hint, and then fills the
 * podium slots from the group rank list. Slots with no entry get a placeholder avatar, the text
 * "暂无排名" and a score of 0, and their tap handler is removed. Filled slots open
 * ChildDynamicActivity through the stored context, passing the rank's child bean under "bean". A
 * tap on "check all" hands the last stored bean to the listener set with setOnEventClickListener.
 * It does nothing until both the bean and the listener are set.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.LeaderBoardBean;
import com.ixrorel.promise.beans.RankBean;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.recycler.StartSpacingDecoration;

import app.adapter.RankAdapter;

import java.util.List;

/**
 * 排行榜展示
 */
public class LeaderBoardWidget extends RelativeLayout {

    /**
     * The context passed to the constructor, used to start ChildDynamicActivity when a podium slot
     * is tapped.
     */
    public final Context context;

    public LeaderBoardWidget(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public LeaderBoardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public LeaderBoardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * Created on the first call with a non-empty user rank list and reused on every later call.
     */
    public RankAdapter        adapter;
    /**
     * The last bean passed to setLeaderData, read by the check-all tap handler.
     */
    public LeaderBoardBean    leaderBoard;
    public TextView           emptyHintText;  // 无人参与提示
    public RecyclerView       joinedList;     // 榜单列表
    public SimpleDraweeView   firstHeadImage;  // 第一名头像
    public TextView           firstNameText;        // 名称
    public NumberTextView     firstScoreText;       // 分数文本
    public TextView           firstUnitText;        // 单位
    public SimpleDraweeView   secondHeadImage;    // 第二名头像
    public TextView           secondNameText;       // 名称
    public NumberTextView     secondScoreText;      // 分数文本
    public TextView           secondUnitText;       // 单位
    public SimpleDraweeView   thirdHeadImage;     // 第三名头像
    public TextView           thirdNameText;        // 名称
    public NumberTextView     thirdScoreText;       // 分数文本
    public TextView           thirdUnitText;        // 单位

    /**
     * May be null, in which case check-all taps are ignored.
     */
    public OnEventClickListener eventClickListener;

    public final void initView(Context context) {
        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.widget_leader_board_layout, this, true);


        // Kept only as a local, because the click listener set below is all it needs.
        TextView checkAll = findViewById(R.id.check_all_leader_board_tv);

        firstHeadImage = findViewById(R.id.first_hobby_head);
        secondHeadImage = findViewById(R.id.second_hobby_head);
        thirdHeadImage = findViewById(R.id.third_hobby_head);

        firstNameText = findViewById(R.id.first_hobby_name);
        secondNameText = findViewById(R.id.second_hobby_name);
        thirdNameText = findViewById(R.id.third_hobby_name);

        firstScoreText = findViewById(R.id.first_rank_num_tv);
        secondScoreText = findViewById(R.id.second_rank_num_tv);
        thirdScoreText = findViewById(R.id.third_rank_num_tv);

        firstUnitText = findViewById(R.id.first_rank_unit_tv);
        secondUnitText = findViewById(R.id.second_rank_unit_tv);
        thirdUnitText = findViewById(R.id.third_rank_unit_tv);

        emptyHintText = findViewById(R.id.hobby_not_joined);
        joinedList = findViewById(R.id.hobby_joined_list);


        checkAll.setOnClickListener(this::onCheckAllClicked);
    }

    /**
     * 查看全部点击
     *
     * @param view 点击view
     */
    private void onCheckAllClicked(View view) {
        // Both the listener and a bean stored by setLeaderData are required; if either is missing,
        // the tap is ignored.
        if (eventClickListener != null && leaderBoard != null) {
            eventClickListener.onRankClick(leaderBoard);
        }
    }


    /**
     * The bean must not be null, because it is dereferenced at once. The user list is handled
     * before the podium, and the two do not depend on each other.
     */
    public void setLeaderData(final LeaderBoardBean leaderBoard) {
        this.leaderBoard = leaderBoard;
        List<RankBean> groupRankList = leaderBoard.getGroupRankList();
        List<RankBean> groupUserRankList = leaderBoard.getGroupUserRankList();
        // A null or empty user list shows the hint and hides the list. The adapter is left as is,
        // so the hidden list still holds the previous items.
        if (groupUserRankList == null || groupUserRankList.size() == 0) {
            emptyHintText.setVisibility(View.VISIBLE);
            joinedList.setVisibility(View.GONE);

        } else {
            emptyHintText.setVisibility(View.GONE);
            joinedList.setVisibility(View.VISIBLE);

            // Layout manager, decoration and adapter are attached only once. Adding the decoration
            // on every call would stack another spacing decoration each time.
            if (adapter == null) {
                adapter = new RankAdapter();
                // The project's own LinearLayoutManager subclass is assigned to the androidx type,
                // laid out horizontally.
                LinearLayoutManager linearLayoutManager = new com.ixrorel.basic.recycler.LinearLayoutManager(joinedList.getContext());
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                joinedList.setLayoutManager(linearLayoutManager);
                joinedList.addItemDecoration(new StartSpacingDecoration(0, 16));
                joinedList.setAdapter(adapter);
            } else {
                // Clearing first makes the new list replace the old items instead of appending to
                // them.
                adapter.clearItems();
            }
            adapter.addAllItems(groupUserRankList);
            adapter.notifyDataSetChanged();


        }

        // With no group ranks, all three slots become placeholders with no tap handler.
        if (groupRankList == null || groupRankList.size() == 0) {
            firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
            firstNameText.setText("暂无排名");
            firstScoreText.setText("0");
            // Unit label: rank type 0 shows "分" (points), and any other value shows "赞" (likes).
            firstUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");

            secondHeadImage.setImageResource(R.drawable.no_list_default_icon);
            secondNameText.setText("暂无排名");
            secondScoreText.setText("0");
            secondUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");

            thirdHeadImage.setImageResource(R.drawable.no_list_default_icon);
            thirdNameText.setText("暂无排名");
            thirdScoreText.setText("0");
            thirdUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");

            findViewById(R.id.leader_board_first_bg).setOnClickListener(null);
            findViewById(R.id.leader_board_second_bg).setOnClickListener(null);
            findViewById(R.id.leader_board_third_bg).setOnClickListener(null);
        } else {
            // Only indexes 0 to 2 are used. A list of 5 entries fills the podium from its first
            // three and ignores the rest.
            if (groupRankList.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    RankBean rankBean = groupRankList.get(i);
                    if (i == 0) {
                        // A null entry resets only the avatar. Name, score and unit keep whatever
                        // an earlier call set, and the slot still gets a tap handler.
                        if (rankBean == null) {
                            firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
                        } else {
                            // The placeholder avatar is used when the child, its avatars or the
                            // URL is missing; TextUtils.isEmpty covers both null and "".
                            if (rankBean.getGroupRankChild() == null || rankBean.getGroupRankChild().getAvatars() == null || TextUtils.isEmpty(rankBean.getGroupRankChild().getAvatars().getUrl())) {
                                firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
                            } else {
                                firstHeadImage.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
                            }

                            // A missing child shows an empty name, while the score is still shown.
                            firstNameText.setText(rankBean.getGroupRankChild() == null ? "" : rankBean.getGroupRankChild().getName());
                            firstScoreText.setText(String.valueOf(rankBean.getScore()));
                            firstUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                        }

                        // The anonymous listener captures this iteration's rankBean, so each slot
                        // opens its own entry.
                        findViewById(R.id.leader_board_first_bg).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ChildDynamicActivity.class);
                                // A null entry starts the activity with no "bean" extra.
                                if (rankBean != null) {
                                    intent.putExtra("bean", rankBean.getGroupRankChild());
                                }
                                context.startActivity(intent);
                            }
                        });

                    } else if (i == 1) {
                        // Second place follows the same fill and tap rules as first place, using
                        // the second-place views.
                        if (rankBean == null) {
                            secondHeadImage.setImageResource(R.drawable.no_list_default_icon);
                        } else {
                            if (rankBean.getGroupRankChild() == null || rankBean.getGroupRankChild().getAvatars() == null || TextUtils.isEmpty(rankBean.getGroupRankChild().getAvatars().getUrl())) {
                                secondHeadImage.setImageResource(R.drawable.no_list_default_icon);
                            } else {
                                secondHeadImage.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
                            }
                            secondNameText.setText(rankBean.getGroupRankChild() == null ? "" : rankBean.getGroupRankChild().getName());
                            secondScoreText.setText(String.valueOf(rankBean.getScore()));
                            secondUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                        }

                        findViewById(R.id.leader_board_second_bg).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ChildDynamicActivity.class);
                                if (rankBean != null) {
                                    intent.putExtra("bean", rankBean.getGroupRankChild());
                                }
                                context.startActivity(intent);
                            }
                        });

                    } else {
                        // Third place follows the same rules using the third-place views.
                        if (rankBean == null) {
                            thirdHeadImage.setImageResource(R.drawable.no_list_default_icon);
                        } else {
                            if (rankBean.getGroupRankChild() == null || rankBean.getGroupRankChild().getAvatars() == null || TextUtils.isEmpty(rankBean.getGroupRankChild().getAvatars().getUrl())) {
                                thirdHeadImage.setImageResource(R.drawable.no_list_default_icon);
                            } else {
                                thirdHeadImage.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
                            }
                            thirdNameText.setText(rankBean.getGroupRankChild() == null ? "" : rankBean.getGroupRankChild().getName());
                            thirdScoreText.setText(String.valueOf(rankBean.getScore()));
                            thirdUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                        }

                        findViewById(R.id.leader_board_third_bg).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ChildDynamicActivity.class);
                                if (rankBean != null) {
                                    intent.putExtra("bean", rankBean.getGroupRankChild());
                                }
                                context.startActivity(intent);
                            }
                        });

                    }

                }
            } else {

                // Exactly two entries fill the first two slots, and the third slot falls through
                // to the placeholder below.
                if (groupRankList.size() == 2) {
                    for (int i = 0; i < 2; i++) {
                        RankBean rankBean = groupRankList.get(i);
                        if (i == 0) {
                            if (rankBean == null) {
                                firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
                            } else {
                                if (rankBean.getGroupRankChild() == null || rankBean.getGroupRankChild().getAvatars() == null || TextUtils.isEmpty(rankBean.getGroupRankChild().getAvatars().getUrl())) {
                                    firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
                                } else {
                                    firstHeadImage.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
                                }

                                firstNameText.setText(rankBean.getGroupRankChild() == null ? "" : rankBean.getGroupRankChild().getName());
                                firstScoreText.setText(String.valueOf(rankBean.getScore()));
                                firstUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                            }

                            findViewById(R.id.leader_board_first_bg).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent = new Intent(context, ChildDynamicActivity.class);
                                    if (rankBean != null) {
                                        intent.putExtra("bean", rankBean.getGroupRankChild());
                                    }
                                    context.startActivity(intent);
                                }
                            });

                        } else {
                            if (rankBean == null) {
                                secondHeadImage.setImageResource(R.drawable.no_list_default_icon);
                            } else {
                                if (rankBean.getGroupRankChild() == null || rankBean.getGroupRankChild().getAvatars() == null || TextUtils.isEmpty(rankBean.getGroupRankChild().getAvatars().getUrl())) {
                                    secondHeadImage.setImageResource(R.drawable.no_list_default_icon);
                                } else {
                                    secondHeadImage.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
                                }
                                secondNameText.setText(rankBean.getGroupRankChild() == null ? "" : rankBean.getGroupRankChild().getName());
                                secondScoreText.setText(String.valueOf(rankBean.getScore()));
                                secondUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                            }

                            findViewById(R.id.leader_board_second_bg).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent = new Intent(context, ChildDynamicActivity.class);
                                    if (rankBean != null) {
                                        intent.putExtra("bean", rankBean.getGroupRankChild());
                                    }
                                    context.startActivity(intent);
                                }
                            });

                        }
                    }
                } else {
                    // Reached only when the list has exactly one entry: size 0 is handled by the
                    // outer branch, and sizes 2 and 3 or more by the branches above.
                    final RankBean rankBean = groupRankList.get(0);
                    if (rankBean == null) {
                        firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
                    } else {
                        if (rankBean.getGroupRankChild() == null || rankBean.getGroupRankChild().getAvatars() == null || TextUtils.isEmpty(rankBean.getGroupRankChild().getAvatars().getUrl())) {
                            firstHeadImage.setImageResource(R.drawable.no_list_default_icon);
                        } else {
                            firstHeadImage.setImageURI(rankBean.getGroupRankChild().getAvatars().getUrl());
                        }

                        firstNameText.setText(rankBean.getGroupRankChild() == null ? "" : rankBean.getGroupRankChild().getName());
                        firstScoreText.setText(String.valueOf(rankBean.getScore()));
                        firstUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                    }

                    findViewById(R.id.leader_board_first_bg).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(context, ChildDynamicActivity.class);
                            if (rankBean != null) {
                                intent.putExtra("bean", rankBean.getGroupRankChild());
                            }
                            context.startActivity(intent);
                        }
                    });

                    // With a single entry the second slot becomes a placeholder with its tap
                    // handler removed.
                    secondHeadImage.setImageResource(R.drawable.no_list_default_icon);
                    secondNameText.setText("暂无排名");
                    secondScoreText.setText("0");
                    secondUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                    findViewById(R.id.leader_board_second_bg).setOnClickListener(null);
                }

                // Runs for both the one-entry and two-entry cases, so with fewer than three ranks
                // the third slot is always a placeholder.
                thirdHeadImage.setImageResource(R.drawable.no_list_default_icon);
                thirdNameText.setText("暂无排名");
                thirdScoreText.setText("0");
                thirdUnitText.setText(leaderBoard.getRankType() == 0 ? "分" : "赞");
                findViewById(R.id.leader_board_third_bg).setOnClickListener(null);

            }
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns check-all taps off.
     */
    public void setOnEventClickListener(OnEventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    public interface OnEventClickListener {

        /**
         * 排行榜点击事件
         *
         * @param leaderBoardBean leaberBoardBean
         */
        void onRankClick(LeaderBoardBean leaderBoardBean);
    }
}
