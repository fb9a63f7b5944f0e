package app.index.task;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members; all of its behaviour comes from ViewModel.
 */
public class IndexTaskStore extends ViewModel {
}
