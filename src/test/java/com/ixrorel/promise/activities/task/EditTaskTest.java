package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.OptionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.store.ShadowMMKV;

/** Job 19: a task from the child's list is edited (points, frequency) and handed back to the list with its position. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class EditTaskTest {

    @Test
    public void stepsChangeTheTaskAndSaveReturnsItToItsPlace() {
        DefaultTaskBean task = new DefaultTaskBean();
        task.setTaskId("t7");
        task.setName("阅读");
        task.setReward(new OptionBean(2f, 0f, 10f));
        task.setPunish(new OptionBean(1f, 0f, 10f));
        OptionBean frequency = new OptionBean(1f, 1f, 5f);
        frequency.setUnit("次");
        task.setFrequency(frequency);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTaskActivity.class)
                .putExtra("task", task).putExtra("position", 4);
        EditTaskActivity activity = Robolectric.buildActivity(EditTaskActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        activity.rewardWidget.quantityWidget.addButton.performClick();
        activity.frequencyWidget.quantityWidget.addButton.performClick();
        activity.frequencyWidget.quantityWidget.addButton.performClick();

        assertEquals("3分", activity.rewardWidget.quantityWidget.valueText.getText().toString());
        assertEquals("3次", activity.subtitleView.getText().toString());

        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(4, result.getIntExtra("position", -1));
        DefaultTaskBean saved = result.getParcelableExtra("task");
        assertEquals("t7", saved.getTaskId());
        assertEquals(3f, saved.getReward().getValue(), 0f);
        assertEquals(3f, saved.getFrequency().getValue(), 0f);
    }
}
