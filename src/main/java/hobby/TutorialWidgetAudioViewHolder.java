/*
 * Widget row for audio tutorials that shows the first audio's duration beside an audio icon. When
 * the hobby has covers, it also shows the hobby's cover image, and then the parent fills the title
 * and dates.
 */
package hobby;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import androidx.annotation.NonNull;

import java.util.List;

public class TutorialWidgetAudioViewHolder extends TutorialWidgetViewHolder {

    public TextView durationView;
    public SimpleDraweeView coverView;

    public HobbyBean hobby;


    public TutorialWidgetAudioViewHolder(@NonNull View itemView, HobbyBean hobby) {
        super(itemView);
        this.hobby = hobby;
        this.durationView = itemView.findViewById(R.id.tv_duration);
        coverView = itemView.findViewById(R.id.iv_cover);
        // The icon goes at the left of the duration text.
        durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tutorials_audio, 0, 0, 0);
    }


    @Override
    public void bind(TutorialsBean bean, int position, @NonNull List<Object> payloads) {
        // The hobby is the one given at creation, so a later setHobby on the adapter does not
        // reach this holder.
        if (bean.getAudios() != null && bean.getAudios().size() > 0) {
            durationView.setText(TimeUtils.formatDuration(bean.getAudios().get(0).getDuration()));
            if (hobby != null && hobby.getCovers() != null) {
                coverView.setImageURI(hobby.getCovers().getUrl());
            }
        }
        super.bind(bean, position, payloads);
    }
}
