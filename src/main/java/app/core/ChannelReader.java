/*
 * Resolves this app's numeric channel id once per process and caches it in the static channelId.
 * getChannelId tries sources in a fixed order, stopping at the first that yields an id other than
 * -1. The order is the app channel string, the stored "qh_cid" preference, the first line of the
 * cid.dat asset, the archive comment of the installed APK, and finally the constant 17000000.
 * Every source except the preference writes its result back to "qh_cid", so later cold starts stop
 * at the preference step.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.pref.PrefHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ChannelReader {
    /**
     * Negative means not yet resolved; any non-negative value is returned as is without touching
     * the sources again.
     */
    public static int channelId = -1;

    /**
     * @return 渠道号
     */
    public static int getChannelId(final Context context) {
        // A negative id other than -1 parsed from a source is also stored here, so the next call
        // runs the whole lookup again.
        if (channelId < 0) {
            String channel;
            if (ChannelHelper.appChannel != null) {
                if (AdChannelHelper.DEBUG)
                    Log.i("MobileSafeAlliance", StringHelper.newBuilder("getChannel sAppChannel=").append(ChannelHelper.appChannel).toString());
                channel = ChannelHelper.appChannel;
            } else {
                channel = ChannelHelper.getChannel(context);
            }
            int cId = -1;
            // The id is whatever follows the first 7 characters, e.g. a 7-character prefix
            // followed by " 123" gives 123. "default", strings of 7 characters or fewer, and
            // non-numeric tails all leave cId at -1.
            if (channel != null && !channel.equals("default") && channel.length() > 7) {
                try {
                    cId = Integer.parseInt(channel.substring(7).trim());
                    if (AdChannelHelper.DEBUG)
                        Log.d("ChannelReaderV3", "Init from MobileSafeAlliance CID = " + cId);
                } catch (Exception e) {
                }
            }

            // Unlike the fallback paths, this one overwrites any id already stored in the
            // preference, so the channel string wins over an older stored value.
            if (cId != -1) {
                if (AdChannelHelper.DEBUG)
                    Log.d("ChannelReaderV3", "Init from MobileSafeAlliance CID = " + cId);
                PrefHelper.setInt("qh_cid", cId);
                channelId = cId;
            } else {
                cId = PrefHelper.getInt("qh_cid", -1);
                if (cId != -1) {
                    if (AdChannelHelper.DEBUG)
                        Log.d("ChannelReaderV3", "Init from Pref CID = " + cId);
                    channelId = cId;
                } else {
                    DataInputStream cidStream = null;
                    try {
                        cidStream = new DataInputStream(context.getAssets().open("cid.dat"));
                        // An empty asset makes readLine return null, and the resulting
                        // NullPointerException is caught below like a missing file or a bad
                        // number.
                        String cidString = cidStream.readLine().trim();
                        cId = Integer.parseInt(cidString);
                        if (AdChannelHelper.DEBUG)
                            Log.d("ChannelReaderV3", "readChannelFromAssets cid = " + cId);
                    } catch (Exception e) {
                        if (AdChannelHelper.DEBUG) Log.e("ChannelReaderV3", "", e);
                        cId = -1;
                    } finally {
                        if (cidStream != null) {
                            try {
                                cidStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // On this path only a successfully parsed id is stored in the preference;
                    // failure moves on to the APK scan.
                    if (cId != -1) {
                        PrefHelper.setInt("qh_cid", cId);
                        if (AdChannelHelper.DEBUG)
                            Log.d("ChannelReaderV3", "Init from Assets CID = " + cId);

                        channelId = cId;
                    } else {
                        String sourceDir = context.getApplicationInfo().sourceDir;
                        RandomAccessFile raf = null;
                        try {
                            raf = new RandomAccessFile(sourceDir, "r");
                            // Reset so that an exception thrown anywhere in the scan leaves the
                            // fallback in effect.
                            cId = -1;
                            // Scan backwards for the end-of-central-directory record; the channel id
                            // follows a 0x080b tag at the start of the archive comment.
                            long scanOffset = raf.length() - 20;
                            // Each pass steps back one byte and tests a 4-byte word. The loop ends
                            // at the first signature match, whether or not a channel id follows
                            // it, or when scanOffset drops below zero.
                            for (; ; ) {
                                long position = scanOffset - 1;
                                if (scanOffset >= 0) {
                                    raf.seek(position);
                                    int signature = AgreementUtil.rotateChannels(raf.readInt());
                                    if (signature != 0x06054b50) {
                                        scanOffset = position;
                                        continue;
                                    }
                                    raf.seek(position + 20);
                                    short rawCommentLen = raf.readShort();
                                    // Swaps the two bytes of the short because readShort reads
                                    // big-endian and the zip length field is little-endian, e.g.
                                    // raw 0x0800 becomes 8.
                                    short commentLen = (short) (((rawCommentLen >> 8) & 0xff) | ((rawCommentLen & 0xff) << 8));
                                    // Eight bytes are needed: a 4-byte tag plus the 4-byte id read
                                    // right after it.
                                    if (commentLen >= 8) {
                                        raf.seek(position + 22);
                                        if (AgreementUtil.rotateChannels(raf.readInt()) == 0x0000080b) {
                                            cId = AgreementUtil.rotateChannels(raf.readInt());
                                            if (AdChannelHelper.DEBUG)
                                                Log.d("ChannelParserV3", String.format("channelNo=0x%08x", cId));
                                            break;
                                        }
                                    }
                                }
                                // Reached when no signature is found, when the comment is too
                                // short, or when the tag does not match. No earlier record is
                                // tried.
                                cId = -1;
                                break;
                            }

                        } catch (Throwable e) {
                            if (AdChannelHelper.DEBUG)
                                Log.e("ChannelParserV3", "" + e);
                        } finally {
                            if (raf != null) {
                                try {
                                    raf.close();
                                } catch (IOException e) {
                                    if (AdChannelHelper.DEBUG)
                                        Log.e("ChannelParserV3", "" + e);
                                }
                            }
                        }
                        channelId = cId;
                        // The fallback constant is also written to the preference, so once the
                        // scan fails it is never retried in later runs.
                        if (channelId == -1) channelId = 17000000;
                        PrefHelper.setInt("qh_cid", channelId);
                        if (AdChannelHelper.DEBUG)
                            Log.d("ChannelReaderV3", StringHelper.newBuilder("Init from EOCD CID = ").append(channelId).toString());
                    }
                }
            }
        }
        return channelId;
    }
}
