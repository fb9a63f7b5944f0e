/*
 * Builds a full-width dialog pinned to the bottom of the screen, holding a three-level linked
 * wheel picker of province, city and area names read from the citys.json asset. Builder.create
 * inflates the layout and has loadCityData parse the asset into nested maps. It then has
 * fillOptions flatten those maps into three parallel lists, hands the lists to the picker and
 * restores any stored positions. The cancel button only dismisses. The OK button reads the three
 * selected names and positions from the picker and passes them to OnCityPickedListener.
 */
package app.datepicker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixrorel.promise.R;
import com.zyyoona7.picker.OptionsPickerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DeviceUtils;
import app.json.GsonProvider;

import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityPickerDialog extends AppCompatDialog {
    public CityPickerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CityPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CityPickerDialog(@NonNull Context context) {
        super(context, 0);
    }

    /**
     * Collects options before create. The three selected positions use -1 to mean that no position
     * has been chosen.
     */
    public static class Builder<T> {

        public Context context;
        public OnCityPickedListener listener;
        public int selectedOption1 = -1;
        public int selectedOption2 = -1;
        public int selectedOption3 = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public void setListener(OnCityPickedListener listener) {
            this.listener = listener;
        }

        /**
         * Positions index into the lists fillOptions builds: option2 into the city list of the
         * chosen province, option3 into the area list of the chosen city.
         */
        public void setSelectedPositions(int option1, int option2, int option3) {
            this.selectedOption1 = option1;
            this.selectedOption2 = option2;
            this.selectedOption3 = option3;
        }

        public CityPickerDialog create() {
            final CityPickerDialog dialog = new CityPickerDialog(context, R.style.Dialog);
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.dialog_city_picker, null);
            final OptionsPickerView picker = viewGroup.findViewById(R.id.option_picker);

            picker.setVisibleItems(15);
            picker.setShowDivider(true);
            picker.setDividerColor(Color.parseColor("#F6F6F6"));

            ArrayList<String> option1Items = new ArrayList<>();
            ArrayList<List<String>> option2Items = new ArrayList<>();
            ArrayList<List<List<String>>> option3Items = new ArrayList<>();
            // The data must be in place before the selected positions below are applied, because
            // those positions index into these lists.
            fillOptions(loadCityData(), option1Items, option2Items, option3Items);
            picker.setLinkageData(option1Items, option2Items, option3Items);

            // Only option1 is tested against -1. When it is set, all three stored positions are
            // passed to the picker.
            if (selectedOption1 != -1) {
                picker.setOpt1SelectedPosition(selectedOption1);
                picker.setOpt2SelectedPosition(selectedOption2);
                picker.setOpt3SelectedPosition(selectedOption3);
            }

            viewGroup.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(dialog));
            // OK goes through onOptionsConfirmed, which reads the picker state at click time, not
            // at create time.
            viewGroup.findViewById(R.id.btn_ok).setOnClickListener(v -> onOptionsConfirmed(dialog, picker, v));

            dialog.setCanceledOnTouchOutside(false);//点击外部不能取消
            dialog.setContentView(viewGroup);


            Window window = dialog.getWindow();
            if (window != null) {
                // 设置进入退出动画
                window.setWindowAnimations(R.style.DialogBottom);
                // With BOTTOM gravity, y is the offset from the bottom edge. The width is the full
                // display width in pixels, and setAttributes pushes the edited params to the
                // window.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0;// 对话框纵坐标位置
                // 设置对话框的占用宽度
                layoutParams.width = DeviceUtils.getDisplayMetrics(context).widthPixels;
                // 设置Gravity
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(layoutParams);
            }
            return dialog;
        }

        /**
         * 将省市区数据拆分为三级选项
         */
        public void fillOptions(Map<String, Map<String, List<String>>> mapData,
                                List<String> option1,
                                List<List<String>> option2,
                                List<List<List<String>>> option3) {

            // Each province adds one entry at the same index to all three lists. Example:
            // {"P":{"C1":["a","b"],"C2":["c"]}} yields option1 [P], option2 [[C1, C2]] and option3
            // [[[a, b], [c]]]. Order follows the map's entry iteration order.
            for (Map.Entry<String, Map<String, List<String>>> entry1 : mapData.entrySet()) {
                option1.add(entry1.getKey());
                ArrayList<String> subOption1 = new ArrayList<>(1);
                ArrayList<List<String>> subOption2 = new ArrayList<>(1);
                for (Map.Entry<String, List<String>> entry2 : entry1.getValue().entrySet()) {
                    subOption1.add(entry2.getKey());
                    // The area list added here is the same object the map holds, not a copy.
                    subOption2.add(entry2.getValue());
                }
                option2.add(subOption1);
                option3.add(subOption2);
            }


        }

        /**
         * Both static helpers only dismiss the dialog; the clicked view is not used.
         */
        public static void dismissOnConfirm(CityPickerDialog dialog, View v) {
            dialog.dismiss();
        }

        public static void dismissOnCancel(CityPickerDialog dialog, View v) {
            dialog.dismiss();
        }

        /**
         * The String casts hold because every item comes from fillOptions. Positions are reported
         * with the names so a caller can pass them back through setSelectedPositions.
         */
        private void onOptionsConfirmed(CityPickerDialog dialog, OptionsPickerView wheelView, View v) {
            if (listener != null) {
                listener.onCityPicked(dialog,
                        (String) wheelView.getOpt1SelectedData(),
                        (String) wheelView.getOpt2SelectedData(),
                        (String) wheelView.getOpt3SelectedData(),
                        wheelView.getOpt1SelectedPosition(),
                        wheelView.getOpt2SelectedPosition(),
                        wheelView.getOpt3SelectedPosition());
                // Dismissal happens only inside the listener branch, so with no listener set, OK
                // leaves the dialog open.
                dialog.dismiss();
            }
        }

        /**
         * @return 选项的数据格式
         */
        public final Map<String, Map<String, List<String>>> loadCityData() {
            // Lines are appended without separators; the JSON is parsed as one string, so line
            // breaks are not needed.
            StringBuilder stringBuilder = new StringBuilder();
            try {
                AssetManager assetManager = context.getAssets();
                // try-with-resources closes the reader, and through it the asset stream, even if a
                // read fails.
                try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("citys.json")))) {
                    String line;
                    while ((line = bf.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A missing or unreadable asset makes this method return null after printing the
                // stack trace.
                return  null;
            }

            // 解析json
            Type type = new TypeToken<Map<String, Map<String, List<String>>>>() {
            }.getType();
            // The TypeToken keeps the full nested generic type, so Gson builds maps of maps of
            // string lists rather than untyped objects.
            return GsonProvider.createGson().fromJson(stringBuilder.toString(), type);
        }
    }

    /**
     * The implementation is handed the dialog along with the chosen names and positions, so it can
     * act on the dialog.
     */
    public interface OnCityPickedListener {
        void onCityPicked(CityPickerDialog dialog,
                          String province, String city, String area,
                          int provincePosition, int cityPosition, int areaPosition);
    }
}
