/*
 * Shows a poem task with its text, extra sections and an audio player, and switches between idle,
 * listen and recite modes. The listen and recite buttons work as a pair of toggles: onClick flips
 * their selected state and calls applyMode. applyMode pauses the shared SinglePlayer and, through
 * a ConstraintSet, shows either the voice player or the recite panel. In recite mode setDifficulty
 * picks one of up to three strings from the poetry's config, and setContentWithPlaceholders draws
 * each '#' in it as an image through PlaceholderSpan. applyMode does nothing until setData and
 * setPlayer have supplied a poetry and a player.
 */
package com.ixrorel.promise.widgets.poetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;

/**
 * 今日任务
 * 古诗突破-——————答案
 */
public class PoetryCurrentTaskWidget extends ConstraintLayout implements View.OnClickListener {
    public static final int MODE_IDLE = 0;   // 默认展示模式（无播放、无背诵）
    public static final int MODE_LISTEN = 1;   // 听读模式
    /**
     * Mode values are read only by applyMode; any other value still pauses the player but leaves
     * the layout as it is.
     */
    public static final int MODE_RECITE = 3;   // 背诵模式
    /**
     * Each occurrence in a config string is drawn as the shape_poetry_replace drawable in place of
     * the character.
     */
    public static final char PLACEHOLDER_CHAR = '#'; // 替换字符

    public Button refreshButton;
    public TextView poetryName;
    public TextView poetryAuthor;
    public TextView poetryContent;
    public ConstraintLayout functionLayout;
    public Button listenTypeButton;
    public Button reciteTypeButton;
    public Button levelOneButton;
    public Button levelTwoButton;
    public Button levelThreeButton;
    public VoicePlayerItemWidget voicePlayer;
    public PoetryBean poetry;
    public SinglePlayer player;
    public LinearLayout contentLayout;

    /**
     * Optional; the refresh tap is ignored while it is null.
     */
    public RefreshListener refreshListener;

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public PoetryCurrentTaskWidget(@NonNull Context context) {
        this(context, null);
    }

