package com.branoro.bean;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.branoro.commonui.CommonApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's NFC state and the JSON forms of tags and NDEF messages that the NFC plugin hands to web pages.
 */
public class NfcBean {

    public enum Status {
        NFC_OK, NO_NFC, NFC_DISABLED;

        /** The name web pages get for the state. */
        public String value() {
            return name();
        }
    }

    /** NO_NFC without an adapter, NFC_DISABLED when it is switched off, else NFC_OK. */
    public static Status getStatus() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(CommonApplication.getAppContext());
        if (adapter == null) {
            return Status.NO_NFC;
        }
        return adapter.isEnabled() ? Status.NFC_OK : Status.NFC_DISABLED;
    }

    /** {type, id (hex), techTypes} of a tag; type is the event that found it. */
    public static JSONObject tagToJSON(String type, Tag tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (tag != null) {
                json.put("id", hex(tag.getId()));
                json.put("techTypes", new JSONArray(java.util.Arrays.asList(tag.getTechList())));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The tag, its NDEF type, size, writability and cached message; an empty object without ndef. */
    public static JSONObject ndefToJSON(Ndef ndef) {
        JSONObject json = new JSONObject();
        if (ndef == null) {
            return json;
        }
        try {
            json = tagToJSON(ndef.getType(), ndef.getTag());
            json.put("maxSize", ndef.getMaxSize());
            json.put("isWritable", ndef.isWritable());
            NdefMessage message = ndef.getCachedNdefMessage();
            if (message != null) {
                json.put("ndefMessage", messageToJSON(message));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The records of a message: {tnf, type, id, payload (hex)} each, and the uri of URI records. */
    public static JSONArray messageToJSON(NdefMessage message) throws JSONException {
        JSONArray records = new JSONArray();
        for (NdefRecord record : message.getRecords()) {
            JSONObject json = new JSONObject();
            json.put("tnf", record.getTnf());
            json.put("type", new String(record.getType(), java.nio.charset.StandardCharsets.US_ASCII));
            json.put("id", hex(record.getId()));
            json.put("payload", hex(record.getPayload()));
            if (record.toUri() != null) {
                json.put("uri", record.toUri().toString());
            }
            records.put(json);
        }
        return records;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
