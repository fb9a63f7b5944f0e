/*
 * Base for detail fragments that read an id and an owner flag from their arguments and must
 * implement reload(). It reports to the host activity when that activity implements
 * DataLoadListener.
 */
package app.detail;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.fragment.BaseFragment;

public abstract class IdentifiedFragment extends BaseFragment {

    public final static String ARG_ID = "id";
    public final static String ARG_OWNER = "owner";

    public String id;

    public boolean owner;

    public DataLoadListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is hooked up only if it implements the interface. Otherwise listener stays
        // null, so every caller must check for null first.
        if (context instanceof DataLoadListener) {
            listener = (DataLoadListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString(ARG_ID);
            // owner is false when the argument is absent.
            owner = getArguments().getBoolean(ARG_OWNER, false);
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so the fragment keeps no reference to a detached host.
        listener = null;
        super.onDetach();
    }

    public abstract void reload();
}
