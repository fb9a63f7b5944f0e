package hobby;

import android.view.View;

import com.ixrorel.promise.library.view.SubmitButton;

/**
 * What the join and apply forms ask of the screen that hosts them (JoinHobbyActivity).
 */
public interface JoinHobbyListener {
    /** Join a group that takes members without approval. */
    void joinGroup(SubmitButton submitButton);

    /** Swap the join form for the apply form. */
    void onApply(View view);

    /** Send an application with its reason to a group that approves its members. */
    void inviteMember(SubmitButton submitButton, String content);
}
