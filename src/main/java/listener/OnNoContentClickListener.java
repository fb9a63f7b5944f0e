package listener;

/**
 * Click on the "nothing yet" button of a detail section; index names the section
 * (1 bulletin, 2 tutorials, 3 tasks).
 */
public interface OnNoContentClickListener {
    void onNoContentClick(int index);
}
