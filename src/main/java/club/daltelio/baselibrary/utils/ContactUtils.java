/*
 * Reads the device contacts into MyContacts objects on an IO thread and hands the list to a
 * ContactCallback. readContacts walks every contact row and runs a second query for that contact's
 * phone numbers. loadContacts wraps it in a ThreadUtils task that reports either the list or the
 * failure's message.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import club.daltelio.baselibrary.model.MyContacts;

import java.util.ArrayList;

public class ContactUtils {

    private static ArrayList<MyContacts> readContacts(Context context) {
        ArrayList<MyContacts> contactsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            MyContacts contactsBean = new MyContacts();
            // 获取联系人的ID
            String contactsId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // 获取联系人的姓名
            String contactsName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contactsBean.setName(contactsName);
            // 在指定条件下获取该联系人的电话号码
            Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactsId, null, null);
            while (phones.moveToNext()) {
                String contactsNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                // Each number overwrites the previous one, so a contact with several numbers keeps
                // only the last. Dashes and spaces are stripped, e.g. "138-0000 1111" becomes
                // "13800001111".
                contactsBean.setPhoneNum(contactsNumber.replace("-", "").replace(" ", ""));
            }
            // 讲联系人实体类放到集合里
            contactsList.add(contactsBean);
            phones.close();
        }
        cursor.close();
        return contactsList;
    }

    public static void loadContacts(final ContactCallback callback) {
        com.blankj.utilcode.util.ThreadUtils.executeByIo(
                new com.blankj.utilcode.util.ThreadUtils.SimpleTask<ArrayList<MyContacts>>() {

                    @Override
                    public ArrayList<MyContacts> doInBackground()
                            throws Throwable {
                        // Uses the application context, so callers need not supply one.
                        return readContacts(com.blankj.utilcode.util.Utils.getApp());
                    }

                    @Override
                    public void onSuccess(ArrayList<MyContacts> contacts) {
                        callback.onSuccess(contacts);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Only the message is passed on, and it may be null.
                        callback.onError(e.getMessage());
                    }
                });
    }

    public interface ContactCallback {
        void onSuccess(ArrayList<MyContacts> contacts);

        void onError(String msg);
    }
}
