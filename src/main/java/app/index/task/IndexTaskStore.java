package app.index.task;

import androidx.lifecycle.b0_2;

/**
 * Declares no members; all of its behaviour comes from b0_2.
 */
public class IndexTaskStore extends b0_2 {
}
