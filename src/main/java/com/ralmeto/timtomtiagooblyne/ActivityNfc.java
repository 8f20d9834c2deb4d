/*
 * Sends typed text over NFC and shows text received from another device. onClickHandler builds a
 * two-record NDEF message and registers it as the push message, so it is sent when another device
 * is touched. On resume, when the current intent is an NDEF discovery, processIntent decodes the
 * text payload of each record into receivedText and shows it. onNewIntent replaces the stored
 * intent so the following onResume reads the newest one. Without an NFC adapter the activity
 * finishes in onCreate.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import java.nio.charset.Charset;
import java.util.Locale;

public class ActivityNfc extends Activity {

  private TextView messageText;
  private EditText inputText;
  NfcAdapter nfcAdapter;
  /**
   * First payload byte of the last non-empty record read.
   */
  byte statusByte;
  /**
   * Overwritten by each record that decodes; a record that does not decode leaves the previous
   * text in place.
   */
  private String receivedText = "";
  
  /**
   * The payload is a status byte, the language code bytes, then the text. For "en" and "Hi": the
   * status is 128 + 2 = 130, stored as byte -126. Java's UTF-16 encoder writes a 2-byte byte-order
   * mark plus 4 bytes of text, so the array is 1 + 2 + 6 = 9 bytes.
   */
  private NdefMessage buildNdefMessage(String text) {
    Locale locale = new Locale("en", "US");
    byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
    Charset utfEncoding = Charset.forName("UTF-16");
    // high bit of the status byte marks UTF-16 text
    int utfBit = 128;
    byte status = (byte) (utfBit + langBytes.length);
    byte[] textBytes = text.getBytes(utfEncoding);

    byte[] data = new byte[1 + langBytes.length + textBytes.length];
    data[0] = status;
    System.arraycopy(langBytes, 0, data, 1, langBytes.length);
    System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);

    NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,  NdefRecord.RTD_TEXT, new byte[0], data);
    // The second record carries this package name as an application record, so the receiving
    // platform can route the message to this app.
    NdefRecord appRecord = NdefRecord.createApplicationRecord("com.ralmeto.timtomtiagooblyne");
    return new NdefMessage( new NdefRecord[] {record, appRecord} );
  }

  private void processIntent(Intent intent) {
    Log.e(this.getClass().getName(), "processIntent");
    // The messages come from getIntent(), not from the parameter. In the shown call from onResume
    // both are the same object. The action was already checked there, so the array is not null
    // here.
    NdefMessage[] messages = getMessagesFromIntent(getIntent());
    for(int i = 0; i < messages.length; i++ ){
      for(int j = 0; j < messages[i].getRecords().length; j++ ){
        NdefRecord record = messages[i].getRecords()[j];
        byte[] payload = record.getPayload();
        if( payload == null || payload.length == 0 )
          continue;
        statusByte = payload[0];
        // Get the Language Code, e.g. "en"
        int langCodeLen = statusByte & 0077;
        // Skips a record whose stated language length runs past the end of the payload.
        if( langCodeLen + 1 > payload.length )
          continue;
        // the status byte is signed, so a set high bit gives -128 here
        int utfBit = statusByte - langCodeLen;
        if( utfBit == 0 )
          receivedText = new String(payload, langCodeLen + 1, payload.length - langCodeLen - 1, Charset.forName("UTF-8") );
        else if( utfBit == -128 )
          receivedText = new String(payload, langCodeLen + 1, payload.length - langCodeLen - 1, Charset.forName("UTF-16") );
        Log.e(this.getClass().getName(), receivedText);
        // Each record rewrites the view, so the last record processed decides what is shown.
        messageText.setText("Text received: " + receivedText);
      }
    }
  }
  
  
  private NdefMessage[] getMessagesFromIntent(Intent intent) {

    String action = intent.getAction();
    NdefMessage[] messages = null;
    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
      Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
      // A null extra becomes one message holding a single empty TNF_UNKNOWN record, whose empty
      // payload processIntent skips.
      if (rawMsgs != null) {
        messages = new NdefMessage[rawMsgs.length];
        for (int i = 0; i < rawMsgs.length; i++) {
          messages[i] = (NdefMessage) rawMsgs[i];
        }
      } else {
        // Unknown tag type
        byte[] empty = new byte[] {};
        NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
        NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
        messages = new NdefMessage[]{msg};
      }
    } else {
      Log.d("Peer to Peer 2", "Unknown intent.");
      // Any other action closes the activity and returns null.
      finish();
    }
    return messages;
  }

  public void onClickHandler(View view) {
    inputText = (EditText) findViewById(R.id.inputEditText);
    String text = inputText.getText().toString();
    NdefMessage msg = buildNdefMessage(text);
    // Replaces any message registered earlier; it is sent when another device is touched, not
    // immediately.
    nfcAdapter.setNdefPushMessage(msg, this); 
    Toast.makeText(this, "Touch another mobile to share the message", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	LocalizedText.detectLanguage(getBaseContext());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nfc);
    
    messageText = (TextView) findViewById(R.id.messageText);
    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    // nfcAdapter stays null on this path, and the activity closes.
    if (nfcAdapter == null) {
      messageText.setText("NFC apdater  is not available");
      finish();
    } else {
      messageText.setText("NFC apdater  is ok");
    }    
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Stored so the onResume that follows onNewIntent reads this intent through getIntent().
    setIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only NDEF-discovered intents are parsed; a launch with any other intent shows nothing new.
    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
      processIntent(getIntent());
    }
  }

}
