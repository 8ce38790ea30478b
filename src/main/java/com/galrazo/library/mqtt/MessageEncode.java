/*
 * Turns chat, presence and call-signalling data into the byte arrays that are published over MQTT.
 * IM payloads come in two layouts, and the flag read when the object is built decides which one is
 * used. The new layout puts a fixed header in front of one JSON document that describes the whole
 * IM. The old layout writes a timestamp, a byte holding the type and the content count, a
 * type/length/JSON record for each content item, and then the raw sender bytes. Presence and SIP
 * encoders take their data as arguments, but encodeIM reads the IM given to the one-argument
 * constructor, so it cannot work on an instance built with no arguments.
 */
package com.galrazo.library.mqtt;

import android.text.TextUtils;

import com.galrazo.library.LibApplication;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.SipCallMessage;
import com.galrazo.library.utils.TypeCastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageEncode {
    private IM im;
    /**
     * The static flag is copied once, when the field is initialised, so each encoder keeps the
     * layout it was created with even if the static value changes later.
     */
    private boolean useNewVersion = LibApplication.useNewVersion;

    public MessageEncode() {
    }

    public MessageEncode(IM im) {
        this.im = im;
    }

    /**
     * Returns null when the IM has no content items; in the new layout it also returns null when
     * building the JSON failed.
     */
    public byte[] encodeIM() {
        return encodeIMBase();
    }

    private byte[] encodeIMBase() {
        return this.useNewVersion ? encodeNewIMBase() : encodeOldIMBase();
    }

    // Layout: version, header length, server ts, client ts, flag, content length, JSON content
    private byte[] encodeNewIMBase() {
        // This stays null when constructJson returns null, and that null becomes the result of
        // encodeIM.
        byte[] payload = null;
        List<IMContent> alls = this.im.getContent();
        // With no content items no frame is produced at all, not even one with only a header.
        if (alls == null || alls.isEmpty()) {
            return null;
        }
        byte[] versionByteArr = new byte[1];
        byte[] headLenByteArr = new byte[1];
        byte[] flagByteArr = new byte[1];
        versionByteArr[0] = -64;
        headLenByteArr[0] = 17;
        // The server timestamp is always written as zero here; only the client timestamp comes
        // from the IM.
        byte[] tssByteArr = TypeCastUtils.longToBytes(0L);
        byte[] tscByteArr = TypeCastUtils.longToBytes(this.im.getTsc());
        flagByteArr[0] = 0;
        byte[] contentByteArr = constructJson(this.im);
        if (contentByteArr != null) {
            byte[] contenLenByteArr = TypeCastUtils.intToBytes(contentByteArr.length);
            // The buffer size is the sum of every field. Each field is then copied in order while
            // a running offset moves past the bytes already written, so the fields sit next to
            // each other with no gaps.
            int payloadLength = versionByteArr.length + headLenByteArr.length + tssByteArr.length + tscByteArr.length + flagByteArr.length + contenLenByteArr.length + contentByteArr.length;
            payload = new byte[payloadLength];
            int payloadStartIndex = 0 + 0;
            System.arraycopy(versionByteArr, 0, payload, 0, versionByteArr.length);
            int payloadStartIndex2 = payloadStartIndex + versionByteArr.length;
            System.arraycopy(headLenByteArr, 0, payload, payloadStartIndex2, headLenByteArr.length);
            int payloadStartIndex3 = payloadStartIndex2 + headLenByteArr.length;
            System.arraycopy(tssByteArr, 0, payload, payloadStartIndex3, tssByteArr.length);
            int payloadStartIndex4 = payloadStartIndex3 + tssByteArr.length;
            System.arraycopy(tscByteArr, 0, payload, payloadStartIndex4, tscByteArr.length);
            int payloadStartIndex5 = payloadStartIndex4 + tscByteArr.length;
            System.arraycopy(flagByteArr, 0, payload, payloadStartIndex5, flagByteArr.length);
            int payloadStartIndex6 = payloadStartIndex5 + flagByteArr.length;
            System.arraycopy(contenLenByteArr, 0, payload, payloadStartIndex6, contenLenByteArr.length);
            int payloadStartIndex7 = payloadStartIndex6 + contenLenByteArr.length;
            System.arraycopy(contentByteArr, 0, payload, payloadStartIndex7, contentByteArr.length);
        }
        return payload;
    }

    private byte[] encodeOldIMBase() {
        byte[] payload = null;
        List<IMContent> contentList = this.im.getContent();
        if (contentList == null || contentList.isEmpty()) {
            return null;
        }
        // The creation time is in milliseconds and is turned into whole seconds, then cast to int.
        // For example, 1500 ms becomes 1.
        byte[] tsArray = TypeCastUtils.intToBytes((int) (this.im.getCreattime() / 1000));
        int ty = this.im.getMessagetype();
        byte firstByte = 0;
        // Only messages of type 101, 102, 104 and 105 get type bits. Any other message type leaves
        // firstByte at 0, so the byte then holds only the count.
        switch (ty) {
            case 101:
                firstByte = -112;
                break;
            case 102:
                firstByte = -96;
                break;
            case 104:
                firstByte = 16;
                break;
            case 105:
                firstByte = 32;
                break;
        }
        // High bits carry the message type, low bits the content count
        byte[] typeAndCount = {(byte) (((byte) 0) | ((byte) contentList.size()) | firstByte)};
        int i = 0;
        int contentPubLength = 0;
        // Each content record is built on its own first, because the total length has to be known
        // before they can be joined into one buffer.
        byte[][] contentsArr = new byte[contentList.size()][];
        while (true) {
            int index = i;
            if (index < contentList.size()) {
                IMContent content = contentList.get(index);
                byte[] contentArr = createJsonContent(content);
                byte[] contentType = new byte[1];
                // Wire codes 0 to 5 are the content types themselves, and content type 9 becomes
                // wire code 6. Any other content type leaves the code at 0.
                switch (content.getContentType()) {
                    case 0:
                        contentType[0] = 0;
                        break;
                    case 1:
                        contentType[0] = 1;
                        break;
                    case 2:
                        contentType[0] = 2;
                        break;
                    case 3:
                        contentType[0] = 3;
                        break;
                    case 4:
                        contentType[0] = 4;
                        break;
                    case 5:
                        contentType[0] = 5;
                        break;
                    case 9:
                        contentType[0] = 6;
                        break;
                }
                // Each record is one type byte, then the length of the JSON as produced by
                // intToBytes, then the JSON bytes.
                byte[] lengthArr = TypeCastUtils.intToBytes(contentArr.length);
                byte[] imContent = new byte[lengthArr.length + 1 + contentArr.length];
                System.arraycopy(contentType, 0, imContent, 0, 1);
                System.arraycopy(lengthArr, 0, imContent, 1, lengthArr.length);
                System.arraycopy(contentArr, 0, imContent, lengthArr.length + 1, contentArr.length);
                contentsArr[index] = imContent;
                contentPubLength += imContent.length;
                i = index + 1;
            } else {
                // This branch runs once every record has been built. It joins the records in list
                // order and returns the frame, and this return is the only way out of the loop.
                byte[] contentPub = new byte[contentPubLength];
                int startIndex = 0;
                int j = 0;
                while (j < contentsArr.length) {
                    System.arraycopy(contentsArr[j], 0, contentPub, startIndex, contentsArr[j].length);
                    int startIndex2 = startIndex + contentsArr[j].length;
                    j++;
                    startIndex = startIndex2;
                }
                // The sender bytes use the platform default charset and have no length prefix.
                // Because they come last, a reader takes them as whatever follows the final
                // record.
                byte[] senderArr = this.im.getSender().getBytes();
                int payloadLength = tsArray.length + 1 + contentPub.length + senderArr.length;
                payload = new byte[payloadLength];
                int payloadStartIndex = 0 + 0;
                System.arraycopy(tsArray, 0, payload, 0, tsArray.length);
                int payloadStartIndex2 = payloadStartIndex + tsArray.length;
                System.arraycopy(typeAndCount, 0, payload, payloadStartIndex2, 1);
                int payloadStartIndex3 = payloadStartIndex2 + 1;
                System.arraycopy(contentPub, 0, payload, payloadStartIndex3, contentPub.length);
                int payloadStartIndex4 = payloadStartIndex3 + contentPub.length;
                System.arraycopy(senderArr, 0, payload, payloadStartIndex4, senderArr.length);
                return payload;
            }
        }
    }

    /**
     * Only types 1 and 2 are kept as they are; any other value is sent as op 0. The result is the
     * op byte followed by the client id bytes. For example, (2, "ab") gives {2, 'a', 'b'}.
     */
    public byte[] encodePresGet(int presGetType, String clientId) {
        if (clientId == null) {
            return null;
        }
        byte op = 0;
        if (presGetType == 1) {
            op = 1;
        } else if (presGetType == 2) {
            op = 2;
        }
        byte[] opByte = {op};
        byte[] uidByte = clientId.getBytes();
        byte[] result = new byte[opByte.length + uidByte.length];
        System.arraycopy(opByte, 0, result, 0, 1);
        System.arraycopy(uidByte, 0, result, 1, uidByte.length);
        return result;
    }

    public byte[] encodeSipCallMessage(SipCallMessage sipCallMessage) {
        byte[] result = null;
        if (sipCallMessage != null) {
            // The timestamp is taken from the device clock at the moment of encoding and cut to
            // whole seconds.
            int time = (int) (System.currentTimeMillis() / 1000);
            byte[] ts = TypeCastUtils.intToBytes(time);
            byte[] messageType = {47};
            byte[] messageContent = createSipCallMessageJsonContent(sipCallMessage);
            result = new byte[ts.length + messageType.length + messageContent.length];
            System.arraycopy(ts, 0, result, 0, ts.length);
            // The fixed offsets 4 and 5 depend on intToBytes producing four bytes for the
            // timestamp.
            System.arraycopy(messageType, 0, result, 4, messageType.length);
            System.arraycopy(messageContent, 0, result, 5, messageContent.length);
        }
        return result;
    }

    /**
     * Statuses 1 to 3 are kept as they are and anything else becomes 0. The layout is the same as
     * encodePresGet: one status byte, then the client id bytes.
     */
    public byte[] encodePresState(int presStatus, String clientId) {
        if (clientId == null) {
            return null;
        }
        byte pres = 0;
        if (presStatus == 1) {
            pres = 1;
        } else if (presStatus == 2) {
            pres = 2;
        } else if (presStatus == 3) {
            pres = 3;
        }
        byte[] presByte = {pres};
        byte[] uidByte = clientId.getBytes();
        byte[] result = new byte[presByte.length + uidByte.length];
        System.arraycopy(presByte, 0, result, 0, 1);
        System.arraycopy(uidByte, 0, result, 1, uidByte.length);
        return result;
    }

    /**
     * Builds the single JSON document for the new layout. Message types 100, 101, 102 and 106 map
     * to ty 0, 15, 14 and 2, and every other type gets ty 0. The method returns null when a
     * JSONException is caught or when im is null.
     */
    private byte[] constructJson(IM im) {
        byte[] contentArr = null;
        if (im != null) {
            List<IMContent> contentList = im.getContent();
            String seid = im.getSeid();
            String suid = im.getSender();
            String reuid = im.getReceiver();
            long ppid = im.getPpid();
            String tpc = im.getTpc();
            int ty = 0;
            if (im.getMessagetype() == 100) {
                ty = 0;
            } else if (im.getMessagetype() == 101) {
                ty = 15;
            } else if (im.getMessagetype() == 102) {
                ty = 14;
            } else if (im.getMessagetype() == 106) {
                ty = 2;
            }
            try {
                JSONObject jsonContent = new JSONObject();
                jsonContent.put("seid", seid);
                jsonContent.put("suid", suid);
                jsonContent.put("reuid", reuid);
                jsonContent.put("ty", ty);
                // A ppid of zero is treated as absent, so the key is left out and not sent as 0.
                if (ppid != 0) {
                    jsonContent.put("ppid", ppid);
                }
                if (!TextUtils.isEmpty(tpc)) {
                    jsonContent.put("tpc", tpc);
                }
                // The "con" array is written only when content exists. Element i of the array
                // matches item i of the content list.
                if (contentList != null && contentList.size() > 0) {
                    JSONArray contentJArr = new JSONArray();
                    int length = contentList.size();
                    for (int i = 0; i < length; i++) {
                        IMContent imContent = contentList.get(i);
                        int contentType = imContent.getContentType();
                        JSONObject contentJObj = new JSONObject();
                        // Each content type fills its own keys. Types 10 and any unlisted type
                        // fall back to sending the text in "co".
                        if (contentType == 0) {
                            contentJObj.put("co", imContent.getText());
                        } else if (contentType == 2) {
                            contentJObj.put("co", imContent.getLink());
                            contentJObj.put("si", imContent.getLength());
                        } else if (contentType == 1) {
                            contentJObj.put("co", imContent.getLink());
                            contentJObj.put("th", imContent.getThumUrl());
                            contentJObj.put("or", imContent.getOriUrl());
                        } else if (contentType == 3 || contentType == 4 || contentType == 5) {
                            contentJObj.put("co", imContent.getLink());
                            contentJObj.put("fn", imContent.getContentName());
                            // The file size is written as a string in this branch. In the branch
                            // for type 2, "si" is written with the value getLength returns.
                            contentJObj.put("si", new StringBuilder(String.valueOf(imContent.getContentSize())).toString());
                        } else if (contentType == 9) {
                            // For locations the object built above is replaced by the one toJSON
                            // returns, and "ty" is then added to that object.
                            contentJObj = imContent.getLocInfo().toJSON();
                        } else if (contentType == 10) {
                            contentJObj.put("co", imContent.getText());
                            contentJObj.put("from", imContent.getFileReceiveFromTerminal());
                        } else {
                            contentJObj.put("co", imContent.getText());
                        }
                        // Every element also carries a "ty" code worked out from its content type.
                        // For example, content type 9 gives 6, 10 gives 7 and 7 gives 14.
                        int type = getTypeByContentType(contentType);
                        contentJObj.put("ty", type);
                        contentJArr.put(i, contentJObj);
                    }
                    jsonContent.put("con", contentJArr);
                }
                String content = jsonContent.toString();
                if (content != null) {
                    return content.getBytes();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentArr;
    }

    /**
     * Content types 0 to 5 map to themselves. Types 6, 8 and any unlisted value map to 0.
     */
    private int getTypeByContentType(int contentType) {
        switch (contentType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
            case 8:
            default:
                return 0;
            case 7:
                return 14;
            case 9:
                return 6;
            case 10:
                return 7;
        }
    }

    /**
     * Builds the JSON body of one old-layout record. It uses the same keys as constructJson but
     * adds no "ty", and content types other than 0 to 5 and 9 produce an empty object "{}". The
     * method returns null when a JSONException is caught.
     */
    private byte[] createJsonContent(IMContent content) {
        byte[] contentArr = null;
        int type = content.getContentType();
        try {
            JSONObject jsonContent = new JSONObject();
            if (type == 0) {
                jsonContent.put("co", content.getText());
            } else if (type == 2) {
                jsonContent.put("co", content.getLink());
                jsonContent.put("si", content.getLength());
            } else if (type == 1) {
                jsonContent.put("co", content.getLink());
                jsonContent.put("th", content.getThumUrl());
                jsonContent.put("or", content.getOriUrl());
            } else if (type == 3 || type == 4 || type == 5) {
                jsonContent.put("co", content.getLink());
                jsonContent.put("fn", content.getContentName());
                jsonContent.put("si", new StringBuilder(String.valueOf(content.getContentSize())).toString());
            } else if (type == 9) {
                jsonContent = content.getLocInfo().toJSON();
            }
            String json = jsonContent.toString();
            if (json != null) {
                return json.getBytes();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentArr;
    }

    /**
     * When nt is 0 it writes nt, ud and cn. When nt is 1 it writes nt, ud and rs as "1" or "0",
     * and all the numbers are sent as strings. Any other nt gives "{}". A null argument or a
     * JSONException gives null.
     */
    private byte[] createSipCallMessageJsonContent(SipCallMessage sipCallMessage) {
        byte[] contentArr = null;
        try {
            if (sipCallMessage != null) {
                JSONObject jsonContent = new JSONObject();
                int nt = sipCallMessage.getNt();
                if (nt == 0) {
                    jsonContent.put("nt", new StringBuilder(String.valueOf(sipCallMessage.getNt())).toString());
                    jsonContent.put("ud", sipCallMessage.getUid());
                    jsonContent.put("cn", new StringBuilder(String.valueOf(sipCallMessage.getCn())).toString());
                } else if (nt == 1) {
                    jsonContent.put("nt", new StringBuilder(String.valueOf(sipCallMessage.getNt())).toString());
                    jsonContent.put("ud", sipCallMessage.getUid());
                    if (sipCallMessage.isRs()) {
                        jsonContent.put("rs", "1");
                    } else {
                        jsonContent.put("rs", "0");
                    }
                }
                String content = jsonContent.toString();
                if (content != null) {
                    return content.getBytes();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentArr;
    }
}
