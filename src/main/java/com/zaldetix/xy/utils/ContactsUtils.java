/*
 * Reads every phone row from the contacts provider and normalizes each number. It keys the results
 * by that normalized number, so duplicate numbers collapse into one entry and a later row replaces
 * an earlier one. getContacts then turns the map into a list, dropping entries whose number did
 * not normalize.
 */
package com.zaldetix.xy.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.model.ContractInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ContactsUtils {

    /**
     * 传入进来的号码是带"-"或" "或"+86"的，需要去除，得到一个干净的纯粹的手机号码
     * @param originPhone 原始号码
     * @return 手机号码，不是正常的手机号码时返回 null
     */
    private static String normalizePhone(final String originPhone) {

        // Null or empty input is returned unchanged.
        String phone = originPhone;

        if(!TextUtils.isEmpty(phone)){
            //去除+86
            phone = phone.replace("+86", "");
            //去除-
            phone = phone.replace("-", "");
            //去除 
            phone = phone.replace(" ", "");
            //去除前后空格
            phone = phone.trim();

            // Example: "+86 138-0000-0000" becomes "13800000000" after the three removals, which
            // is 11 characters starting with 1, so it is kept.
            if (phone.length() != 11 || !phone.startsWith("1")) {
                //长度或者前缀不对，都不是正常的手机号码
                phone = null;
            }
        }

        return phone;
    }

    public static ArrayList<ContractInfo> getContacts() {
        HashMap<String, ContractInfo> contacts_map = ContactsUtils.readContacts(PDApplication.getInstance());
        ArrayList<ContractInfo> arr_contacts_info = new ArrayList<ContractInfo>();
        Set<String> keys = contacts_map.keySet();
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Numbers that failed normalization are stored under a null key, and this check leaves
            // them out of the list.
            if (!TextUtils.isEmpty(key)) {
                arr_contacts_info.add(contacts_map.get(key));
            }
        }

        return arr_contacts_info;
    }

    // 根据回传的Cursor对象查询联系人信息
    public static HashMap<String, ContractInfo> readContacts(Context context) {
        HashMap<String, ContractInfo> contacts = new HashMap<>();
        // A null projection returns all columns. The cursor is closed only on the non-null path,
        // after every row has been read.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if(!TextUtils.isEmpty(phone)){
                    ContractInfo contractInfo = new ContractInfo();
                    contractInfo.name = name;
                    contractInfo.phone = normalizePhone(phone);
                    if (!TextUtils.isEmpty(phone)) {
                        // The key is the normalized number, not the raw one, so "138 0000 0000"
                        // and "+8613800000000" end up as the same entry.
                        contacts.put(contractInfo.phone, contractInfo);
                    }
                }

            }
            cursor.close();
        }

        return contacts;
    }
}