    /**
     * initView must run before bindListeners, which sets listeners on the views that initView
     * finds.
     */
    public PoetryCurrentTaskWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        bindListeners();
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_poetry_routine_task, this);

        refreshButton = findViewById(R.id.btn_refresh);
        poetryName = findViewById(R.id.tv_poetry_name);
        poetryAuthor = findViewById(R.id.tv_poetry_author);
        poetryContent = findViewById(R.id.tv_poetry_content);
        functionLayout = findViewById(R.id.layout_function);
        listenTypeButton = findViewById(R.id.btn_listen_type);
        reciteTypeButton = findViewById(R.id.btn_recite_type);
        levelOneButton = findViewById(R.id.ivb_recite_level_1);
        levelTwoButton = findViewById(R.id.ivb_recite_level_2);
        levelThreeButton = findViewById(R.id.ivb_recite_level_3);
        voicePlayer = findViewById(R.id.widget_voice_player);
        // Container for the extra sections built by addLines.
        contentLayout = findViewById(R.id.tv_content);
    }

    public final void bindListeners() {
        refreshButton.setOnClickListener(this);
        listenTypeButton.setOnClickListener(this);
        reciteTypeButton.setOnClickListener(this);
        levelOneButton.setOnClickListener(this);
        levelTwoButton.setOnClickListener(this);
        levelThreeButton.setOnClickListener(this);
    }

    // -----------------------------------------behaviours----------------------------------------

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                if (refreshListener != null) {
                    refreshListener.onRefresh(poetry);
                }
                break;
            case R.id.btn_listen_type:
                // Tapping the selected listen button returns to idle; tapping it while unselected
                // deselects recite and enters listen mode. The state is flipped only after the
                // branch, so with listen selected, a tap calls applyMode(MODE_IDLE) and then
                // leaves listen unselected.
                if (listenTypeButton.isSelected()) {
                    applyMode(MODE_IDLE);
                    listenTypeButton.setTextColor(Color.parseColor("#FF334054"));
                } else {
                    listenTypeButton.setTextColor(Color.WHITE);
                    reciteTypeButton.setTextColor(Color.parseColor("#FF334054"));
                    reciteTypeButton.setSelected(false);
                    applyMode(MODE_LISTEN);
                }
                listenTypeButton.setSelected(!listenTypeButton.isSelected());
                break;
            case R.id.btn_recite_type:
                // Mirrors the listen case with the roles swapped; entering recite also resets the
                // level to the first one through applyMode.
                if (reciteTypeButton.isSelected()) {
                    applyMode(MODE_IDLE);
                    reciteTypeButton.setTextColor(Color.parseColor("#FF334054"));
                } else {
                    reciteTypeButton.setTextColor(Color.WHITE);
                    listenTypeButton.setTextColor(Color.parseColor("#FF334054"));
                    listenTypeButton.setSelected(false);
                    applyMode(MODE_RECITE);
                }
                reciteTypeButton.setSelected(!reciteTypeButton.isSelected());
                break;
            // The three level buttons map to config indexes 0, 1 and 2.
            case R.id.ivb_recite_level_1:
                setDifficulty(0);
                break;
            case R.id.ivb_recite_level_2:
                setDifficulty(1);
                break;
            case R.id.ivb_recite_level_3:
                setDifficulty(2);
                break;
            default:
                break;
        }
    }

    /**
     * A null poetry is ignored and the previous poem stays on screen. Otherwise the text is
     * filled, the extra sections are rebuilt, the player is reset, the first media item is loaded,
     * and both mode buttons return to unselected idle.
     */
    public void setData(PoetryBean poetry) {

        if (poetry != null) {
            this.poetry = poetry;
            this.poetryName.setText(poetry.getName());
            this.poetryAuthor.setText(
                    String.format(Locale.CHINA, "%s %s", poetry.getDynasty(), poetry.getAuthor())
            );
            this.poetryContent.setText(poetry.getPoemInfo());
            if (poetry.getPoemInfoExt() != null && poetry.getPoemInfoExt().size() > 0) {
                addLines(poetry.getPoemInfoExt());
            } else {
                contentLayout.removeAllViews();
            }
            if (player != null) {
                // Seeking to 0 and clearing the player drops audio left from the previous poem
                // before the new voice is added.
                player.seekTo(0L);
                player.clear();
            }
            if (poetry.getMedia() != null && poetry.getMedia().size() > 0) {
                // Only the first media entry is loaded into the voice player.
                voicePlayer.addVoice(poetry.getMedia().get(0), true);
            }
            // Refresh is offered only for status 4.
            if (poetry.getStatus() == 4) {
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                refreshButton.setVisibility(View.GONE);
            }
            this.setVisibility(View.VISIBLE);
            // applyMode returns early while no player is set, but the button resets below still
            // run.
            applyMode(MODE_IDLE);
            listenTypeButton.setTextColor(Color.parseColor("#FF334054"));
            listenTypeButton.setSelected(false);
            reciteTypeButton.setTextColor(Color.parseColor("#FF334054"));
            reciteTypeButton.setSelected(false);
        }
    }

    public void setPlayer(SinglePlayer player) {
        // The same player is handed to voicePlayer, so the pause in applyMode acts on the player
        // that voicePlayer uses.
        this.player = player;
        voicePlayer.setPlayer(player);
    }

    // -----------------------------------------public methods----------------------------------------
    public final void addLines(List<PoetryBean.PoemInfo> poemInfos) {
        // Old sections are removed first; each entry then adds a title view and a content view, so
        // n entries give 2n children.
        contentLayout.removeAllViews();
        for (PoetryBean.PoemInfo poemInfo : poemInfos) {
            contentLayout.addView(createTextView(poemInfo.getTitle()));
            contentLayout.addView(createSpacedTextView(poemInfo.getContent()));
        }
    }

    /**
     * Differs from createTextView only in the 6dp top and bottom padding and the alpha of its text
     * color.
     */
    public final TextView createSpacedTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#B3303030"));
        textView.setPadding(0, DensityUtils.dpToPxInt(getContext(), 6), 0, DensityUtils.dpToPxInt(getContext(), 6));
        return textView;
    }

    public final TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#FF303030"));
        return textView;
    }

    public final void setContentWithPlaceholders(String text) {
        // Adds a span for each '#' character, e.g. "ab#c#" gets spans over [2,3) and [4,5); other
        // characters stay as text. The result stays on poetryContent until idle or listen mode
        // restores the plain text.
        SpannableString spannableString = new SpannableString(text);

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == PLACEHOLDER_CHAR) {
                ImageSpan imageSpan = new PlaceholderSpan(getContext(), R.drawable.shape_poetry_replace);
                spannableString.setSpan(imageSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        poetryContent.setText(spannableString);
    }

    /**
     * An ImageSpan whose line metrics are set so the drawable is centred against the surrounding
     * text.
     */
    public class PlaceholderSpan extends ImageSpan {
        public PlaceholderSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Drawing starts from the line's top rather than the baseline, so the vertical
            // placement comes from the metrics that getSize reports.
            canvas.translate(x, top);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect bounds = drawable.getBounds();

            // With text metrics top -30 and bottom 8 (height 38) and a 40px drawable, half is 20,
            // a quarter of the text is 9 and the offset is 11. top and ascent become -29, and
            // bottom and descent become 11, a band exactly as tall as the drawable.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int textHeight = fmPaint.bottom - fmPaint.top;
                int drawableHeight = bounds.bottom - bounds.top;
                int halfDrawableHeight = drawableHeight / 2;
                int verticalAlignmentOffset = textHeight / 4;
                int offset = halfDrawableHeight - verticalAlignmentOffset;

                fm.top = - (halfDrawableHeight + verticalAlignmentOffset);
                fm.bottom = offset;
                fm.descent = offset;
                fm.ascent = fm.top;
            }

            // The advance width is the bounds' right edge; for bounds that start at 0 this equals
            // the drawable width.
            return bounds.right;
        }
    }

    /**
     * Highlights exactly one level button and shows the config entry at that index. If the list is
     * too short, the buttons still change but the text keeps what it had. Nothing happens without
     * poetry or config.
     */
    private void setDifficulty(int count) {
        if (poetry != null && poetry.getConfig() != null) {
            switch (count) {
                case 0:
                    levelOneButton.setSelected(true);
                    levelTwoButton.setSelected(false);
                    levelThreeButton.setSelected(false);
                    levelOneButton.setTextColor(Color.parseColor("#FFB446"));
                    levelTwoButton.setTextColor(Color.BLACK);
                    levelThreeButton.setTextColor(Color.BLACK);
                    if (poetry.getConfig() != null && poetry.getConfig().size() > 0) {
                        setContentWithPlaceholders(poetry.getConfig().get(0));
                    }
                    break;
                case 1:
                    levelOneButton.setSelected(false);
                    levelTwoButton.setSelected(true);
                    levelThreeButton.setSelected(false);
                    levelOneButton.setTextColor(Color.BLACK);
                    levelTwoButton.setTextColor(Color.parseColor("#FFB446"));
                    levelThreeButton.setTextColor(Color.BLACK);
                    if (poetry.getConfig() != null && poetry.getConfig().size() > 1) {
                        setContentWithPlaceholders(poetry.getConfig().get(1));
                    }
                    break;
                case 2:
                    levelOneButton.setSelected(false);
                    levelTwoButton.setSelected(false);
                    levelThreeButton.setSelected(true);
                    levelOneButton.setTextColor(Color.BLACK);
                    levelTwoButton.setTextColor(Color.BLACK);
                    levelThreeButton.setTextColor(Color.parseColor("#FFB446"));
                    if (poetry.getConfig() != null && poetry.getConfig().size() > 2) {
                        setContentWithPlaceholders(poetry.getConfig().get(2));
                    }
                    break;
            }
        }
    }

    public final void applyMode(int mode) {
        // Both poetry and player must be set, so mode changes before setData and setPlayer have no
        // effect.
        if (poetry == null || player == null) {
            return;
        }
        // 暂停播放
        player.pause();

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current constraints of functionLayout, so applyTo changes only the
        // two visibilities set below.
        constraintSet.clone(functionLayout);
        switch (mode) {
            case MODE_IDLE:
                constraintSet.setVisibility(R.id.widget_voice_player, View.GONE);
                constraintSet.setVisibility(R.id.layout_recite, View.GONE);
                constraintSet.applyTo(functionLayout);
                // Idle and listen restore the plain poem text, replacing any placeholder text
                // shown in recite mode.
                poetryContent.setText(poetry.getPoemInfo());
                break;
            case MODE_LISTEN:
                constraintSet.setVisibility(R.id.widget_voice_player, View.VISIBLE);
                constraintSet.setVisibility(R.id.layout_recite, View.GONE);
                constraintSet.applyTo(functionLayout);
                poetryContent.setText(poetry.getPoemInfo());
                break;
            case MODE_RECITE:
                constraintSet.setVisibility(R.id.widget_voice_player, View.GONE);
                constraintSet.setVisibility(R.id.layout_recite, View.VISIBLE);
                constraintSet.applyTo(functionLayout);
                // Recite mode always starts at level one.
                setDifficulty(0);
                break;
        }
    }

    public interface RefreshListener {
        /**
         * Receives the poetry currently shown, or null if setData has not yet stored one.
         */
        void onRefresh(PoetryBean oldData);
    }


}
