// Stand-in for the device's contacts, which belong to the host: a small provider for
// ContactsContract's contacts and phone numbers, registered under Robolectric by a test
// (with READ_CONTACTS granted), holding the contacts added to it.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private final List<String> names = new ArrayList<>();
    private final List<List<String[]>> phones = new ArrayList<>();

    /** Adds a contact with its numbers, each as {type, number}; the type as Phone.TYPE gives it. */
    public void addContact(String name, String[]... typedNumbers) {
        names.add(name);
        phones.add(List.of(typedNumbers));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Android's contacts provider honours projection, selection and sortOrder, but this query
     * ignores all three. It returns fixed columns, sorts contacts by name ignoring case, and
     * filters phones only by selectionArgs[0] taken as a contact id.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            List<Integer> order = new ArrayList<>();
            for (int id = 0; id < names.size(); id++) {
                order.add(id);
            }
            order.sort((a, b) -> names.get(a).compareToIgnoreCase(names.get(b)));
            for (int id : order) {
                cursor.addRow(new Object[]{id, names.get(id), phones.get(id).isEmpty() ? 0 : 1});
            }
            return cursor;
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER});
            for (int id = 0; id < names.size(); id++) {
                if (selectionArgs == null || selectionArgs[0].equals(String.valueOf(id))) {
                    for (String[] typedNumber : phones.get(id)) {
                        cursor.addRow(new Object[]{id, typedNumber[0], typedNumber[1]});
                    }
                }
            }
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }
}
