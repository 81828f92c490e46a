/*
 * Looks up phone-contact data through the content resolver and returns (name, number) pairs, with
 * null names or numbers replaced by empty strings. queryNameAndNumber reads one row from a given
 * contact URI, while searchContacts scans all phone rows whose normalized number contains a
 * fragment. Both close their cursor in a finally block, and both catch any Exception after
 * printing its stack trace.
 */
package sdk.meizu.traffic.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

public class ContactHelper {

    private static final String[] PHONE_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

    /**
     * Reads only the first row and returns null when the cursor has no rows or any exception is
     * thrown, so callers must null-check. Column 0 is the display name and column 1 the number,
     * following the order of the projection passed below.
     */
    public static Pair<String, String> queryNameAndNumber(Context context, Uri contactUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    contactUri, new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name == null) {
                    name = "";
                }
                String number = cursor.getString(1);
                if (number == null) {
                    number = "";
                }
                Pair<String, String> result = new Pair<String, String>(name, number);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns every matching row, duplicates included, and an empty list rather than null when
     * nothing matches or the query fails; if a failure happens midway, the rows already added are
     * still returned.
     */
    public static ArrayList<Pair<String, String>> searchContacts(Context context, String number) {
        ArrayList<Pair<String, String>> phoneNums = new ArrayList<Pair<String, String>>();
        Cursor cursor = null;
        try {
            // The LIKE filter narrows rows inside the provider, where a fragment containing % or _
            // acts as a wildcard; this is why each row is checked again with a literal contains
            // below.
            final String selectByNormalizedNumber = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
                    + " like ?";
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION,
                    selectByNormalizedNumber, new String[] { "%" + number + "%" }, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows with an empty stored number are skipped, even if their normalized
                    // number matches.
                    String actulaPhone = cursor.getString(0);
                    if (!TextUtils.isEmpty(actulaPhone)) {
                        // Matching uses the normalized number, the stored number is kept as is
                        String normalizedPhone = cursor.getString(1);
                        // Example: the fragment "1380" passes for the normalized value
                        // "+8613800001111", but a row whose normalized number is null is dropped.
                        if (normalizedPhone != null && normalizedPhone.contains(number)) {
                            String name = cursor.getString(2);
                            if (name == null) {
                                name = "";
                            }
                            Pair<String, String> pNum = new Pair<String, String>(name, actulaPhone);
                            phoneNums.add(pNum);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNums;
    }
}
