/*
 * Loads the province, city and district data from the JSON array in the R.string.city resource
 * once and holds it in a lazily created singleton. The provinces are reordered so that six named
 * provinces come first, and the select activities read the list through getCities. startSelectPage
 * picks which selection activity to open from the target level and from which names are already
 * known, and passes those names as intent extras under the "BUNDLE_..." keys that each activity
 * reads in initData.
 */
package com.zaldetix.xy.base.widget.select;

import android.content.Intent;
import android.text.TextUtils;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.select.model.Province;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddressManager {
    /**
     * Target level for startSelectPage. A deeper target still opens a higher level when a name
     * above it is empty.
     */
    public enum JUMPPAGE {
        JUMP_PROVINCE,
        JUMP_CITY,
        JUMP_DISTRICT
    }

    /**
     * Provinces in display order. The list is created only after every province has been built, so
     * a JSONException thrown during parsing leaves it null and getCities returns null.
     */
    private ArrayList<Province> cities;


    /**
     * Provinces moved to the front in this order. A name that is not in the data is skipped.
     */
    private static String[] priorityProvinces = {"山东省", "海南省", "陕西省", "广东省", "云南省", "江苏省"};
    /**
     * Private, so getInstance is the only way to build the list. The parse runs on whatever thread
     * makes the first getInstance call.
     */
    private AddressManager() {
        ArrayList<Province> mTempCities = new ArrayList<>();
        try {
            JSONTokener jsonTokener = new JSONTokener(PDApplication
                    .getInstance().getResources().getString(R.string.city));
            JSONArray jsonArr = (JSONArray) jsonTokener.nextValue();
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject province = jsonArr.optJSONObject(i);
                mTempCities.add(new Province(province));
            }
            cities = new ArrayList<>();
            // Example: for data [A, 广东省, 山东省] the result is [山东省, 广东省, A]. Each priority province
            // that is found moves out of the temporary list, and what remains is then appended in
            // its original order.
            for(String province: priorityProvinces){
                Province item = findCity(province, mTempCities);
                if(item != null){
                    cities.add(item);
                    mTempCities.remove(item);
                }
            }
            cities.addAll(mTempCities);
        } catch (JSONException e) {
        }
    }

    /**
     * Linear search by exact name. It returns the first match, or null when no province has that
     * name.
     */
    private static Province findCity(String name, ArrayList<Province> provinces){
        for(Province province: provinces){
            if(name.equals(province.name)){
                return province;
            }
        }
        return null;
    }

    private static AddressManager instance = null;

    /**
     * Synchronized, so two first callers on different threads share one instance and the JSON is
     * parsed once.
     */
    public synchronized static AddressManager getInstance() {
        if (null == instance) {
            instance = new AddressManager();
        }
        return instance;
    }

    /**
     * All three names travel as extras whatever page opens. Each page reads only the keys it
     * needs, and the later pages forward them through the lists.
     */
    public static void startSelectPage(BaseActivity activity, String province,
            String city, String district, JUMPPAGE jumppage) {
        Intent intent;
        switch (jumppage) {
            case JUMP_PROVINCE: {
                intent = new Intent(activity, SelectProvinceActivity.class);
                intent.putExtra("BUNDLE_PRIVINCE", province);
                activity.startActivity(intent);
                break;
            }
            case JUMP_CITY: {
                // Without a province, the city list cannot be built, so the province page opens
                // instead.
                if (TextUtils.isEmpty(province)) {
                    intent = new Intent(activity, SelectProvinceActivity.class);
                    intent.putExtra("BUNDLE_PRIVINCE", province);
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(activity, SelectCityActivity.class);
                    intent.putExtra("BUNDLE_PRIVINCE", province);
                    intent.putExtra("BUNDLE_CITY", city);
                    activity.startActivity(intent);
                }
                break;
            }
            case JUMP_DISTRICT: {
                if (TextUtils.isEmpty(province)) {
                    intent = new Intent(activity, SelectProvinceActivity.class);
                    intent.putExtra("BUNDLE_PRIVINCE", province);
                    activity.startActivity(intent);
                } else if (TextUtils.isEmpty(city)) {
                    intent = new Intent(activity, SelectCityActivity.class);
                    intent.putExtra("BUNDLE_PRIVINCE", province);
                    intent.putExtra("BUNDLE_CITY", city);
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(activity, SelectDistrictActivity.class);
                    intent.putExtra("BUNDLE_PRIVINCE", province);
                    intent.putExtra("BUNDLE_CITY", city);
                    intent.putExtra("BUNDLE_DISTRICT", district);
                    activity.startActivity(intent);
                }
                break;
            }
            default:
                break;
        }

    }

    public ArrayList<Province> getCities() {
        return cities;
    }

}
