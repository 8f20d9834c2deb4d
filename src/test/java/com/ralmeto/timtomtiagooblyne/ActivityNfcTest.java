/*
 * Robolectric tests for ActivityNfc, which shows received NFC text and shares typed text. Each
 * test sets the NFC system feature in the shadow package manager. It then starts the activity,
 * with or without an NDEF_DISCOVERED intent carrying messages built by message(), and reads the
 * shown text, the pushed message or the toast. The share test compares the pushed message with
 * message() for equality, so the layout built here must match the one ActivityNfc writes byte for
 * byte.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityNfcTest {

    @Before
    public void deviceHasNfc() {
        // Every test starts with NFC present; only the no-NFC test turns it off, and it does so
        // before building the activity.
        nfcFeature(true);
    }

    private static void nfcFeature(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, present);
    }

    /** A message in ActivityNfc's format: status 0x82, "en", UTF-16 text, then the app's record. */
    private static NdefMessage message(String text) {
        // Java's UTF-16 charset writes a byte order mark first, so "hi" becomes 6 bytes.
        byte[] textBytes = text.getBytes(Charset.forName("UTF-16"));
        // The three header bytes are a status byte and the two-letter language code, and the text
        // follows them.
        byte[] payload = new byte[3 + textBytes.length];
        // In an NDEF text record, bit 7 of the status byte marks UTF-16 text and the low bits give
        // the language code length, 2 for "en".
        payload[0] = (byte) 0x82;
        payload[1] = 'e';
        payload[2] = 'n';
        System.arraycopy(textBytes, 0, payload, 3, textBytes.length);
        return new NdefMessage(new NdefRecord[] {
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload),
                NdefRecord.createApplicationRecord("com.ralmeto.timtomtiagooblyne")});
    }

    private static Intent ndef(NdefMessage... messages) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // With no messages the extra is left out entirely, rather than set to an empty array, so
        // the intent carries no messages at all.
        return messages.length == 0 ? intent : intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, (Parcelable[]) messages);
    }

    private static String shown(ActivityNfc activity) {
        return ((TextView) activity.findViewById(R.id.messageText)).getText().toString();
    }

    @Test
    public void receivedMessageShowsItsText() {
        ActivityNfc activity = Robolectric.buildActivity(ActivityNfc.class, ndef(message("hi"))).setup().get();
        assertEquals("Text received: hi", shown(activity));
    }

    @Test
    public void secondMessageWhileOnTopShowsTheNewText() {
        ActivityController<ActivityNfc> controller =
                Robolectric.buildActivity(ActivityNfc.class, ndef(message("first"))).setup();
        // Pausing before newIntent and resuming after it matches what a top activity goes through
        // when a new tag intent arrives, so the second text is read on that path.
        controller.pause().newIntent(ndef(message("second"))).resume();
        assertEquals("Text received: second", shown(controller.get()));
    }

    @Test
    public void shareSetsThePushMessageAndShowsTheToast() {
        ActivityNfc activity = Robolectric.buildActivity(ActivityNfc.class).setup().get();
        ((EditText) activity.findViewById(R.id.inputEditText)).setText("hello");
        // performClick returns true only when a click listener is attached, so this also proves
        // the share button has one.
        assertTrue(activity.findViewById(R.id.shareButton).performClick());
        assertEquals(message("hello"), shadowOf(activity.nfcAdapter).getNdefPushMessage());
        assertEquals("Touch another mobile to share the message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNfcItSaysSoAndFinishes() {
        nfcFeature(false);
        ActivityNfc activity = Robolectric.buildActivity(ActivityNfc.class).setup().get();
        assertEquals("NFC apdater  is not available", shown(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ndefIntentWithoutMessagesShowsNoText() {
        ActivityNfc activity = Robolectric.buildActivity(ActivityNfc.class, ndef()).setup().get();
        // An NDEF intent without messages leaves the activity's status text in place, with no
        // received text.
        assertEquals("NFC apdater  is ok", shown(activity));
    }
}
