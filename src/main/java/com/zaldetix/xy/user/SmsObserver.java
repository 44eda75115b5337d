package com.zaldetix.xy.user;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zaldetix.xy.base.net.ApiClient;

public abstract class SmsObserver extends ContentObserver {
    private final Context context;
    private final ApiClient callback;
    public static final Uri SMS_URI = Uri.parse("content://sms/");
    public SmsObserver(Context context, ApiClient handler) {
        super(handler);
        this.callback = handler;
        this.context = context;
    }

    private void scanRecentSms(Context context, ApiClient handler){
        ContentResolver resolver = context.getContentResolver();
        String[] smsColumns = new String[] {"body", "address", "person", "date"};
        String where = " date >  "
                + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cursor = resolver.query(SMS_URI, smsColumns,where,null,"date desc");
        if (null == cursor) {
        } else if (cursor.moveToNext()) {
            final String address = cursor.getString(cursor.getColumnIndex("address"));
            final String person = cursor.getString(cursor.getColumnIndex("person"));
            final String body = cursor.getString(cursor.getColumnIndex("body"));
            if (isSmsMatch(address, person, body)){
                handler.postIfNotCancelled(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onSmsReceived(address, person, body);
                        } catch (Throwable e){
                        }
                    }
                });
            }
        }
    }

    public abstract boolean isSmsMatch(String number, String person, String body);
    public abstract void onSmsReceived(String number, String person, String body);

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            scanRecentSms(context, callback);
        } catch (Throwable e){
        }
    }
}
